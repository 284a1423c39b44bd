/*
 * Stand-in for the backend's list of the signed-in child's works (/api/feihua/v1/user/opus/list), a page
 * of PAGE_SIZE at a time, newest first. Works are seeded under "works" by user id; their media are
 * objects in the OSS stand-in, named by key, and listed with the object URLs at the address asked.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class WorksEndpoints {

    static final int PAGE_SIZE = 6;
    private final Backend backend;
    private final JsonObject works;

    WorksEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.works = seed.getAsJsonObject("works");
    }

    MockResponse list(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        int pageNo;
        try {
            pageNo = Integer.parseInt(params.get("pageNo"));
        } catch (NumberFormatException e) {
            return Backend.reply("P0001", "缺少页码", null);
        }
        JsonArray all = works.has(user.get("userId").getAsString())
                ? works.getAsJsonArray(user.get("userId").getAsString()) : new JsonArray();
        String objects = "http://" + request.getHeader("Host") + OssEndpoints.BUCKET_PATH;
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), pageNo * PAGE_SIZE); i++) {
            JsonObject seeded = all.get(i).getAsJsonObject();
            JsonObject work = new JsonObject();
            work.addProperty("title", seeded.get("title").getAsString());
            for (String media : new String[] {"videoUrl", "audioUrl", "opusVideoMix"}) {
                JsonElement key = seeded.get(media);
                work.addProperty(media, key == null ? "" : objects + key.getAsString());
            }
            work.addProperty("shareTitle", seeded.get("title").getAsString());
            page.add(work);
        }
        JsonObject data = new JsonObject();
        data.add("list", page);
        data.addProperty("hasMore", pageNo * PAGE_SIZE < all.size());
        return Backend.reply("0", "ok", data);
    }
}
