package com.ju.lib.sign;

public interface SignatureVerifier {

    /**
     * 校验 json
     * @param jsonStr
     * @return 返回校验通过的json
     * @throws VerifyException
     */
    String verifyJson(String jsonStr) throws VerifyException;

    String verifyWithSign(String joinStr,String sign) throws VerifyException;
}
