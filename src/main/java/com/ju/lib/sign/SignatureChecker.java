/*
 * Checks that a server response, or a string with a separately supplied signature, carries a valid
 * signature, and returns the checked text or throws VerifyException. Both interface methods branch
 * on appSecret. When it is set, the text plus the secret is MD5-hashed, Base64-encoded and
 * compared with the signature; otherwise the RSA public key bytes decoded in the constructor are
 * used. For embedded signatures, a regex finds the field named jsonKey, takes its value as the
 * signature and cuts the field out before checking. verifyMode chooses between a standard
 * MD5withRSA check and comparing an RSA-decrypted block with the MD5 digest.
 */
package com.ju.lib.sign;

import android.text.TextUtils;
import android.util.Base64;

import com.ju.lib.cache.util.StackLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 允许更改密钥、jsonKey的验证器
 */
public final class SignatureChecker implements SignatureVerifier {
    private static final String logTag = "HTTP2." + SignatureChecker.class.getSimpleName();
    private final byte[] publicKey;
    private final String jsonKey;
    /**
     * Only the value 1 selects the trailing-comma pattern; any other value uses the comma-prefixed
     * pattern.
     */
    private int mode;           //0 : raw mode; 1 : multi-line mode
    /**
     * When non-null, both verify methods use the shared-secret MD5 check instead of RSA.
     */
    private String appSecret;
    /**
     * 1 selects checkRsaSignature; any other value selects decrypt-and-compare against the MD5
     * digest.
     */
    private int verifyMode;

    /**
     * Built-in key, jsonKey "signatureServer", the comma-prefixed pattern (mode 0) and
     * decrypt-and-compare verification (verifyMode 0).
     */
    public static final SignatureChecker createDefault() {
        return new SignatureChecker("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAK26F0+yIWMxpW4WW7vsrwLl8kp8isCarBGv54xOK468ZD6FbOMZAOSj8JBr0IpUzv5w+hURR6W4oINsI4o5CEMCAwEAAQ==",
                "signatureServer",0,0);
    }

    /**
     * 构造函数
     *
     * @param publicKeyBase64
     * @param jsonKey
     * @param mode            0 : Raw Mode apiChallenge : {"status":0,"message":"ok","signatureCloud":"JLIy1wbVNl6V1lKFS8aUIkOXkFjJEU54LS8KpJGixaounHJ0CM4cgNGKaEJqDFp3pJz8Rj/Gp6Wb1bcEmx/pGw=="}
     *                        1 : Raw Mode apiChallenge : {
     *                        "status" : 0,
     *                        "message" : "ok",
     *                        "signatureCloud" : "JLIy1wbVNl6V1lKFS8aUIkOXkFjJEU54LS8KpJGixaounHJ0CM4cgNGKaEJqDFp3pJz8Rj/Gp6Wb1bcEmx/pGw=="
     *                        }
     * @param verifyMode 0 RSA-MD5 (first decode with secretKey, then md5 the decoded string),  1 MD5-RSA (first md5 the string, then decode the encodedString i.e. sign)
     */
    public SignatureChecker(String publicKeyBase64, String jsonKey, int mode, int verifyMode) {
        if (TextUtils.isEmpty(publicKeyBase64)) {
            throw new IllegalArgumentException("SecretKey is empty! ");
        }
        if (TextUtils.isEmpty(jsonKey)) {
            throw new IllegalArgumentException("JsonKey is empty! ");
        }
        // Decoded only once; each RSA verification rebuilds the PublicKey from these bytes, and
        // malformed Base64 makes the constructor throw IllegalArgumentException.
        publicKey = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        this.jsonKey = jsonKey;
        this.mode = mode;
        this.verifyMode = verifyMode;
    }

    @Override
    public final String verifyJson(String jsonStr) throws VerifyException {
        if (appSecret != null) {
            return verifyAppSecretEmbedded(jsonStr);
        }
        return verifyRsaEmbedded(jsonStr);
    }

    @Override
    public String verifyWithSign(String joinStr, String sign) throws VerifyException {
        if (appSecret != null) {
            return verifyAppSecretDetached(joinStr, sign);
        }
        return verifyRsaDetached(joinStr, sign);
    }



