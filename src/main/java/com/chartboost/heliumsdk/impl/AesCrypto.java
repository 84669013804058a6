package com.chartboost.heliumsdk.impl;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {
    public static byte[] aesKey = "REPLACE_WITH_AES_KEY".getBytes();

    public static String decrypt(String content) {
        try {
            return doDecrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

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
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(aesKey);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[]{(byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15});
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2, key, iv);
            byte[] cipherText = Base64.decode(content, 2);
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
            IvParameterSpec iv = new IvParameterSpec(new byte[]{(byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15});
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(1, key, iv);
            byte[] clearText = content.getBytes();
            return Base64.encodeToString(cipher.doFinal(clearText, 0, clearText.length), 2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
