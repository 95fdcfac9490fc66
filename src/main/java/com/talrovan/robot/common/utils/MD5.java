/*
 * Hashes UTF-8 text with MD5 and writes each of the 16 digest bytes as two lowercase hex digits.
 */
package com.talrovan.robot.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * UTF-8 文本的 MD5，32 位小写十六进制。
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble is masked after the shift so a negative byte stays in range. For
                // example, 0xA3 (-93) gives 'a' then '3', not a sign-extended value.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
