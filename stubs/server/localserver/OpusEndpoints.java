/*
 * Stand-in for the backend's works being made (/api/feihua/v2/opus/post: a new work's id for a session;
 * /api/feihua/v2/opus/audio and /videoMix: the work's audio or video reported once it lies in the OSS
 * stand-in). It keeps each work in memory with what was reported; a report names a work of the user
 * and an object the OSS stand-in holds, or it is refused.
 */
package localserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class OpusEndpoints {

    private final Backend backend;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** The works made, by id: userId, courseId, sessionId and the reported opusAudio, opusVideoMix */
    public final Map<Integer, JsonObject> works = new ConcurrentHashMap<>();

    OpusEndpoints(Backend backend) {
        this.backend = backend;
    }

    MockResponse post(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject work = new JsonObject();
        work.add("userId", user.get("userId"));
        work.addProperty("courseId", params.get("courseId"));
        work.addProperty("sessionId", params.get("sessionId"));
        int id = nextId.getAndIncrement();
        works.put(id, work);
        JsonObject data = new JsonObject();
        data.addProperty("opusId", id);
        return Backend.reply("0", "ok", data);
    }

    /** The work's [field] (opusAudio or opusVideoMix): an OSS key of this user's work */
    MockResponse report(RecordedRequest request, Map<String, String> params, String field) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject work;
        try {
            work = works.get(Integer.parseInt(params.get("opusId")));
        } catch (NumberFormatException e) {
            return Backend.reply("P0001", "缺少作品", null);
        }
        String key = params.get(field);
        if (work == null || !work.get("userId").equals(user.get("userId"))) {
            return Backend.reply("P0001", "没有这个作品", null);
        }
        if (key == null || !backend.oss.objects.containsKey(key)) {
            return Backend.reply("P0001", "文件未上传", null);
        }
        work.addProperty(field, key);
        return Backend.reply("0", "ok", new JsonObject());
    }
}
