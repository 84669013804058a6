/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 without line breaks. Both directions derive the same 16-byte key as the MD5 digest of
 * aesKey and use the same IV, so text encrypted here decrypts here while the key bytes stay
 * unchanged.
 */
package com.chartboost.heliumsdk.impl;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {
    /**
     * Any change to these bytes changes the derived key, so text encrypted before the change no
     * longer decrypts.
     */
    public static byte[] aesKey = "REPLACE_WITH_AES_KEY".getBytes();

    /**
     * doDecrypt catches its own exceptions and returns null, so bad Base64, a wrong key or bad
     * padding reach the caller as null rather than the empty string.
     */
    public static String decrypt(String content) {
        try {
            return doDecrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * doEncrypt likewise returns null on its own failures, so a failed encryption reaches the
     * caller as null.
     */
    public static String encrypt(String content) {
        try {
            return doEncrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String doDecrypt(String content) {
        try {
            // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of aesKey.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(aesKey);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] cipherText = Base64.decode(content, Base64.NO_WRAP);
            // The decrypted bytes are turned into text with the platform default charset, which is
            // UTF-8 on Android.
            return new String(cipher.doFinal(cipherText, 0, cipherText.length));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String doEncrypt(String content) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(aesKey);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // For example, 20 bytes of text pad to 32 bytes of ciphertext, which Base64 turns into
            // 44 characters.
            byte[] clearText = content.getBytes();
            return Base64.encodeToString(cipher.doFinal(clearText, 0, clearText.length), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
