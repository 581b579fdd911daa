// Stand-in for the UpYun upload SDK (com.upyun.library.listener.UpCompleteListener), written for this project.
package com.upyun.library.listener;

public interface UpCompleteListener {

    /** result: on success the address of the stored file, else the error. */
    void onComplete(boolean isSuccess, String result);
}
