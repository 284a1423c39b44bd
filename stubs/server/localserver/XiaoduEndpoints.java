/*
 * Stand-in for the voice assistant's servers that the app reaches (the hosts xiaodu.baidu.com and
 * bot-api.example, pointed here by the maodou.server setting): the phone number of the account that
 * granted the bot its API token (/saiya/v1/user/phone, Bearer token) and the account's age group
 * (/saiya/v1/proxy/getcertdata). Accounts are seeded under xiaoduAccounts in backend.json; an
 * unknown or missing token is refused.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class XiaoduEndpoints {

    private final Map<String, JsonObject> accounts = new HashMap<>();

    XiaoduEndpoints(JsonObject seed) {
        for (JsonElement account : seed.getAsJsonArray("xiaoduAccounts")) {
            accounts.put(account.getAsJsonObject().get("apiAccessToken").getAsString(), account.getAsJsonObject());
        }
    }

    MockResponse handle(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        JsonObject account = auth == null ? null : accounts.get(auth.replaceFirst("(?i)^bearer ", ""));
        switch (request.getRequestUrl().encodedPath()) {
            case "/saiya/v1/user/phone":
                if (account == null) {
                    return Backend.reply("A0001", "授权无效", null);
                }
                JsonObject phone = new JsonObject();
                phone.addProperty("phone", account.get("phone").getAsString());
                return Backend.reply("0", "ok", phone);
            case "/saiya/v1/proxy/getcertdata":
                if (account == null || Backend.isEmpty(request.getHeader("accessToken"))) {
                    return new MockResponse().setResponseCode(401);
                }
                JsonObject age = new JsonObject();
                age.addProperty("age_group", account.get("ageGroup").getAsString());
                age.addProperty("is_auth", account.get("isAuth").getAsString());
                JsonObject body = new JsonObject();
                body.addProperty("status", 0);
                body.addProperty("msg", "ok");
                body.add("data", age);
                return new MockResponse().setBody(body.toString());
            default:
                return new MockResponse().setResponseCode(404);
        }
    }
}
