/*
 * Uploads a local file to UpYun in blocks on a background thread. It builds a signed policy from
 * the file's size, block count, MD5 and expiry. It reports the outcome through EventBus rather
 * than a return value.
 */
package com.belromex.app.net;

import com.belromex.app.conf.Constants;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.TimeUtils;
import com.upyun.library.common.UploadManager;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.utils.UpYunUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class UpLoadManager {
    private static UpLoadManager sUpLoadManager = new UpLoadManager();

    private UpLoadManager() {
    }

    public static UpLoadManager getInstance() {
        return sUpLoadManager;
    }

    //上传文件至又拍云
    public void upLoaderToUpYun(File file) {
        // Each call starts its own thread, so concurrent uploads do not wait on one another.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 获取分块数
                int blockNum = UpYunUtils.getBlockNum(file, 1024);

                // 获取文件长度
                long length = file.length();
                // 计算文件MD5值
                String file_hex = UpYunUtils.md5Hex(file);
                //校验时间 6天
                long expiration = TimeUtils.getTodayTimeLongValue()+518400;
                // These values feed both the signature and the policy, so the two are derived from
                // identical input.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("file_size", length);
                paramsMap.put("file_blocks", blockNum);
                paramsMap.put("file_hash", file_hex);
                paramsMap.put("expiration", expiration);
                // The local absolute path is reused as the remote save key.
                paramsMap.put("path", file.getAbsolutePath());

                Map<String, Object> upParamsMap = new HashMap<String, Object>();

                // Signs the parameter map with the configured secret.
                String signature = UpYunUtils.getSignature(paramsMap, Constants.secret);
                String policy = UpYunUtils.getPolicy(paramsMap);
                String saveKey = file.getAbsolutePath();
                upParamsMap.put("signature", signature);
                upParamsMap.put("policy", policy);

                upParamsMap.put("bucket", Constants.bucket);
                upParamsMap.put("save-key", saveKey);

                // Block upload with the bucket and save key; the trailing null is passed for the
                // last argument.
                UploadManager.getInstance().blockUpload(file, upParamsMap,
                        Constants.secret, new UpCompleteListener() {


                            @Override
                            public void onComplete(boolean isSuccess, String result) {

                                // Success posts event 54 with the URL; a failed upload posts event 53
                                // with the uploader's answer.
                                if (isSuccess) {
                                    // The public URL is the configured prefix joined to the same
                                    // absolute path used as save key.
                                    String str_image_url = Constants.WebWiewUrl.IMAGE_URL_OFFICIAL + file.getAbsolutePath();
                                    EventBus.getDefault().post(new BusEvent(54, str_image_url));
                                    LogUtils.e("我是上传后的结果:" + str_image_url);
                                } else {
                                    EventBus.getDefault().post(new BusEvent(53, result));
                                }
                            }
                        }, null);
            }
        }).start();
    }
}
