// Stand-in for the UpYun upload SDK (com.upyun.library.utils.UpYunUtils), written for this project.
// No method throws a checked exception; I/O failures come out as RuntimeException.
package com.upyun.library.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class UpYunUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Number of blockSize-byte blocks the file takes, the last one possibly partial. */
    public static int getBlockNum(File file, int blockSize) {
        long length = file.length();
        return (int) ((length + blockSize - 1) / blockSize);
    }

    /** MD5 of the file's content, in lower-case hex. */
    public static String md5Hex(File file) {
        MessageDigest md5 = newMd5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
        return hex(md5.digest());
    }

    /** MD5 hex of the parameters as key+value pairs in key order, followed by the secret. */
    public static String getSignature(Map<String, Object> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(secret);
        return hex(newMd5().digest(sb.toString().getBytes(UTF_8)));
    }

    /** The parameters as a JSON object, Base64-encoded. */
    public static String getPolicy(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        return Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP);
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
