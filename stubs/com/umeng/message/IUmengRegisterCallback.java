// Stand-in for UMeng push (com.umeng.message.IUmengRegisterCallback), written for this project.
package com.umeng.message;

public interface IUmengRegisterCallback {

    /** Called with the device token once the device is registered. */
    void onRegistered(String deviceToken);
}
