/*
 * Stand-in for the vendor library's plain answer reader (not served anywhere): the requests that
 * carry it instead of a SignatureChecker (the pay-permission query, the platform address list) get
 * their answer as it came; it checks no signature, since those callers ask for none.
 */
package com.ju.lib.sign;

public final class ResponseParser implements SignatureVerifier {
    @Override
    public String verifyJson(String jsonStr) {
        return jsonStr;
    }

    @Override
    public String verifyWithSign(String joinStr, String sign) {
        return joinStr;
    }
}
