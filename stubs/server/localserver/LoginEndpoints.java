/*
 * Stand-in for the backend's sign-in on the TV by QR code (the paths of the app's LoginApi). The TV
 * asks for a code and then after its state; the phone app, having scanned the code, reports the
 * scan and confirms with the phone number it is signed in with. A plain stand-in: no real
 * authentication, whoever confirms a code with a number signs the TV in as that number's user (made
 * on first use, or seeded from backend.json's "loginUsers"). A confirmed sign-in gets a new session
 * token in Backend.sessions, and the user's previous token becomes superseded, so that Backend
 * answers it with E0004 as the real one does.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LoginEndpoints {

    static final int WAITING = 0;
    static final int SCANNED = 1;
    static final int CONFIRMED = 2;
    static final int EXPIRED = 3;

    /** How long a code can be scanned and confirmed */
    static final long QR_LIFETIME_MILLIS = 5 * 60 * 1000;

    private static class QrSession {
        final String uuid;
        long expiresAt;
        int status = WAITING;
        String token;
        String userId;

        QrSession(String uuid, long expiresAt) {
            this.uuid = uuid;
            this.expiresAt = expiresAt;
        }

        /** The state as of now: a code not yet confirmed expires with time */
        int status() {
            return status != CONFIRMED && System.currentTimeMillis() >= expiresAt ? EXPIRED : status;
        }
    }

    private final Backend backend;
    private final Map<String, QrSession> qrSessions = new ConcurrentHashMap<>();
    /** Users by phone number */
    private final Map<String, JsonObject> usersByPhone = new ConcurrentHashMap<>();
    /** Users by user id */
    private final Map<String, JsonObject> usersById = new ConcurrentHashMap<>();
    private long lastUserId = 1000;

    LoginEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        if (seed.has("loginUsers")) {
            for (JsonElement user : seed.getAsJsonArray("loginUsers")) {
                add(user.getAsJsonObject().deepCopy());
            }
        }
    }

    private void add(JsonObject user) {
        usersByPhone.put(user.get("phone").getAsString(), user);
        usersById.put(user.get("userId").getAsString(), user);
        lastUserId = Math.max(lastUserId, Long.parseLong(user.get("userId").getAsString()));
    }

    /** GET /api/feihua/v1/login/tv/qrcode: a new code, encoding the phone's sign-in page for it */
    synchronized MockResponse qrCode(RecordedRequest request) {
        QrSession session = new QrSession(UUID.randomUUID().toString(), System.currentTimeMillis() + QR_LIFETIME_MILLIS);
        qrSessions.put(session.uuid, session);
        HttpUrl page = request.getRequestUrl().newBuilder()
                .encodedPath("/tv-login")
                .query(null)
                .addQueryParameter("uuid", session.uuid)
                .build();
        JsonObject data = new JsonObject();
        data.addProperty("uuid", session.uuid);
        data.addProperty("url", page.toString());
        data.addProperty("expiresIn", QR_LIFETIME_MILLIS / 1000);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v1/login/tv/state?uuid=: the code's state; once confirmed, the token and the user */
    synchronized MockResponse state(Map<String, String> params) {
        if (Backend.isEmpty(params.get("uuid"))) {
            return Backend.reply("P0001", "缺少二维码", null);
        }
        QrSession session = qrSessions.get(params.get("uuid"));
        if (session == null) {
            return Backend.reply("L0001", "二维码不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", session.status());
        if (session.status() == CONFIRMED) {
            data.addProperty("token", session.token);
            data.add("userInfo", usersById.get(session.userId));
        }
        return Backend.reply("0", "ok", data);
    }

    /** POST /api/feihua/v1/login/tv/scan (uuid): the phone app has scanned the code */
    synchronized MockResponse scan(Map<String, String> params) {
        QrSession session = openSession(params.get("uuid"));
        if (session == null) {
            return openSessionError(params.get("uuid"));
        }
        session.status = SCANNED;
        JsonObject data = new JsonObject();
        data.addProperty("status", session.status());
        return Backend.reply("0", "ok", data);
    }

    /** POST /api/feihua/v1/login/tv/confirm (uuid, phone): the phone app signs the TV in */
    synchronized MockResponse confirm(Map<String, String> params) {
        String phone = params.get("phone");
        if (Backend.isEmpty(phone)) {
            return Backend.reply("P0001", "缺少手机号", null);
        }
        QrSession session = openSession(params.get("uuid"));
        if (session == null) {
            return openSessionError(params.get("uuid"));
        }
        JsonObject user = usersByPhone.get(phone);
        if (user == null) {
            user = newUser(phone);
            add(user);
        }
        String userId = user.get("userId").getAsString();
        // One session per user: a new sign-in replaces the one before
        for (Map.Entry<String, String> live : backend.sessions.entrySet()) {
            if (live.getValue().equals(userId)) {
                backend.sessions.remove(live.getKey());
                backend.supersededSessions.put(live.getKey(), userId);
            }
        }
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.userId = userId;
        session.status = CONFIRMED;
        backend.sessions.put(session.token, userId);
        JsonObject data = new JsonObject();
        data.addProperty("status", session.status());
        return Backend.reply("0", "ok", data);
    }

    /** The code [uuid] as long as it can still be scanned or confirmed, else null */
    private QrSession openSession(String uuid) {
        QrSession session = uuid == null ? null : qrSessions.get(uuid);
        int status = session == null ? EXPIRED : session.status();
        return status == WAITING || status == SCANNED ? session : null;
    }

    private MockResponse openSessionError(String uuid) {
        if (Backend.isEmpty(uuid)) {
            return Backend.reply("P0001", "缺少二维码", null);
        }
        QrSession session = qrSessions.get(uuid);
        if (session == null) {
            return Backend.reply("L0001", "二维码不存在", null);
        }
        return session.status() == EXPIRED
                ? Backend.reply("L0002", "二维码已过期", null)
                : Backend.reply("L0003", "二维码已使用", null);
    }

    /** A user made on the first sign-in with [phone]: bound to that number, no profile yet */
    private JsonObject newUser(String phone) {
        String userId = String.valueOf(++lastUserId);
        JsonObject user = new JsonObject();
        user.addProperty("uid", "u" + userId);
        user.addProperty("userId", userId);
        user.addProperty("nickName", "");
        user.addProperty("phone", phone);
        user.addProperty("bindStatus", 0);
        user.addProperty("level", 0);
        user.addProperty("firstLogin", 1);
        user.addProperty("userTag", "");
        JsonObject loginInfo = new JsonObject();
        loginInfo.addProperty("firstLogin", 1);
        user.add("loginInfo", loginInfo);
        JsonObject loginConfig = new JsonObject();
        loginConfig.addProperty("whetherPhone", 1);
        loginConfig.addProperty("stagy", "");
        user.add("loginConfig", loginConfig);
        return user;
    }

    /** The users by user id, for the other endpoints that serve them */
    Map<String, JsonObject> usersById() {
        return usersById;
    }

    /** The users by phone number, for the other endpoints that serve them */
    Map<String, JsonObject> usersByPhone() {
        return usersByPhone;
    }

    /** Lets the code [uuid] run out now, as time would (for tests) */
    public synchronized void expire(String uuid) {
        QrSession session = qrSessions.get(uuid);
        if (session != null) {
            session.expiresAt = System.currentTimeMillis();
        }
    }
}
