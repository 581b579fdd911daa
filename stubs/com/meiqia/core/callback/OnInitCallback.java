// Stand-in for the Meiqia customer-service SDK (com.meiqia.core.callback.OnInitCallback), written for this project.
package com.meiqia.core.callback;

public interface OnInitCallback {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
