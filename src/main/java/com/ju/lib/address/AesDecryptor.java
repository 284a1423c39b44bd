/*
 * Decrypts data with AES in CBC mode with PKCS5 padding. setKeyAndIv must be called before the
 * first doFinal, because the cipher is built from those fields only once.
 */
package com.ju.lib.address;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private SecretKeySpec secretKey;
    private IvParameterSpec ivSpec;

    private Cipher cipher;

    public void setKeyAndIv(byte[] key, byte[] iv) {
        secretKey = new SecretKeySpec(key, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    protected byte[] doFinal(byte[] data) throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException {
        ensureCipher();
        return cipher.doFinal(data);
    }

    private void ensureCipher() throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException {
        // The cipher is initialised only on first use, so calling setKeyAndIv afterwards does not
        // change this instance. doFinal returns the cipher to its initial state, so it can be
        // reused with the same key and IV.
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    secretKey,
                    ivSpec);
        }
    }

}
