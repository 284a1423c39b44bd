/*
 * Stand-in for the backend's home screen (the paths of the app's HomeCourseApi): the course map of
 * the signed-in user's level, the course levels (also served as the course introduction), the switch
 * to another level, and the home screen's entrances. Seeded from backend.json's "home": the levels,
 * each level's weeks of courses (status 1 unlocked, purchaseType 0 to buy / 1 a trial, finished 1
 * learnt; an unlocked course's url is the path of its package on CourseEndpoints' CDN, answered as
 * an address on this server), the custom-course offers and the magic-stone count; and a user's
 * seeded pop-ups ("popUps" in loginUsers, the fields of the app's CommonPopWindow), each once. A
 * level the user has bought (the user's "boughtLevels") is answered with isBuy 1. A user without a
 * level is on the first one.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class HomeEndpoints {

    private final Backend backend;
    private final JsonObject home;

    HomeEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        home = seed.has("home") ? seed.getAsJsonObject("home") : new JsonObject();
    }

    private JsonArray levels() {
        return home.has("levels") ? home.getAsJsonArray("levels") : new JsonArray();
    }

    /** The user's level, or the first when the user has none (or one no longer served) */
    private int level(JsonObject user) {
        int level = user.has("level") ? user.get("level").getAsInt() : 0;
        int first = 0;
        for (JsonElement item : levels()) {
            int each = item.getAsJsonObject().get("level").getAsInt();
            if (each == level) {
                return level;
            }
            first = first == 0 ? each : first;
        }
        return first;
    }

    /** GET /api/feihua/v1/home/course: the weeks of the user's level and the course to learn next */
    synchronized MockResponse course(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        int level = level(user);
        JsonObject courses = home.has("courses") ? home.getAsJsonObject("courses") : new JsonObject();
        JsonArray weeks = courses.has(String.valueOf(level)) ? courses.getAsJsonArray(String.valueOf(level)).deepCopy() : new JsonArray();
        int current = -1;
        for (JsonElement week : weeks) {
            for (JsonElement course : week.getAsJsonObject().getAsJsonArray("courses")) {
                JsonObject c = course.getAsJsonObject();
                onThisServer(c, "url", request);
                if (current == -1 && c.get("status").getAsInt() == 1 && (!c.has("finished") || c.get("finished").getAsInt() == 0)) {
                    current = c.get("id").getAsInt();
                }
            }
        }
        boolean bought = false;
        if (user.has("boughtLevels")) {
            for (JsonElement each : user.getAsJsonArray("boughtLevels")) {
                bought |= each.getAsInt() == level;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("level", level);
        data.addProperty("currentCourseId", current);
        data.addProperty("isBuy", bought ? 1 : 0);
        data.add("weeks", weeks);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v1/home/course/level and .../introduction: the levels and the user's own */
    synchronized MockResponse levels(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentLevel", level(user));
        data.add("levels", levels().deepCopy());
        return Backend.reply("0", "ok", data);
    }

    /** POST /api/feihua/v1/home/course/level/switch (uid, courseLevel): the user goes to a served level */
    synchronized MockResponse switchLevel(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        int level;
        try {
            level = Integer.parseInt(String.valueOf(params.get("courseLevel")));
        } catch (NumberFormatException e) {
            return Backend.reply("P0001", "缺少等级", null);
        }
        for (JsonElement item : levels()) {
            if (item.getAsJsonObject().get("level").getAsInt() == level) {
                user.addProperty("level", level);
                return Backend.reply("0", "ok", null);
            }
        }
        return Backend.reply("L0001", "没有这个等级", null);
    }

    /**
     * GET /api/feihua/v1/home/info: the custom-course offers and the magic-stone count, and the next
     * of the user's seeded pop-ups ("popUps", each once) as the reply's "w"
     */
    synchronized MockResponse info(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject data = new JsonObject();
        for (String field : new String[]{"customizeBean", "magicStoneNumber"}) {
            if (home.has(field)) {
                data.add(field, home.get(field).deepCopy());
            }
        }
        JsonArray pops = user.has("popUps") ? user.getAsJsonArray("popUps") : new JsonArray();
        JsonObject pop = pops.size() > 0 ? pops.remove(0).getAsJsonObject() : null;
        if (pop != null) {
            onThisServer(pop, "imgUrl", request);
        }
        return Backend.reply("0", "ok", data, pop);
    }

    /** A path on this server in [field] (a package, a picture) made the address the app reaches it at */
    private static void onThisServer(JsonObject item, String field, RecordedRequest request) {
        if (item.has(field) && item.get(field).getAsString().startsWith("/")) {
            item.addProperty(field, "http://" + request.getHeader("Host") + item.get(field).getAsString());
        }
    }
}
