// Stand-in for the QQ SDK (com.tencent.tauth.IUiListener), written for this project.
package com.tencent.tauth;

public interface IUiListener {

    /** response is a org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
