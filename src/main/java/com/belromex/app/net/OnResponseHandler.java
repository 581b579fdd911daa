/*
 * Adapts the library's two-argument success and failure callbacks to this app's own abstract
 * callbacks. Success is tagged with the fixed code 200 and failure with 300.
 */
package com.belromex.app.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class OnResponseHandler extends AsyncHttpResponseHandler {

    private static final int SUCCESS = 200;

    private static final int FAILURE = 300;

    @Override
    public void onSuccess(int statusCode, String content) {
        super.onSuccess(statusCode, content);
        // The received statusCode is not forwarded, so subclasses always see "200" and 200.
        onSuccess("" + SUCCESS, SUCCESS, content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        // The Throwable is dropped here; subclasses get only the response text and 300.
        onFailure(content, FAILURE);
    }

    /**
     * 
     * @param statusCode
     * @param errorNo
     * @param content
     */
    public abstract void onSuccess(String statusCode, int errorNo, String content);

    public abstract void onFailure(String content, int errorNo);

}
