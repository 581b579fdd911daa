/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as hex. Each of the 16
 * digest bytes becomes two uppercase hex characters, so the result is always 32 characters long.
 */
package com.belromex.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    private MD5Util() {
    }

    /**
     * 字符串 (UTF-8) 的 MD5, 32 位大写十六进制; 发给服务器的密码由调用方再转小写
     */
    public static String getMD5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null source throws NullPointerException here, before the catch below can apply.
            byte[] bytes = digest.digest(source.getBytes("UTF-8"));
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The unsigned shift and the mask take the high nibble even when the byte is
                // negative. For example, byte 0xAB (-85) gives index 10 and then 11, so the
                // characters are A and B.
                chars[i * 2] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0f];
                chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 和 UTF-8 每个 Java 平台都必须支持
            throw new IllegalStateException(e);
        }
    }
}
