/*
 * Stand-in for the speech-evaluation WebSocket server. There is no recogniser: it scores what it
 * can measure in the 16-bit PCM it receives, namely where the child's voice is loud enough, laid
 * over the characters of the text that the request names.
 *   text frame 1: the MetaRequest; binary frames: audio; text {"action":"stop"}: the final result.
 * Error codes: 4001 no or bad request, 4002 audio type not PCM, 4003 no audio before stop.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

class SpeechSocket extends WebSocketListener {

    private static final int SAMPLE_RATE = 16000;
    /** 20 ms frames */
    private static final int FRAME = SAMPLE_RATE / 50;
    /** A frame is voiced when its RMS reaches this */
    private static final double VOICED_RMS = 500;
    /** Seconds a character takes to read aloud */
    private static final double SECONDS_PER_CHAR = 0.3;

    private JsonObject meta;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private int reportedBytes;

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            fail(webSocket, 4001, "bad message");
            return;
        }
        if (message.has("meta")) {
            meta = message.getAsJsonObject("meta");
            if (!meta.has("audio_format") || meta.getAsJsonObject("audio_format").get("type").getAsInt() != 1) {
                fail(webSocket, 4002, "only PCM audio (type 1) is scored");
            }
        } else if ("stop".equals(message.has("action") ? message.get("action").getAsString() : null)) {
            if (meta == null) {
                fail(webSocket, 4001, "no request");
            } else if (audio.size() == 0) {
                fail(webSocket, 4003, "no audio");
            } else {
                webSocket.send(reply(0, "ok", score(true)));
                webSocket.close(1000, "done");
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (meta == null) {
            fail(webSocket, 4001, "audio before the request");
            return;
        }
        audio.write(bytes.toByteArray(), 0, bytes.size());
        boolean realTime = meta.getAsJsonObject("options").get("require_real_time_result").getAsBoolean();
        // A running result after each further second of audio, when asked for
        if (realTime && audio.size() - reportedBytes >= SAMPLE_RATE * 2) {
            reportedBytes = audio.size();
            webSocket.send(reply(0, "ok", score(false)));
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // OkHttp's WebSocketListener does nothing on a peer's close by default, so the listener
        // must finish the close handshake itself. This one always answers at once with code 1000
        // and no reason, whatever code the peer sent.
        webSocket.close(1000, null);
    }

    private void fail(WebSocket webSocket, int code, String message) {
        webSocket.send(reply(code, message, null));
        webSocket.close(1000, message);
        meta = null;
    }

    private static String reply(int code, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    private JsonObject score(boolean last) {
        byte[] pcm = audio.toByteArray();
        int frames = pcm.length / 2 / FRAME;
        boolean[] voiced = new boolean[frames];
        int first = -1, lastVoiced = -1, voicedCount = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < FRAME; i++) {
                int at = (f * FRAME + i) * 2;
                short sample = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
                sum += sample * sample;
            }
            voiced[f] = Math.sqrt(sum / FRAME) >= VOICED_RMS;
            if (voiced[f]) {
                if (first < 0) first = f;
                lastVoiced = f;
                voicedCount++;
            }
        }
        String text = spokenText();
        int chars = text.codePointCount(0, text.length());
        int span = first < 0 ? 0 : lastVoiced - first + 1;
        int fluency = span == 0 ? 0 : 100 * voicedCount / span;
        int expectedFrames = (int) Math.max(1, chars * SECONDS_PER_CHAR * 50);
        int integrity = Math.min(100, 100 * voicedCount / expectedFrames);

        JsonArray words = new JsonArray();
        int scoreSum = 0;
        for (int c = 0, offset = 0; c < chars; c++) {
            int codePoint = text.codePointAt(offset);
            // Each character gets an equal share of the voiced span
            int begin = span == 0 ? 0 : first + span * c / chars;
            int end = span == 0 ? 0 : first + span * (c + 1) / chars;
            int inside = 0;
            for (int f = begin; f < end; f++) {
                if (voiced[f]) inside++;
            }
            int charScore = end > begin ? 100 * inside / (end - begin) : 0;
            scoreSum += charScore;
            JsonObject base = new JsonObject();
            base.addProperty("text_content", new String(Character.toChars(codePoint)));
            base.addProperty("pronunciation_score", charScore);
            base.add("frame_range", range(begin, end));
            base.add("char_range", range(c, c + 1));
            JsonObject word = new JsonObject();
            word.add("base_info", base);
            words.add(word);
            offset += Character.charCount(codePoint);
        }
        int pronunciation = chars == 0 ? 0 : scoreSum / chars;
        JsonObject data = new JsonObject();
        data.addProperty("overall", (2 * pronunciation + fluency + integrity) / 4);
        data.addProperty("fluency", fluency);
        data.addProperty("integrity", integrity);
        data.addProperty("byte_size", pcm.length);
        data.addProperty("duration", pcm.length / 2 * 1000L / SAMPLE_RATE);
        data.add("word_infos", words);
        data.addProperty("is_last_response", last);
        data.addProperty("status", last ? 2 : 1);
        return data;
    }

    /** The text to read, without punctuation or spaces */
    private String spokenText() {
        JsonObject content = meta.getAsJsonObject("content");
        String text = content != null && content.has("spoken_text") ? content.get("spoken_text").getAsString() : "";
        return text.replaceAll("[\\p{P}\\s]", "");
    }

    private static JsonObject range(int begin, int end) {
        JsonObject range = new JsonObject();
        range.addProperty("begin", begin);
        range.addProperty("end", end);
        return range;
    }
}
