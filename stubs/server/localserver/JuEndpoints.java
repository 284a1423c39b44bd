/*
 * Stand-in for the TV vendor's servers that the com.ju SDK and libraries call (hosts
 * *.service.example, api-dynhost.example, dynhost.example, api-gps.vendor.example, pointed here by
 * the maodou.server setting): the platform address list (XML, addresses AES-encrypted as the
 * protocol carries them), the third-party address list, the report strategy (XML whose policy is
 * gzipped, Base64'd and encrypted as StrategyFetcher reads it), the crash-report upload, the pay
 * server's licence check (always refused) and order state (always unpaid), the TV store's pay
 * server (its orders stay unpaid); other vendor paths are
 * recorded and answered 404. It
 * holds none of the vendor's signing keys, so its answers carry no valid signature.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class JuEndpoints {

    /** The address every dynamic-address list gives for the pay host */
    public static final String PAY_HOST = "https://api-pay.service.example";
    public static final String PAY_HOST_PICKED = "https://pay-b.service.example";
    static final String UPLOAD = "https://api-gps.vendor.example/log/upload_exception";

    /** Every request the vendor code made here: method, path and its Host header */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The bodies posted to the crash-report upload, as they came (gzipped by the strategy) */
    public final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<>());

    static boolean serves(String path) {
        return path.startsWith("/pds/") || path.startsWith("/pubdatasvc/") || path.startsWith("/log/")
                || path.startsWith("/pay/") || path.startsWith("/payorder/") || path.startsWith("/entrustpay/")
                || path.startsWith("/api/v1.1.0/layoutApi/") || path.startsWith("/vip/") || path.startsWith("/api/v1.0/vipUserApi/")
                || path.startsWith("/qrConvert/") || path.startsWith("/account/") || path.startsWith("/storepay/");
    }

    MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        calls.add(request.getMethod() + " " + path + " " + request.getHeader("Host"));
        switch (path) {
            case "/pds/getAppPlatformDomainList":
                return xml("<response><resultCode>0</resultCode><domainVersion>3</domainVersion>"
                        + "<timeStampRet>" + System.currentTimeMillis() + "</timeStampRet><appServiceList><addressInfo>"
                        + "<addressType>" + PAY_HOST + "</addressType><addressList><address>"
                        + hex(aes("AES_KEY_16_BYTES", "AES_IV_16_BYTES_", PAY_HOST_PICKED.getBytes(StandardCharsets.UTF_8)))
                        + "</address></addressList></addressInfo></appServiceList></response>");
            case "/pubdatasvc/getAppServiceListV2":
                return new MockResponse().setBody("{\"code\":0,\"timeStamp\":" + System.currentTimeMillis()
                        + ",\"payload\":[{\"addressType\":\"" + PAY_HOST + "\",\"addressList\":[\"00\"]}],\"signatureServer\":\"unsigned\"}");
            case "/log/get_dotexception_strategy":
                String policy = "<policy><resultCode>0</resultCode><policySeq>7</policySeq><encrypt>0</encrypt><compress>1</compress>"
                        + "<excStatus>1</excStatus><excAddress>" + UPLOAD + "</excAddress><excduration>0</excduration>"
                        + "<excfileSize>10</excfileSize></policy>";
                byte[] base64 = Base64.getEncoder().encode(gzip(policy.getBytes(StandardCharsets.UTF_8)));
                return xml("<response><resultCode>0</resultCode><policyContent>"
                        + hex(aes("CIPHER_KEY_HERE_", "CIPHER_IV_HERE__", base64)) + "</policyContent></response>");
            case "/pay/pay_permission_check":
                // the licence server: no package here holds the pay permission
                return new MockResponse().setBody("{\"errorInfo\":{\"errorCode\":\"202001\",\"errorName\":\"no pay permission\"}}");
            case "/payorder/query/queryPayStatus":
            case "/payorder/query/queryEntrustPaid":
                return new MockResponse().setBody("{\"response\":{\"resultCode\":0,\"orderStatus\":0,\"tradeStatusDesc\":\"WAIT_BUYER_PAY\"}}");
            case "/storepay/payinfo":
                return storePayInfo(request);
            case "/log/upload_exception":
                uploads.add(request.getBody().readByteArray());
                return new MockResponse().setBody("{\"resultCode\":0}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * The TV store's pay server: the order for the goods posted (each value in the pay SDK's codec,
     * URL-safe Base64), with the text its QR code carries; the order stays unpaid.
     */
    private static MockResponse storePayInfo(RecordedRequest request) {
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        String order = "DB" + decode(form.queryParameter("order"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("time", JsonParser.parseString("[\"1\",\"2\"]"));
        answer.addProperty("Out_trade_no", encode(order));
        answer.addProperty("Total_fee", encode(decode(form.queryParameter("total_fee"))));
        answer.addProperty("Body", encode(decode(form.queryParameter("pname"))));
        answer.addProperty("pid", encode(decode(form.queryParameter("pid"))));
        answer.addProperty("wximg", encode(""));
        answer.addProperty("alimg", encode(""));
        answer.addProperty("vpimg", encode("0"));
        answer.addProperty("wximg_str", STORE_QR + order);
        return new MockResponse().setBody(answer.toString());
    }

    /** What the store's QR codes carry, before the order number */
    public static final String STORE_QR = "https://pay.tvstore.example/scan?order=";

    private static String decode(String value) {
        return value == null ? null : new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        return Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(body);
    }

    private static byte[] aes(String key, String iv, byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gzip(byte[] plain) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(plain);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
