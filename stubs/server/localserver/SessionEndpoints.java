/*
 * Stand-in for what the session player asks of the backend and the video service besides the
 * course endpoints: the course videos' CDN (each file under stubs/server/video/ served at
 * /video/<file>), the backend's VOD play auth for a video (vodAuth: a token for the signed-in user
 * and that video) and the VOD service's GetPlayInfo, which answers the address of a video only for
 * a token vodAuth issued. A video's id on the VOD service is its file name without ".mp4".
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class SessionEndpoints {

    static final String VIDEO_PATH = "/video/";

    private final Backend backend;
    private final File videos = new File(System.getProperty("basedir", "."), "stubs/server/video");
    /** The play auths issued, as "auth|video id" */
    private final Set<String> auths = ConcurrentHashMap.newKeySet();

    SessionEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The address a video of the CDN is served at */
    public static String videoUrl(String file) {
        return "http://" + System.getProperty("maodou.server") + VIDEO_PATH + file;
    }

    /** GET /video/<file>: the video */
    MockResponse video(String path) {
        File file = new File(videos, path.substring(VIDEO_PATH.length()));
        try {
            if (file.isFile() && file.getParentFile().equals(videos)) {
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            }
        } catch (IOException e) {
            // unreadable: as missing
        }
        return new MockResponse().setResponseCode(404);
    }

    /** GET /api/feihua/v1/course/session/vodAuth?aliVideoId: the play auth of a video */
    MockResponse vodAuth(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        String vid = params.get("aliVideoId");
        if (Backend.isEmpty(vid)) {
            return Backend.reply("P0001", "缺少参数", null);
        }
        if (!new File(videos, vid + ".mp4").isFile()) {
            return Backend.reply("V0001", "视频不存在", null);
        }
        String auth = "auth-" + user.get("userId").getAsString() + "-" + Long.toHexString(System.nanoTime());
        auths.add(auth + "|" + vid);
        JsonObject data = new JsonObject();
        data.addProperty("playAuth", auth);
        return Backend.reply("0", "ok", data);
    }

    /** GET /?Action=GetPlayInfo&VideoId&AuthInfo (the VOD service): the address of the video */
    static boolean servesPlayInfo(RecordedRequest request) {
        return "/".equals(request.getRequestUrl().encodedPath()) && "GetPlayInfo".equals(request.getRequestUrl().queryParameter("Action"));
    }

    MockResponse playInfo(RecordedRequest request) {
        String vid = request.getRequestUrl().queryParameter("VideoId");
        if (!auths.contains(request.getRequestUrl().queryParameter("AuthInfo") + "|" + vid)) {
            return new MockResponse().setResponseCode(403).setBody("{\"Code\":\"Forbidden.InvalidAuthInfo\"}");
        }
        JsonObject info = new JsonObject();
        info.addProperty("PlayURL", videoUrl(vid + ".mp4"));
        JsonArray list = new JsonArray();
        list.add(info);
        JsonObject infos = new JsonObject();
        infos.add("PlayInfo", list);
        JsonObject body = new JsonObject();
        body.add("PlayInfoList", infos);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
