/*
 * Serves protobuf responses from an in-memory map first, then from a cache file per request, then
 * from the network. Every network answer is written back to both caches. A cache key is the MD5 of
 * the request builder's text plus the post URL. Each cache file holds the serialized message
 * followed by a 4-byte little-endian expiry time in epoch seconds. That expiry decides whether a
 * file is reused or the network is asked again. When the network fails with code -11, an existing
 * file is served even after it has expired.
 */
package com.belromex.app.net;

import com.belromex.app.base.SysApplication;
import com.belromex.app.conf.Constants;
import com.belromex.app.ui.utils.FileUtils;
import com.belromex.app.ui.utils.IOUtils;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.MD5Util;
import com.google.protobuf.GeneratedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

/**
 * Shared singleton that caches responses in the in-memory map from SysApplication and in a file
 * per key. The fields hold the state of the most recent loadData call, and the callbacks use the
 * key of their own request.
 */
@SuppressWarnings("unchecked")
public class BaseProtocol<T extends GeneratedMessage.Builder,V extends GeneratedMessage> {
    private FileInputStream mInputStream;
    /**
     * Eager singleton with a raw type, so callers share one set of fields whatever builder and
     * response types they use.
     */
    private static BaseProtocol mInstance = new BaseProtocol();
    private String mKey;
    private int mTimeLong;
    private GeneratedMessage mResponse;

    public static BaseProtocol getInstance() {
        return mInstance;
    }

    public void loadData(T requestBuilder, INetEngineListener listener){
        // Defaults to allowing the caches and a 300-second lifetime.
        loadData(requestBuilder,listener, true, 300);
    }

    /**
     *
     * @param requestBuilder
     * @param listener
     * @param isFromCache
     * @param timeLong
     *              缓存有效时长(秒)
     *              一分钟：60
     *              半个小时：1800
     *              一小时：3600
     *              半天：43200
     *              一天：86400
     */
    public void loadData(T requestBuilder, INetEngineListener listener, boolean isFromCache, int timeLong){
        mTimeLong = timeLong;
        // Requests whose builders print the same field values share one cache entry, since only
        // the builder text and the URL feed the hash.
        String key = requestBuilder.toString()+ Constants.POST_URL;
        mKey = MD5Util.getMD5(key);

        // A memory hit is returned with no expiry check, because the map stores no time; only the
        // file path checks age.
        if (isFromCache) {// 从内存加载
            SysApplication mContext = (SysApplication) UIUtils.getContext();
            Map<String, GeneratedMessage> protocolMap = mContext.getProtocolMap();
            mResponse = protocolMap.get(mKey);
            if (mResponse != null) {
                listener.onSuccess(mResponse);
            }else {
                // Memory miss goes to the file with network fallback allowed.
                loadDataFromLocal(requestBuilder, mKey, listener, true);
            }
        }else {
            // Bypasses both caches for reading, yet the network callback still writes the result
            // into both.
            loadDataFromNet(requestBuilder,listener);// 直接从网络加载
        }
    }


