/*
 * Sends a list of texts to the server's batch translate request with the fixed locale zh_CN, and
 * gives the caller a map from each original text to its translation. Results come through
 * iTranslateListener on the network thread, so callers that touch views must switch threads
 * themselves.
 */
package com.belromex.app.model;

import android.support.v4.util.ArrayMap;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.CommonUtils;

import java.util.List;
import java.util.Map;

import cynonor.CsOrder;

/**
 * 批量翻译: 把商家留言、韩文订单说明等一次发给服务器翻译 (CsOrder.BatchTranslate)
 */
public class TranslateManager {
    private static TranslateManager sTranslateManager = new TranslateManager();//单例

    public static TranslateManager getInstance() {
        return sTranslateManager;
    }

    private TranslateManager() {
    }

    /**
     * 翻译结果回调, 在网络线程中调用
     */
    public interface iTranslateListener {
        /**
         * @param state 是否翻译成功
         * @param map   原文 -> 译文, 失败时为空
         * @param msg   失败的原因, 成功时为空
         */
        void onResult(boolean state, Map<String, String> map, String msg);
    }

    /**
     * 翻译 texts 里的每一段文字, 结果按原文对应到译文
     */
    public void translate(final List<String> texts, final iTranslateListener listener) {
        CsOrder.BatchTranslateRequest.Builder builder = CsOrder.BatchTranslateRequest.newBuilder();
        // texts is read again in the callback to pair the answers, so the caller must not change
        // the list before the result arrives.
        builder.addAllTexts(texts);
        builder.setLocaleCode("zh_CN");
        NetEngine.postRequest(builder, new INetEngineListener<CsOrder.BatchTranslateResponse>() {
            @Override
            public void onSuccess(CsOrder.BatchTranslateResponse response) {
                Map<String, String> map = new ArrayMap<>();
                // The answer lists the translations in the order of the texts sent.
                for (int i = 0; i < texts.size() && i < response.getTextsCount(); i++) {
                    map.put(texts.get(i), response.getTexts(i));
                }
                listener.onResult(true, map, "");
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // The message is never null: a null errMsg is replaced by
                // CommonUtils.getErrMsg(ret).
                listener.onResult(false, new ArrayMap<String, String>(),
                        errMsg != null ? errMsg : CommonUtils.getErrMsg(ret));
            }
        });
    }
}
