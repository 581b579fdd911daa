/*
 * Holds one protocol entry: a message id, the class used to build its request, the class its
 * response is read as, and how the packet is compressed and encrypted. The fields are public and
 * set only by the constructors.
 */
package com.belromex.app.net;

import cynonor.CsMsgid;
import cynonor.CsPdu;

/**
 * 一条协议配置: 消息号, 请求Builder类, 响应类, 压缩方式和加密方式
 */
public class ProtoConfig {
    public CsMsgid.YssCSProtoMsgId mMsgId;
    public Class<?> mRequestBuilderClazz;
    public Class<?> mResponseClazz;
    public CsPdu.CSPDUCompressMethod mCompressMethod;
    public CsPdu.CSPDUEncryptMethod mEncryptMethod;

    /**
     * 不压缩, 不加密
     */
    public ProtoConfig(CsMsgid.YssCSProtoMsgId msgId, Class<?> requestBuilderClazz, Class<?> responseClazz) {
        // Delegates to the full constructor, so both constructors fill every field.
        this(msgId, requestBuilderClazz, responseClazz,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE, CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE);
    }

    public ProtoConfig(CsMsgid.YssCSProtoMsgId msgId, Class<?> requestBuilderClazz, Class<?> responseClazz,
                       CsPdu.CSPDUCompressMethod compressMethod, CsPdu.CSPDUEncryptMethod encryptMethod) {
        mMsgId = msgId;
        mRequestBuilderClazz = requestBuilderClazz;
        mResponseClazz = responseClazz;
        mCompressMethod = compressMethod;
        mEncryptMethod = encryptMethod;
    }
}
