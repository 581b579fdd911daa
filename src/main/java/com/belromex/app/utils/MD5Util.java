/*
 * Offers two password helpers. getMD5 turns a UTF-8 string into an uppercase hex MD5 digest.
 * getSaltedHash derives a salted PBKDF2 value meant to be kept on the device. Both use toHex for
 * the text form.
 */
package com.belromex.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
            return toHex(digest.digest(source.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 和 UTF-8 每个 Java 平台都必须支持
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本地保存的密码校验值: 随机盐加 PBKDF2, 写成 "盐:摘要" (十六进制); 它不是发给服务器的密码, 不能拿来登录
     */
    public static String getSaltedHash(String source) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // 10000 iterations and a 256-bit key. Because each call draws a fresh 16-byte salt,
            // the same password gives a different string every time, so a later check has to read
            // the salt back from the part before the colon.
            PBEKeySpec spec = new PBEKeySpec(source.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return toHex(salt) + ":" + toHex(hash);
        } catch (GeneralSecurityException e) {
            // PBKDF2WithHmacSHA1 自 API 10 起每个 Android 平台都有
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two digits, high nibble first; the unsigned shift and the mask keep
            // negative bytes inside 0..15, e.g. byte -1 (0xFF) gives "FF" and 0x0A gives "0A".
            chars[i * 2] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
