/*
 * Encrypts and decrypts strings with AES-CBC, using one process-wide key derived from the device's
 * ANDROID_ID and the package name. getInstance builds the single instance lazily. encrypt draws a
 * fresh random IV on each call and puts it in front of the ciphertext before Base64 encoding, and
 * decrypt splits that same layout apart again, so it can read only what was encrypted with the
 * same key.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地敏感数据（如密码）的加解密：AES/CBC，密钥由本机 ANDROID_ID 派生，密文为 Base64(IV + 密文)。
 */
public class EncryptUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * volatile so the double-checked locking in getInstance publishes the fully built key to other
     * threads.
     */
    private static volatile EncryptUtil instance;

    private final SecretKeySpec key;

    private EncryptUtil(Context context) {
        try {
            // The seed joins ANDROID_ID and the package name with "#". The SHA-256 digest is 32
            // bytes and only the first 16 are kept, which gives an AES-128 key.
            String seed = getAndroidId(context) + "#" + context.getPackageName();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static EncryptUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (EncryptUtil.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's. The key depends
                    // only on ANDROID_ID and the package name, so whichever context arrives first
                    // yields the same key.
                    instance = new EncryptUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 本机 ANDROID_ID，取不到时为 ""。
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call means the same plaintext encrypts to different output
            // every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The output layout is the 16 IV bytes followed by the ciphertext. For example, a
            // 5-byte UTF-8 text pads to one 16-byte block, giving 32 bytes before Base64.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 不是本机加密的内容（或已损坏）返回 ""。
     */
    public String decrypt(String encoded) {
        try {
            // Bad Base64, input shorter than the IV, a different key or bad padding all throw, and
            // the catch below turns each of them into "".
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
