package com.ju.component.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB of the account values kept in preferences. The vendor's key is not known here: a
 * placeholder, as the code's other keys.
 */
public final class AesEcbCipher {
    private static final SecretKeySpec KEY = new SecretKeySpec("YOUR_AES_ECB_KEY".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        byte[] plain = run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP));
        return plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }
}
