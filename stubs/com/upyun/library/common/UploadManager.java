// Stand-in for the UpYun upload SDK (com.upyun.library.common.UploadManager), written for this project.
// No network: an upload copies the file to <app files dir>/upyun/<bucket>/<save-key> and reports
// that copy's file:// address. It runs on the calling thread and answers there.
package com.upyun.library.common;

import android.content.Context;
import android.net.Uri;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class UploadManager {

    private static final UploadManager sInstance = new UploadManager();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return sInstance;
    }

    /** params must hold "bucket" and "save-key"; progressListener may be null. */
    public void blockUpload(File file, Map<String, Object> params, String secret,
                            UpCompleteListener completeListener, UpProgressListener progressListener) {
        // The secret argument is never read in this stub, unlike the UpYun SDK, which signs the
        // upload policy with it.
        boolean success;
        String result;
        try {
            Object bucket = params.get("bucket");
            Object saveKey = params.get("save-key");
            if (bucket == null || saveKey == null) {
                throw new IllegalArgumentException("bucket or save-key missing");
            }
            File dest = new File(new File(appContext().getFilesDir(), "upyun/" + bucket),
                    saveKey.toString().replaceFirst("^/+", ""));
            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long total = file.length();
            long done = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        progressListener.onRequestProgress(done, total);
                    }
                }
            }
            success = true;
            result = Uri.fromFile(dest).toString();
        } catch (Exception e) {
            success = false;
            result = String.valueOf(e.getMessage());
        }
        completeListener.onComplete(success, result);
    }

    /** The running application, found through the framework since callers pass no context. */
    private static Context appContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
