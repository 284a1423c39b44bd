/*
 * Stand-in for the backend's radios (the paths of the app's RadioApi): the audio radio's list (v2
 * userRadio), the poem radio's list (v4 userRadio), the radio right (radioType), and the audio.
 * The items come from backend.json's "radio" seed; a user has the right when the seed's
 * rightUsers names their id. The audio is real: a ten-second WAV tone, a pitch for each item, made on
 * request under /radio/audio/.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class RadioEndpoints {

    static final String AUDIO_PATH = "/radio/audio/";
    private static final int RATE = 8000;

    private final Backend backend;
    private final JsonObject seed;

    RadioEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed.has("radio") ? seed.getAsJsonObject("radio") : new JsonObject();
    }

    /** GET /api/feihua/v2/course/radio/userRadio and /api/feihua/v4/course/radio/userRadio (uid): the items, with their audio here */
    MockResponse list(RecordedRequest request) {
        if (backend.sessionUser(request) == null) {
            return Backend.noSession();
        }
        String host = "http://" + request.getHeader("Host");
        JsonArray list = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("url", host + AUDIO_PATH + item.get("id").getAsInt() + ".wav");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v1/course/radioType (uid): whether the signed-in user has the radio right */
    MockResponse radioType(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasRight", seed.getAsJsonArray("rightUsers").contains(user.get("userId")));
        return Backend.reply("0", "ok", data);
    }

    /** GET /radio/audio/{id}.wav: ten seconds of a 16-bit mono tone, its pitch by the id */
    MockResponse audio(String path) {
        String name = path.substring(AUDIO_PATH.length());
        if (!name.matches("\\d{1,3}\\.wav")) {
            return new MockResponse().setResponseCode(404);
        }
        double pitch = 220 * (1 + Integer.parseInt(name.substring(0, name.length() - 4)) / 4.0);
        int samples = RATE * 10;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * pitch * i / RATE)));
        }
        return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav.array()));
    }
}
