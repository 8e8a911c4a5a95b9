/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and carries the ciphertext as Base64
 * without line breaks. decode reverses this and must get the same urlSafe flag that encode got. A
 * new Cipher is built on each call, so calls share no cipher state.
 */
package com.bratania.dinnertable.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付数据的 DES 加解密（DES/ECB/PKCS5Padding），密文以 Base64 文本传递
 * urlSafe：true 用 URL 安全的 Base64 字母表（- 和 _），false 用标准字母表（+ 和 /），都不换行
 */
public class DescPassUtils {
    /**
     * Eight ASCII bytes, the key length DES takes.
     */
    private static final byte[] KEY = "Dt#9pAy5".getBytes(StandardCharsets.US_ASCII);

    /** 加密文本 */
    public static String encode(String text, boolean urlSafe) {
        try {
            // Padding rounds up to 8-byte blocks. 5 UTF-8 bytes give 8 bytes and 12 Base64
            // characters; 8 bytes give 16 bytes and 24 characters.
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, flags(urlSafe));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 解密 encode 得到的文本；不能解密的文本（含 null）返回 null */
    public static String decode(String text, boolean urlSafe) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, flags(urlSafe)));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static int flags(boolean urlSafe) {
        return urlSafe ? Base64.URL_SAFE | Base64.NO_WRAP : Base64.NO_WRAP;
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "DES"));
        return cipher;
    }
}