    private String verifyRsaEmbedded(String jsonStr) throws VerifyException {
        try {
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(pubKeySpec);
            if (key == null) {
                throw new VerifyException("PublicKey is null! ");
            }

            // The match must start at the comma before the field, so
            // {"status":0,"signatureCloud":"abc"} matches ,"signatureCloud":"abc", and removing it
            // leaves {"status":0}; jsonKey goes into the pattern unescaped.
            String matchStr = ",\\s*" + "\"" + jsonKey + "\"" + ":\\s*" + "\"" + "(.*?)" + "\"";
            if (mode == 1) {
                // Requires a trailing comma instead, for a field followed by others; the leading
                // \s* also takes the newline and indentation before it.
                matchStr = "\\s*" + "\"" + jsonKey + "\"" + ":\\s*" + "\"" + "(.*?)" + "\"" + ",";
            }

            String signature = null;
            Pattern pattern = Pattern.compile(matchStr);
            Matcher matcher = pattern.matcher(jsonStr);
            // If the field occurs more than once, the value of the last match is used.
            while (matcher.find()) {
                signature = matcher.group(1);
            }

            // Also rejects an empty value such as "signatureCloud":"".
            if (TextUtils.isEmpty(signature)) {
                throw new VerifyException("Signature verify error ! " + jsonKey + " is null");
            }

            //remove signature section
            String newJsonStr = matcher.replaceAll("");

            //验证 signature
            if (verifyMode == 1) {
                // The signature is checked over the JSON with the field removed, so the signer
                // must have signed exactly that reduced text.
                if (checkRsaSignature(newJsonStr, signature, key, "utf-8")) {
                    return newJsonStr;
                }
            } else {
                // Both the digest and the RSA-decrypted signature are turned into decimal strings
                // by toByteString and compared as text.
                MessageDigest digestAlgorithm = MessageDigest.getInstance("MD5");
                digestAlgorithm.reset();
                byte[] digestData = digestAlgorithm.digest(newJsonStr.getBytes("UTF-8"));
                String myStr = toByteString(digestData);
                String newStr = rsaDecryptBase64(signature, key);

                if (newStr.equals(myStr)) {
                    return newJsonStr;
                }
                if (StackLogger.isLoggable()) {
                    StackLogger.info(logTag, "verifySignerWithRSA(), signature = ", signature);
                }
            }

            // Reached when either comparison fails.
            throw new VerifyException("Signature verify error! ");
        } catch (Exception e) {
            // Every failure is rewrapped with this generic message, including the VerifyExceptions
            // thrown above and key or Base64 errors, so the specific reason is only in the cause.
            throw new VerifyException("Signature verify error! ", e);
        }
    }

    private String verifyRsaDetached(String jsonStr, String signature) throws VerifyException {
        try {
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(pubKeySpec);
            if (key == null) {
                throw new VerifyException("PublicKey is null! ");
            }
            // Checked after the key is built, so a bad key is reported before a missing signature.
            if (TextUtils.isEmpty(signature)) {
                throw new VerifyException("Signature verify error ! sign is null");
            }

            //验证 signature
            if (verifyMode == 1) {
                // Same two verification schemes as verifyRsaEmbedded, applied to the whole string
                // because the signature arrives separately.
                if (checkRsaSignature(jsonStr, signature, key, "utf-8")) {
                    return jsonStr;
                }
            } else {
                MessageDigest digestAlgorithm = MessageDigest.getInstance("MD5");
                digestAlgorithm.reset();
                byte[] digestData = digestAlgorithm.digest(jsonStr.getBytes("UTF-8"));
                String myStr = toByteString(digestData);
                String newStr = rsaDecryptBase64(signature, key);

                if (newStr.equals(myStr)) {
                    return jsonStr;
                }
                if (StackLogger.isLoggable()) {
                    StackLogger.info(logTag, "verifySignerWithRSA(), sign = ", signature);
                }
            }

            throw new VerifyException("Signature verify error! ");
        } catch (Exception e) {
            throw new VerifyException("Signature verify error! ", e);
        }
    }

