/*
 * Stand-in for the customer-service ("Athena") service: the backend's token for it
 * (QueryAuthCodeApi, kept per signed-in user) and the service's own page, /auth/authorize, which
 * opens only with a token it issued and then serves h5/kefu.html.
 */
package localserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class KefuEndpoints {

    static final String AUTHORIZE_PATH = "/auth/authorize";

    private final Backend backend;
    /** The tokens issued, each to its user's uid */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    KefuEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** GET /api/feihua/v1/user/customer/getAccessToken?uid&clientId&appType: a token for the signed-in user */
    MockResponse accessToken(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        String token = Backend.md5(user.get("uid").getAsString() + ":" + tokens.size());
        tokens.put(token, user.get("uid").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("imToken", token);
        return Backend.reply("0", "ok", data);
    }

    /** GET /auth/authorize?authToken=...: the service's page for the token's user */
    MockResponse authorize(RecordedRequest request) {
        String token = request.getRequestUrl().queryParameter("authToken");
        if (token == null || !tokens.containsKey(token)) {
            return new MockResponse().setResponseCode(401).setBody("unknown authToken");
        }
        return PayEndpoints.page(PayEndpoints.PAGE_PATH + "kefu.html");
    }
}
