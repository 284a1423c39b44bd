/*
 * Stand-in for the app's backend: the endpoints that the app's Retrofit interfaces declare, with
 * their state in memory, seeded from backend.json. Every request is checked as the real one would
 * be: the signature that ApiInterceptor adds (same rule and secret as SignUtils), and the utoken
 * header against the sessions it knows. Replies use the app's envelope {code, msg, data}.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend {

    private static final String SECRET = "tv-poem-api";

    private final JsonObject seed;
    /** Live sessions: token to user id */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Tokens whose user has since signed in again */
    final Map<String, String> supersededSessions = new ConcurrentHashMap<>();
    /** The log files uploaded, in order */
    public final List<LogUpload> logUploads = Collections.synchronizedList(new ArrayList<>());
    /** The self-reported events (LogApi) */
    public final ReportEndpoints reports = new ReportEndpoints();
    /** The TV's sign-in by QR code */
    public final LoginEndpoints login;
    /** Binding a phone to the signed-in user */
    public final PhoneEndpoints phone;
    /** The child's profile: levels, edits, avatars */
    public final ProfileEndpoints profile;
    /** The home screen: course map, levels, entrances */
    public final HomeEndpoints home;
    /** The course packages and the state of their sessions */
    public final CourseEndpoints course;
    /** The voice assistant's servers: the account's phone and age */
    public final XiaoduEndpoints xiaodu;
    /** The poem cards and badges */
    public final CardEndpoints cards;
    /** The TV vendor's servers (com.ju SDK) */
    public final JuEndpoints ju = new JuEndpoints();
    /** Object storage (OSS) and its STS token */
    public final OssEndpoints oss;
    /** The child's works */
    public final WorksEndpoints works;
    /** The purchase: orders, never paid unless a test says so */
    public final PayEndpoints pay;
    /** The customer-service service: its tokens and page */
    public final KefuEndpoints kefu;
    /** The radios' lists, right and audio */
    public final RadioEndpoints radio;
    /** The study report and its pop-up */
    public final StudyReportEndpoints studyReports;
    /** The course videos, their VOD play auth and play info */
    public final SessionEndpoints session;
    /** The works being made: their ids and reported audio and video */
    public final OpusEndpoints opus = new OpusEndpoints(this);

    public static class LogUpload {
        public final Map<String, String> headers;
        public final byte[] body;

        LogUpload(Map<String, String> headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    Backend() throws IOException {
        File data = new File(System.getProperty("basedir", "."), "stubs/server/localserver/backend.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        login = new LoginEndpoints(this, seed);
        phone = new PhoneEndpoints(this, login);
        profile = new ProfileEndpoints(this, seed);
        home = new HomeEndpoints(this, seed);
        course = new CourseEndpoints(this, seed);
        xiaodu = new XiaoduEndpoints(seed);
        cards = new CardEndpoints(this, seed);
        oss = new OssEndpoints(seed);
        works = new WorksEndpoints(this, seed);
        pay = new PayEndpoints(this, seed);
        kefu = new KefuEndpoints(this);
        radio = new RadioEndpoints(this, seed);
        studyReports = new StudyReportEndpoints(this, seed);
        session = new SessionEndpoints(this);
    }

    MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/logan/upload.json")) {
            return logUpload(request);
        }
        if (JuEndpoints.serves(path)) return ju.handle(request);
        if (path.startsWith(ProfileEndpoints.AVATAR_PATH)) {
            return profile.avatar(path);
        }
        if (path.startsWith(CourseEndpoints.PACKAGE_PATH)) {
            return course.pack(path);
        }
        if (path.startsWith("/saiya/")) {
            return xiaodu.handle(request);
        }
        if (path.startsWith(CardEndpoints.IMAGE_PATH)) {
            return cards.image(path);
        }
        if (path.startsWith(OssEndpoints.BUCKET_PATH)) {
            return oss.object(request);
        }
        if (path.equals("/api/feihua/v2/oss/token")) {
            return oss.stsToken();
        }
        if (path.startsWith(PayEndpoints.PAGE_PATH)) {
            return PayEndpoints.page(path);
        }
        if (path.equals(KefuEndpoints.AUTHORIZE_PATH)) {
            return kefu.authorize(request);
        }
        if (path.startsWith(RadioEndpoints.AUDIO_PATH)) {
            return radio.audio(path);
        }
        if (path.startsWith(SessionEndpoints.VIDEO_PATH)) {
            return session.video(path);
        }
        if (path.equals(StudyReportEndpoints.PAGE_PATH)) {
            return studyReports.page(request);
        }
        if (SessionEndpoints.servesPlayInfo(request)) {
            return session.playInfo(request);
        }
        Map<String, String> params = params(request);
        if (params == null) {
            return reply("P0001", "unreadable body", null);
        }
        if (!signed(request, params)) {
            return reply("S0001", "bad signature", null);
        }
        String token = request.getHeader("utoken");
        if (token != null && !token.isEmpty() && !sessions.containsKey(token)) {
            return supersededSessions.containsKey(token)
                    ? reply("E0004", "账号已在其他设备登录", null)
                    : noSession();
        }
        switch (path) {
            case "/api/feihua/v1/config/audit":
            case "/api/feihua/v1/config/baidu/phone":
                return audit(path, params);
            case "/api/feihua/v1/log/report": return reports.logReport(params);
            case "/api/feihua/v1/login/tv/qrcode": return login.qrCode(request);
            case "/api/feihua/v1/login/tv/state": return login.state(params);
            case "/api/feihua/v1/login/tv/scan": return login.scan(params);
            case "/api/feihua/v1/login/tv/confirm": return login.confirm(params);
            case "/api/feihua/v1/user/sendMsgCode": return phone.sendMsgCode(request, params);
            case "/api/feihua/v1/user/bindPhone": return phone.bindPhone(request, params);
            case "/api/feihua/v1/user/phoneInfo": return phone.phoneInfo(request, params);
            case "/api/feihua/v1/user/info": return phone.userInfo(request);
            case "/api/feihua/v1/user/level/list": return profile.levelList(request);
            case "/api/feihua/v1/user/edit": return profile.edit(request);
            case "/api/feihua/v1/user/profile": return profile.profile(request);
            case "/api/feihua/v1/home/course": return home.course(request);
            case "/api/feihua/v1/home/course/level":
            case "/api/feihua/v1/home/course/introduction":
                return home.levels(request);
            case "/api/feihua/v1/home/course/level/switch": return home.switchLevel(request, params);
            case "/api/feihua/v1/home/info": return home.info(request);
            case "/api/feihua/v1/course/session/verifySession": return course.verifySession(request, params);
            case "/api/feihua/v1/course/fetchTeacherVideo": return course.teacherVideo(request, params);
            case "/api/feihua/v1/user/achieve/info": return cards.info(request, params);
            case "/api/feihua/v1/user/achieve/view": return cards.view(request);
            case "/api/feihua/v1/user/achieve/popBox/click": return cards.popBoxClick(request);
            case "/api/feihua/v1/user/opus/list": return works.list(request, params);
            case "/api/feihua/v1/course/session/report": return course.report(request, params);
            case "/api/feihua/v1/course/session/result": return course.result(request, params);
            case "/api/feihua/v1/pay/order/prepare": return pay.prepareOrder(request, params);
            case "/api/feihua/v1/pay/qrcode": return pay.qrCode(request, params);
            case "/api/feihua/v1/pay/order/state": return pay.orderState(request, params);
            case "/api/feihua/v1/user/customer/getAccessToken": return kefu.accessToken(request);
            case "/api/feihua/v2/course/radio/userRadio":
            case "/api/feihua/v4/course/radio/userRadio":
                return radio.list(request);
            case "/api/feihua/v1/course/radioType": return radio.radioType(request);
            case "/api/feihua/v2/course/learnReport": return studyReports.learnReport(request, params);
            case "/api/feihua/v2/course/reportStatus": return studyReports.reportStatus(request, params);
            case "/api/feihua/v2/course/reportId": return studyReports.reportId(request, params);
            case "/api/feihua/v1/course/session/vodAuth": return session.vodAuth(request, params);
            case "/api/feihua/v2/opus/post": return opus.post(request, params);
            case "/api/feihua/v2/opus/audio": return opus.report(request, params, "opusAudio");
            case "/api/feihua/v2/opus/videoMix": return opus.report(request, params, "opusVideoMix");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** The parameters of each audit request, in order */
    private final List<Map<String, String>> auditRequests = Collections.synchronizedList(new ArrayList<>());

    public List<Map<String, String>> auditRequests() {
        return new ArrayList<>(auditRequests);
    }

    private MockResponse audit(String path, Map<String, String> params) {
        auditRequests.add(params);
        // The phone-info report needs the info; the audit switch itself goes by channel
        if (path.endsWith("/baidu/phone") && isEmpty(params.get("deviceinfo"))) {
            return reply("P0001", "缺少设备信息", null);
        }
        boolean underReview = false;
        for (JsonElement channel : seed.getAsJsonArray("auditChannels")) {
            underReview |= channel.getAsString().equals(params.get("appId"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("auditStatus", underReview ? 1 : 0);
        return reply("0", "ok", data);
    }

    private MockResponse logUpload(RecordedRequest request) {
        Map<String, String> headers = new TreeMap<>();
        for (String name : request.getHeaders().names()) {
            headers.put(name, request.getHeader(name));
        }
        byte[] body = request.getBody().readByteArray();
        if (body.length == 0 || isEmpty(headers.get("fileDate"))) {
            return new MockResponse().setResponseCode(400).setBody("{\"code\":400,\"msg\":\"no log file\"}");
        }
        logUploads.add(new LogUpload(headers, body));
        return new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}");
    }

    /** Query parameters and, for a form POST, its fields; null when the body can't be read */
    private static Map<String, String> params(RecordedRequest request) {
        Map<String, String> params = new TreeMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            String body = request.getBody().readUtf8();
            HttpUrl form = HttpUrl.parse("http://form/?" + body);
            if (form == null) {
                return null;
            }
            for (String name : form.queryParameterNames()) {
                params.put(name, form.queryParameter(name));
            }
        }
        return params;
    }

    /** GETs and form POSTs carry ApiInterceptor's signature; other bodies (uploads) are not signed */
    private static boolean signed(RecordedRequest request, Map<String, String> params) {
        String type = request.getHeader("Content-Type");
        boolean signable = "GET".equals(request.getMethod())
                || (type != null && type.startsWith("application/x-www-form-urlencoded"));
        if (!signable) {
            return true;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("sign") && param.getValue() != null) {
                text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        return md5(text + SECRET).equals(params.get("sign"));
    }

    static MockResponse reply(String code, String msg, JsonElement data) {
        return reply(code, msg, data, null);
    }

    /** The envelope with the pop-up [w] for the app to show, when there is one */
    static MockResponse reply(String code, String msg, JsonElement data, JsonElement w) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        if (w != null) {
            body.add("w", w);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** The answer to a call whose session is unknown: signed out */
    static MockResponse noSession() {
        return reply("U0001", "登录已过期，请重新登录", null);
    }

    /** The user signed in with the request's utoken, or null when it carries no live session */
    JsonObject sessionUser(RecordedRequest request) {
        String token = request.getHeader("utoken");
        String userId = isEmpty(token) ? null : sessions.get(token);
        return userId == null ? null : login.usersById().get(userId);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