    /**
     * Finds and strips the field exactly as verifyRsaEmbedded does, then checks the reduced text
     * with the shared secret; no public key is parsed.
     */
    private String verifyAppSecretEmbedded(String jsonStr) throws VerifyException {
        try {
            String matchStr = ",\\s*" + "\"" + jsonKey + "\"" + ":\\s*" + "\"" + "(.*?)" + "\"";
            if (mode == 1) {
                matchStr = "\\s*" + "\"" + jsonKey + "\"" + ":\\s*" + "\"" + "(.*?)" + "\"" + ",";
            }
            String signature = null;
            Pattern pattern = Pattern.compile(matchStr);
            Matcher matcher = pattern.matcher(jsonStr);
            while (matcher.find()) {
                signature = matcher.group(1);
            }
            if (TextUtils.isEmpty(signature)) {
                throw new VerifyException("Signature verify error ! " + jsonKey + " is null");
            }
            //remove signature section
            String newJsonStr = matcher.replaceAll("");

            if (!checkAppSecret(newJsonStr, signature)) {
                throw new VerifyException("Signature verify error! ");
            }
            return newJsonStr;
        } catch (Exception e) {
            throw new VerifyException("Signature verify error! ", e);
        }
    }

    private String verifyAppSecretDetached(String jsonStr, String signature) throws VerifyException {
        try {
            if (TextUtils.isEmpty(signature)) {
                throw new VerifyException("Signature verify error ! sign is null");
            }
            if (!checkAppSecret(jsonStr, signature)) {
                throw new VerifyException("Signature verify error! ");
            }
            return jsonStr;
        } catch (Exception e) {
            throw new VerifyException("Signature verify error! ", e);
        }
    }

    /**
     * Hashes data followed by appSecret: data {"a":1} with secret s hashes {"a":1}s. sign must
     * equal the Base64 of the 16-byte MD5 with no line breaks, which is 24 characters. If hashing
     * fails, encodeString stays null and the result is false.
     */
    private boolean checkAppSecret(String data, String sign) {
        String encodeString = null;
        String content = data + appSecret;
        try {
            MessageDigest digestAlgorithm = MessageDigest.getInstance("MD5");
            digestAlgorithm.reset();
            byte[] digestData = digestAlgorithm.digest(content.getBytes("UTF-8"));
            encodeString = Base64.encodeToString(digestData, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both callers reject an empty sign first, so this equals call has a non-null receiver.
        if (sign.equals(encodeString)){
            return true;
        }
        if (StackLogger.isLoggable()) {
            StackLogger.info(logTag, "checkWithAppSecret(), sign = ",data,"  , ----- encodeString = ",encodeString);
        }
        return false;
    }

    /**
     * Appends each byte as a signed decimal with no separator: {-1, 16} gives "-116" and {10}
     * gives "10".
     */
    private String toByteString(byte[] data) {
        StringBuilder strBuilder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            strBuilder.append(data[i]);
        }

        return strBuilder.toString();
    }

    /**
     * Decrypts the Base64 signature with the public key under PKCS#1 v1.5 padding, recovering the
     * bytes the signer produced with its private key. Padding or key errors propagate and the
     * callers wrap them in VerifyException.
     */
    private String rsaDecryptBase64(String signatureString, Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] signature = Base64.decode(signatureString, Base64.DEFAULT);
        byte[] result = cipher.doFinal(signature);

        return toByteString(result);
    }

    //目前需要弄清楚 charset 的默认值
    public static boolean checkRsaSignature(String content, String sign, PublicKey publicKey, String charset) {
        try {
            // Standard MD5withRSA verification over content encoded with charset; any exception,
            // such as an unknown charset or malformed Base64, is printed and gives false instead
            // of being thrown.
            Signature signature = Signature.getInstance("MD5withRSA");

            signature.initVerify(publicKey);
            signature.update(content.getBytes(charset));

            boolean doCheck = signature.verify(Base64.decode(sign,Base64.DEFAULT));
            if (StackLogger.isLoggable()) {
                StackLogger.info(logTag, "doCheck(), doCheck = ", doCheck, " , ----- sign = ", sign);
            }
            return doCheck;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
