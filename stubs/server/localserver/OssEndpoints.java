/*
 * Stand-in for Aliyun OSS (the bucket feihua-static, reached path-style at the maodou.server address, as
 * the OSS SDK does for an IP endpoint) and for the backend's STS token (/api/feihua/v2/oss/token, which
 * the SDK's OSSAuthCredentialsProvider reads unsigned). It stores the objects PUT with the token's key
 * and serves them back by GET. It starts holding the objects seeded under "ossObjects" (key: a file
 * under stubs/server), the media of the seeded works.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class OssEndpoints {

    public static final String BUCKET_PATH = "/feihua-static/";
    private static final String ACCESS_KEY_ID = "STS.local";
    private static final String SECURITY_TOKEN = "local-security-token";

    /** The stored objects, by key */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** The keys read, in order */
    public final List<String> reads = Collections.synchronizedList(new ArrayList<>());

    OssEndpoints(JsonObject seed) throws IOException {
        File server = new File(System.getProperty("basedir", "."), "stubs/server");
        for (Map.Entry<String, JsonElement> object : seed.getAsJsonObject("ossObjects").entrySet()) {
            objects.put(object.getKey(), Files.readAllBytes(new File(server, object.getValue().getAsString()).toPath()));
        }
    }

    /** GET /api/feihua/v2/oss/token: the temporary credentials, in the form the OSS SDK reads */
    MockResponse stsToken() {
        JsonObject token = new JsonObject();
        token.addProperty("StatusCode", 200);
        token.addProperty("AccessKeyId", ACCESS_KEY_ID);
        token.addProperty("AccessKeySecret", "local-access-key-secret");
        token.addProperty("SecurityToken", SECURITY_TOKEN);
        token.addProperty("Expiration", "2099-01-01T00:00:00Z");
        return new MockResponse().setBody(token.toString());
    }

    /** PUT or GET of /feihua-static/<key> */
    MockResponse object(RecordedRequest request) {
        String key = request.getRequestUrl().encodedPath().substring(BUCKET_PATH.length());
        if ("PUT".equals(request.getMethod())) {
            String auth = request.getHeader("Authorization");
            if (auth == null || !auth.startsWith("OSS " + ACCESS_KEY_ID + ":")
                    || !SECURITY_TOKEN.equals(request.getHeader("x-oss-security-token"))) {
                return error(403, "AccessDenied");
            }
            byte[] body = request.getBody().readByteArray();
            objects.put(key, body);
            String etag;
            try {
                etag = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            return new MockResponse().setHeader("ETag", "\"" + etag + "\"").setHeader("x-oss-request-id", "local");
        }
        byte[] object = objects.get(key);
        if (object == null) {
            return error(404, "NoSuchKey");
        }
        reads.add(key);
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(object));
    }

    private static MockResponse error(int status, String code) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><RequestId>local</RequestId></Error>");
    }
}
