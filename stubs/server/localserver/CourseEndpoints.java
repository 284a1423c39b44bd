/*
 * Stand-in for the course packages' CDN and the backend's course endpoints. Each course kept under
 * stubs/server/course/<name>/ (course.json, filelist.json with the md5 of each file, the files) is
 * served as the CDN serves it: a zip holding that one folder, built at start, under
 * /course/<name>.zip. verifySession answers the state of each session card of a course (lock,
 * stars, finished, title), per user, from backend.json's "courseSessions" (by course id, then
 * card id); fetchTeacherVideo answers that a course has no teacher video. A session's answers are
 * reported to session/report (the stones of each question); session/result then gives the session
 * its stars (the mean of its answers' stones, 3 when it asked nothing), marks its card finished with
 * the better of its stars and opens the next card.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CourseEndpoints {

    static final String PACKAGE_PATH = "/course/";

    private final Backend backend;
    private final JsonObject seeds;
    private final File courses = new File(System.getProperty("basedir", "."), "stubs/server/course");
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** Each kept course's course.json */
    private final List<JsonObject> models = new ArrayList<>();
    /** The card states of each user's courses, by user id and course id */
    private final Map<String, JsonObject> states = new ConcurrentHashMap<>();
    /** The package downloads served, by package name */
    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    CourseEndpoints(Backend backend, JsonObject seed) throws IOException {
        this.backend = backend;
        seeds = seed.has("courseSessions") ? seed.getAsJsonObject("courseSessions") : new JsonObject();
        File[] dirs = courses.listFiles(File::isDirectory);
        for (File dir : dirs == null ? new File[0] : dirs) {
            packages.put(dir.getName(), zip(dir, null));
            models.add(JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "course.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** The address the package of the course kept under [name] is served at */
    public static String packageUrl(String name) {
        return "http://" + System.getProperty("maodou.server") + PACKAGE_PATH + name + ".zip";
    }

    /** From now on serves the package of [name] with one byte of its file [file] changed, as a broken download has it */
    public void damage(String name, String file) throws IOException {
        packages.put(name, zip(new File(courses, name), file));
    }

    /** GET /course/<name>.zip: the package */
    MockResponse pack(String path) {
        String name = path.substring(PACKAGE_PATH.length()).replace(".zip", "");
        byte[] zip = packages.get(name);
        if (zip == null) {
            return new MockResponse().setResponseCode(404);
        }
        downloads.merge(name, 1, Integer::sum);
        return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(zip));
    }

    /** GET /api/feihua/v1/course/session/verifySession?uid&courseId: the state of each card */
    MockResponse verifySession(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        String courseId = params.get("courseId");
        if (Backend.isEmpty(courseId) || Backend.isEmpty(params.get("uid"))) {
            return Backend.reply("P0001", "缺少参数", null);
        }
        return Backend.reply("0", "ok", state(user.get("userId").getAsString(), courseId).deepCopy());
    }

    /** GET /api/feihua/v1/course/fetchTeacherVideo?uid&courseId: the course's teacher video (none here) */
    MockResponse teacherVideo(RecordedRequest request, Map<String, String> params) {
        if (backend.sessionUser(request) == null) {
            return Backend.noSession();
        }
        JsonObject data = new JsonObject();
        data.addProperty("videoUrl", "");
        return Backend.reply("0", "ok", data);
    }

    /** The stones reported for each question, by user and session */
    private final Map<String, Map<String, Integer>> answers = new ConcurrentHashMap<>();

    /** POST /api/feihua/v1/course/session/report: one question's answer */
    MockResponse report(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        for (String name : new String[]{"sessionId", "questionId", "qTypeId", "stoneVal"}) {
            if (Backend.isEmpty(params.get(name))) {
                return Backend.reply("P0001", "缺少参数", null);
            }
        }
        int stones = Integer.parseInt(params.get("stoneVal"));
        answers.computeIfAbsent(user.get("userId").getAsString() + "/" + params.get("sessionId"), k -> new ConcurrentHashMap<>())
                .put(params.get("questionId"), stones);
        JsonObject data = new JsonObject();
        data.addProperty("stoneVal", stones);
        return Backend.reply("0", "ok", data);
    }

    /** POST /api/feihua/v1/course/session/result: the session's stars, kept on its card */
    MockResponse result(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        String sessionId = params.get("sessionId");
        if (Backend.isEmpty(sessionId)) {
            return Backend.reply("P0001", "缺少参数", null);
        }
        String userId = user.get("userId").getAsString();
        Map<String, Integer> given = answers.getOrDefault(userId + "/" + sessionId, new ConcurrentHashMap<>());
        int stars = given.isEmpty() ? 3 : Math.max(1, Math.round((float) given.values().stream().mapToInt(i -> i).sum() / given.size()));
        for (JsonObject course : models) {
            JsonArray cards = course.getAsJsonArray("courseInfoList");
            for (int i = 0; i < cards.size(); i++) {
                for (JsonElement session : cards.get(i).getAsJsonObject().getAsJsonArray("sessions")) {
                    if (session.getAsJsonObject().get("sessionId").getAsString().equals(sessionId)) {
                        JsonObject state = state(userId, course.get("courseId").getAsString());
                        JsonObject card = state.getAsJsonObject(cards.get(i).getAsJsonObject().get("courseId").getAsString());
                        if (card != null) {
                            card.addProperty("isFinished", true);
                            card.addProperty("starVal", Math.max(stars, card.get("starVal").getAsInt()));
                        }
                        if (i + 1 < cards.size()) {
                            JsonObject next = state.getAsJsonObject(cards.get(i + 1).getAsJsonObject().get("courseId").getAsString());
                            if (next != null) {
                                next.addProperty("lockState", 1);
                            }
                        }
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("starCount", stars);
        return Backend.reply("0", "ok", data);
    }

    /** The card states of a user's course, seeded on first use */
    JsonObject state(String userId, String courseId) {
        return states.computeIfAbsent(userId + "/" + courseId,
                k -> seeds.has(courseId) ? seeds.getAsJsonObject(courseId).deepCopy() : new JsonObject());
    }

    private static byte[] zip(File dir, String damaged) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (file.getName().equals(damaged)) {
                    bytes[bytes.length - 1] ^= 1;
                }
                zip.putNextEntry(new ZipEntry(dir.getName() + "/" + file.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** The stones reported for each question (by its qId) of a session, as the stand-in keeps them */
    public Map<String, Integer> answers(String userId, int sessionId) {
        return answers.getOrDefault(userId + "/" + sessionId, new ConcurrentHashMap<>());
    }
}
