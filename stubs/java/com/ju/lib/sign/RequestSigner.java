/*
 * Stand-in for the vendor library's request signer (not served anywhere): md5 (hex) of the text,
 * or of the params sorted by name as a=1&b=2, followed by the key. The vendor's own key is not
 * known here, so getSignKey gives a placeholder as the code's other keys do; nothing here can sign
 * an answer the way the vendor's servers do.
 */
package com.ju.lib.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public final class RequestSigner {
    private RequestSigner() {
    }

    public static String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    public static String sign(Map<String, String> params) {
        return sign(params, getSignKey());
    }

    public static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (param.getValue() != null && !param.getValue().isEmpty()) {
                text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        return sign(text.toString(), key);
    }

    public static String sign(String text, String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
