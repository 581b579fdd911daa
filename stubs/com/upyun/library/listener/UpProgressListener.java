// Stand-in for the UpYun upload SDK (com.upyun.library.listener.UpProgressListener), written for this project.
package com.upyun.library.listener;

public interface UpProgressListener {

    void onRequestProgress(long bytesWritten, long contentLength);
}