    /**
     * 读取本地缓存
     */
    private void loadDataFromLocal(T requestBuilder, final String key, final INetEngineListener listener, boolean isFromNet) {
        File cacheFile = getCacheFile(key);
        if (cacheFile.exists()) {
            try {
                if (mInputStream == null) {
                    mInputStream = new FileInputStream(cacheFile);
                }
                // The last 4 bytes are the expiry, so a 104-byte file gives a 100-byte payload.
                int length = mInputStream.available() - 4;
                byte[] bytes = new byte[length];
                mInputStream.read(bytes);

                byte[] timeBytes = new byte[4];
                // After the payload read, available() is 4, so this reads at offset 0 for 4 bytes.
                mInputStream.read(timeBytes,mInputStream.available() - 4,mInputStream.available());
                int time = bytesToInt(timeBytes);
                LogUtils.d(time+"time");

                // Current time in whole seconds, matching the unit written at save time.
                int newTime = (int) (new Date().getTime() / 1000l);

                // With isFromNet false (the -11 fallback), an expired file is still parsed and
                // returned rather than dropped.
                if (time < newTime && isFromNet) {// 读缓存,若缓存过期,并且允许从网络加载,则再次从网络加载
                    loadDataFromNet(requestBuilder,listener);
                }else {
                    // 直接解析数据并返回
                    NetEngine.unpackFormLocal(requestBuilder, bytes, new INetEngineListener<GeneratedMessage>() {
                        @Override
                        public void onSuccess(GeneratedMessage response) {
                            SysApplication mContext = (SysApplication) UIUtils.getContext();
                            Map<String, GeneratedMessage> protocolMap = mContext.getProtocolMap();
                            // A file hit is promoted into the memory map so the next call skips
                            // the disk.
                            protocolMap.put(key, response);
                            listener.onSuccess(response);
                        }

                        @Override
                        public void onFailure(int ret, String errMsg) {
                            listener.onFailure(ret, errMsg);
                        }
                    });
                }
            } catch (Exception e) {
                // Any read or parse exception deletes the file and asks the network, whatever
                // isFromNet is.
                cacheFile.delete();
                loadDataFromNet(requestBuilder,listener);
                e.printStackTrace();
            } finally {
                IOUtils.close(mInputStream);
                // Nulling the stream makes the next call open its own file instead of reusing a
                // closed stream.
                mInputStream = null;
            }
        } else {
            if (isFromNet) {
                loadDataFromNet(requestBuilder,listener);// 无缓存文件,从网络加载
            }else {
                // Reached only from the -11 network failure when no file exists.
                listener.onFailure(1000,"loade data from net fail and no local cache");
            }
        }
    }

    private File getCacheFile(String key) {
        String path = FileUtils.getDir("response");
        return new File(path, key);
    }

    @SuppressWarnings("unchecked")
    private void loadDataFromNet(final T requestBuilder, final INetEngineListener listener) {
        // Same formula as in loadData, so it equals mKey for this builder.
        final String key = MD5Util.getMD5(requestBuilder.toString()+ Constants.POST_URL);
        NetEngine.postRequest(requestBuilder, new INetEngineListener<GeneratedMessage>() {
            @Override
            public void onSuccess(GeneratedMessage response) {
                // The caller is notified before either cache is written.
                listener.onSuccess(response);
                // 写内存缓存
                SysApplication mContext = (SysApplication) UIUtils.getContext();
                Map<String, GeneratedMessage> protocolMap = mContext.getProtocolMap();
                protocolMap.put(key, response);
                // 写本地缓存
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(getCacheFile(key));
                    response.writeTo(outputStream);
                    // 写入缓存的有效时间
                    int newTime = (int) (new Date().getTime() / 1000l);
                    // mTimeLong is read when the response arrives; with now 1000000000 and 300 it
                    // stores 1000000300.
                    newTime = newTime + mTimeLong;
                    byte[] newByteTime = intToByte(newTime);
                    // Expiry bytes go after the message bytes, the layout loadDataFromLocal
                    // expects.
                    outputStream.write(newByteTime);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.close(outputStream);
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                if (ret == -11) {// 尝试读本地缓存
                    // Falls back to the file without allowing another network attempt; other error
                    // codes pass straight to the caller.
                    loadDataFromLocal(requestBuilder, key, listener,false);
                    return;
                }
                listener.onFailure(ret,errMsg);
            }
        });
    }

    /**
     * Little-endian: bytes {0x2C, 0x01, 0, 0} give 300.
     */
    public static int bytesToInt(byte[] src) {
        return ((src[0] & 0xFF)
                | ((src[1] & 0xFF)<<8)
                | ((src[2] & 0xFF)<<16)
                | ((src[3] & 0xFF)<<24));
    }

    /**
     * Inverse of bytesToInt: 300 becomes {0x2C, 0x01, 0, 0}, lowest byte first.
     */
    public byte[] intToByte(int a) {
        byte[] b = new byte[4];
        b[0] = (byte) (a & 0xff);

        b[1] = (byte) ((a & 0xff00) >> 8);

        b[2] = (byte) ((a & 0xff0000) >> 16);

        b[3] = (byte) ((a & 0xff000000) >> 24);

        return b;

    }
}
