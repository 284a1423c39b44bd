/*
 * Stand-in for the backend's child profile (the paths of the app's LoginApi that ProfileRepo and
 * FetchUserLevelRepo call): the course levels to choose from (seeded from backend.json's
 * "profileLevels"), the edit of the child's profile (a multipart form, with the avatar as a file
 * part), and the profile as it stands. The profile is that of the signed-in user (the session of
 * the utoken header), kept on the users of LoginEndpoints. Avatars are kept in memory and served
 * back under /avatar/, where the edit's answer points.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ProfileEndpoints {

    static final String AVATAR_PATH = "/avatar/";

    /** A part of a multipart form: its name, file name (null for a plain field), type and bytes */
    static class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(String name, String fileName, String contentType, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** An avatar as uploaded */
    public static class Avatar {
        public final String contentType;
        public final byte[] content;

        Avatar(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }

    private final Backend backend;
    private final JsonArray levels;
    private final int diffMonth;
    /** The avatars uploaded, by the path they are served under */
    public final Map<String, Avatar> avatars = new ConcurrentHashMap<>();

    ProfileEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        JsonObject profileLevels = seed.has("profileLevels") ? seed.getAsJsonObject("profileLevels") : new JsonObject();
        levels = profileLevels.has("userLevelList") ? profileLevels.getAsJsonArray("userLevelList") : new JsonArray();
        diffMonth = profileLevels.has("diffMonth") ? profileLevels.get("diffMonth").getAsInt() : 0;
    }

    /** GET /api/feihua/v1/user/level/list: the levels to choose from */
    synchronized MockResponse levelList(RecordedRequest request) {
        if (backend.sessionUser(request) == null) {
            return Backend.noSession();
        }
        JsonObject data = new JsonObject();
        data.add("userLevelList", levels.deepCopy());
        data.addProperty("diffMonth", diffMonth);
        return Backend.reply("0", "ok", data);
    }

    /**
     * POST /api/feihua/v1/user/edit (multipart: uid, nickname, firstLogin, gender, year, month,
     * userLevel, and a file part avatar_url): changes what the form gives (an empty nickname, a year,
     * month or level of 0 or less leave the field as it is). A first login (firstLogin 1 from a user
     * who has not filled the profile yet) ends with this edit, and its answer says so in
     * extInfo.isShow.
     */
    synchronized MockResponse edit(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        Map<String, Part> form = multipart(request);
        if (form == null) {
            return Backend.reply("P0001", "unreadable body", null);
        }
        if (!form.containsKey("uid")) {
            return Backend.reply("P0001", "缺少用户", null);
        }
        String nickname = text(form, "nickname");
        if (!Backend.isEmpty(nickname)) {
            user.addProperty("nickName", nickname);
        }
        Integer gender = number(form, "gender");
        if (gender != null) {
            user.addProperty("gender", gender);
        }
        for (String field : new String[]{"year", "month"}) {
            Integer value = number(form, field);
            if (value != null && value > 0) {
                user.addProperty(field, value);
            }
        }
        Integer level = number(form, "userLevel");
        if (level != null && level > 0) {
            user.addProperty("level", level);
        }
        Part avatar = form.get("avatar_url");
        if (avatar != null && avatar.fileName != null && avatar.content.length > 0) {
            String path = AVATAR_PATH + user.get("userId").getAsString() + "/" + (avatars.size() + 1) + "-" + avatar.fileName;
            avatars.put(path, new Avatar(avatar.contentType, avatar.content));
            user.addProperty("avatar", request.getRequestUrl().newBuilder().encodedPath(path).query(null).build().toString());
        }
        boolean firstLogin = user.getAsJsonObject("loginInfo") != null
                && user.getAsJsonObject("loginInfo").get("firstLogin").getAsInt() == 1;
        boolean endsFirstLogin = firstLogin && Integer.valueOf(1).equals(number(form, "firstLogin"));
        if (endsFirstLogin) {
            user.addProperty("firstLogin", 0);
            user.getAsJsonObject("loginInfo").addProperty("firstLogin", 0);
        }
        JsonObject extInfo = new JsonObject();
        extInfo.addProperty("isShow", endsFirstLogin ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("userInfo", user.deepCopy());
        data.add("extInfo", extInfo);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v1/user/profile: the signed-in child's profile, with the name of its level */
    synchronized MockResponse profile(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject data = new JsonObject();
        for (String field : new String[]{"nickName", "avatar", "phone", "gender", "year", "month", "level"}) {
            if (user.has(field)) {
                data.add(field, user.get(field));
            }
        }
        String levelName = "";
        int level = user.has("level") ? user.get("level").getAsInt() : 0;
        for (JsonElement item : levels) {
            if (item.getAsJsonObject().get("level").getAsInt() == level) {
                levelName = item.getAsJsonObject().get("name").getAsString();
            }
        }
        data.addProperty("levelName", levelName);
        return Backend.reply("0", "ok", data);
    }

    /** GET /avatar/...: an avatar as uploaded */
    MockResponse avatar(String path) {
        Avatar avatar = avatars.get(path);
        if (avatar == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", avatar.contentType).setBody(new Buffer().write(avatar.content));
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? null : part.text();
    }

    /** The field [name] as a number; null when absent or not a number */
    private static Integer number(Map<String, Part> form, String name) {
        try {
            String text = text(form, name);
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The parts of a multipart/form-data body by name; null when the body is not one */
    static Map<String, Part> multipart(RecordedRequest request) {
        String bodyType = String.valueOf(request.getHeader("Content-Type"));
        MediaType type = MediaType.parse(bodyType);
        String boundary = headerParameter(bodyType, "boundary");
        if (type == null || !"multipart".equals(type.type()) || boundary == null) {
            return null;
        }
        byte[] body = request.getBody().readByteArray();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        Map<String, Part> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after a delimiter closes the body
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            // the content ends with the CRLF before the next delimiter
            byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
            String name = null;
            String fileName = null;
            String contentType = "text/plain";
            for (String header : headers.split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParameter(header, "name");
                    fileName = headerParameter(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = header.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(name, fileName, contentType, content));
            }
            start = next;
        }
        return parts;
    }

    /** The parameter [name] of a header value (name=value or name="value"), or null */
    private static String headerParameter(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                String value = p.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
