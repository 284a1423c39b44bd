/*
 * Stand-in for the backend's self-hosted event reporting (LogApi): each reported event is kept in
 * memory, in order, as its tag (msg) and its params JSON, which carries the event name.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;

public class ReportEndpoints {

    /** The events reported, in order */
    public final List<ReportedEvent> events = Collections.synchronizedList(new ArrayList<>());

    public static class ReportedEvent {
        public final String tag;
        public final String event;
        /** The params besides the event name */
        public final Map<String, String> params;

        ReportedEvent(String tag, String event, Map<String, String> params) {
            this.tag = tag;
            this.event = event;
            this.params = params;
        }
    }

    MockResponse logReport(Map<String, String> form) {
        String tag = form.get("msg");
        JsonObject params;
        try {
            params = JsonParser.parseString(form.getOrDefault("params", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.reply("P0001", "params is not a JSON object", null);
        }
        if (Backend.isEmpty(tag) || !params.has("event")) {
            return Backend.reply("P0001", "缺少 msg 或 event", null);
        }
        Map<String, String> values = new TreeMap<>();
        for (String key : params.keySet()) {
            if (!key.equals("event")) {
                values.put(key, params.get(key).isJsonNull() ? null : params.get(key).getAsString());
            }
        }
        events.add(new ReportedEvent(tag, params.get("event").getAsString(), values));
        JsonObject data = new JsonObject();
        data.addProperty("count", events.size());
        return Backend.reply("0", "ok", data);
    }
}
