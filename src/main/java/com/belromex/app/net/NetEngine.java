/*
 * Sends protobuf requests to one HTTP endpoint and returns parsed responses through
 * INetEngineListener. postRequest looks up the request's ProtoConfig and fills a CSPDU header with
 * the message id, uuid, compression and encryption methods, plus the session if asked. It then
 * serialises the body and hands the rest to a cached thread pool. There the body is RSA-encrypted
 * if the config asks for it, the envelope is posted and the reply envelope is parsed. A nonzero
 * ret becomes onFailure; with a zero ret the body is parsed into the config's response class, and
 * unpackFormLocal reuses that last step for locally stored bytes.
 */
package com.belromex.app.net;

import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.google.protobuf.GeneratedMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import android.util.Base64;

import cynonor.CsPdu;

/**
 * 网络引擎: 把请求包进 CsPdu 发到 Constants.POST_URL, 再把应答解析成协议里登记的响应类.
 * 回调在网络线程上执行 (界面更新由调用方切回主线程).
 */
public class NetEngine {
    /**
     * 网络不通
     */
    public static final int RET_NETWORK_ERROR = -11;
    /**
     * 请求没有在 ProtoConfigManager 里登记, 或应答无法解析
     */
    public static final int RET_PROTOCOL_ERROR = -12;

    /**
     * 服务器的RSA公钥 (X.509), 登录、注册等请求用它加密
     */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCr2owGydBrK/Q6If36SRm2dYCvLcqhAmkpDR007Z7aUwT3gc3fnB0kNa49IHwsw8jlPn3bju3xs25sU5Wkgj+csTCTUv36ySo/93K9p7nWv7D8oc7oBFPTqqSsaedUwY9lYJItGw5p7clfdhP6vZYXL0x1c3DgWOr58rlncpkI4QIDAQAB";
    /**
     * Largest plaintext slice passed to one RSA doFinal call; longer bodies are cut into slices of
     * this length.
     */
    private static final int RSA_BLOCK = 117;

    /**
     * 本次启动的随机密钥, 登录和注册请求带上它
     */
    public static String sRandomKey = newRandomKey();

    /**
     * 服务器返回的错误信息, UrlsActivity 显示
     */
    public static List<String> mErrorResponse = new ArrayList<>();

    /**
     * Sent in every envelope; empty until setUuid is called.
     */
    private static String sUuid = "";
    /**
     * Each request runs on an idle or new thread, so the callbacks of concurrent requests may run
     * in parallel and in any order.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static String newRandomKey() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte gives two digits even for negative values, e.g. -1 gives "ff" and 10
            // gives "0a", so the 8 bytes always make 16 lowercase hex characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static void setUuid(String uuid) {
        // Null is stored as "" because the protobuf setUuid setter rejects null.
        sUuid = uuid == null ? "" : uuid;
    }

    public static void postRequest(GeneratedMessage.Builder builder, INetEngineListener listener) {
        // Sends the session whenever one exists.
        postRequest(builder, listener, true);
    }

    /**
     * @param withSession 带上登录用户的 uin 和 session key
     */
    public static void postRequest(final GeneratedMessage.Builder builder, final INetEngineListener listener, boolean withSession) {
        final ProtoConfig config = ProtoConfigManager.getInstance().getProtoConfig(builder);
        // An unregistered request fails at once on the caller's thread, before any thread switch.
        if (config == null) {
            listener.onFailure(RET_PROTOCOL_ERROR, "unknown request " + builder.getClass().getName());
            return;
        }
        AccountManager account = AccountManager.getInstance();
        final CsPdu.CSPDU.Builder pdu = CsPdu.CSPDU.newBuilder()
                .setMsgId(config.mMsgId.getNumber())
                .setUuid(sUuid)
                .setCompressMethod(config.mCompressMethod)
                .setEncryptMethod(config.mEncryptMethod);
        // With no session key, the uin and key are left out even when withSession is true.
        if (withSession && account.mSessionKey != null) {
            pdu.setUin(account.mUin).setSessionKey(account.mSessionKey);
        }
        // Serialised here on the caller's thread, so changing the builder afterwards does not
        // affect this request.
        final byte[] body = builder.build().toByteArray();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CsPdu.CSPDU response;
                try {
                    // Encryption, the HTTP call and envelope parsing share one catch, so any
                    // exception from them is reported as RET_NETWORK_ERROR with the exception
                    // text.
                    pdu.setBody(com.google.protobuf.ByteString.copyFrom(encrypt(config, body)));
                    response = CsPdu.CSPDU.parseFrom(post(pdu.build().toByteArray()));
                } catch (Exception e) {
                    listener.onFailure(RET_NETWORK_ERROR, e.toString());
                    return;
                }
                // A nonzero ret is a server-side refusal: the body is not parsed, and the server's
                // ret and message go to the listener unchanged.
                if (response.getRet() != 0) {
                    mErrorResponse.add(config.mMsgId + ": " + response.getRet() + " " + response.getErrMsg());
                    listener.onFailure(response.getRet(), response.getErrMsg());
                    return;
                }
                unpack(config, response.getBody().toByteArray(), listener);
            }
        });
    }

    /**
     * 解析本地缓存的应答 (BaseProtocol)
     */
    public static void unpackFormLocal(GeneratedMessage.Builder builder, byte[] bytes, INetEngineListener listener) {
        ProtoConfig config = ProtoConfigManager.getInstance().getProtoConfig(builder);
        if (config == null) {
            listener.onFailure(RET_PROTOCOL_ERROR, "unknown request " + builder.getClass().getName());
            return;
        }
        unpack(config, bytes, listener);
    }

    @SuppressWarnings("unchecked")
    private static void unpack(ProtoConfig config, byte[] bytes, INetEngineListener listener) {
        GeneratedMessage message;
        try {
            // Calls the generated static parseFrom(byte[]) of the registered response class by
            // reflection; a missing method and malformed bytes both end up as RET_PROTOCOL_ERROR.
            message = (GeneratedMessage) config.mResponseClazz.getMethod("parseFrom", byte[].class).invoke(null, bytes);
        } catch (Exception e) {
            listener.onFailure(RET_PROTOCOL_ERROR, e.toString());
            return;
        }
        listener.onSuccess(message);
    }

    private static byte[] encrypt(ProtoConfig config, byte[] body) throws Exception {
        // Requests not configured for RSA are sent with their serialised bytes unchanged.
        if (config.mEncryptMethod != CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_RSA) {
            return body;
        }
        // The key is parsed from its Base64 text on every encrypted request.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: a 300-byte body is encrypted as slices of 117, 117 and 66 bytes, and the three
        // cipher blocks are joined in order; an empty body yields an empty array.
        for (int i = 0; i < body.length; i += RSA_BLOCK) {
            // Initialised before every slice, so each slice is encrypted as its own independent
            // RSA block.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            out.write(cipher.doFinal(body, i, Math.min(RSA_BLOCK, body.length - i)));
        }
        return out.toByteArray();
    }

    private static byte[] post(byte[] data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(Constants.POST_URL).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            // Any status other than 200 throws, which postRequest reports as RET_NETWORK_ERROR.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until the end of the stream, so the whole reply is held in memory before
            // parsing.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }
}
