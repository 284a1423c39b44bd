/*
 * Stand-in for the backend's poem cards (the paths of the app's CardApi): the achievement info
 * (the badge level, the progress to the next level and the cards of each poem), the badge view,
 * the click on the new-badge pop-box, and the card images. The cards start as backend.json's
 * "cards" seed for every user; a card's status is 0 not gained, 1 gained but not active, 2 active,
 * and in this list its type is its status (the card dialog picks its scene by it). The level is
 * the number of the seed's levelTargets that the active cards reach. The images are plain
 * rectangles, grey, pale or gold by status, made on request under /card/img/.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CardEndpoints {

    static final String IMAGE_PATH = "/card/img/";
    private static final Color[] STATUS_COLORS = {Color.GRAY, new Color(0xFFE0B2), new Color(0xFFC107)};

    private final Backend backend;
    private final JsonObject seed;
    /** Each user's poems and cards, by user id, from the seed on first use */
    private final Map<String, JsonArray> poemsByUser = new ConcurrentHashMap<>();
    /** How often each user clicked the new-badge pop-box */
    public final Map<String, Integer> popBoxClicks = new ConcurrentHashMap<>();

    CardEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed.has("cards") ? seed.getAsJsonObject("cards") : new JsonObject();
    }

    private JsonArray poems(JsonObject user) {
        return poemsByUser.computeIfAbsent(user.get("userId").getAsString(), id -> seed.getAsJsonArray("poems").deepCopy());
    }

    private int activeCards(JsonObject user) {
        int active = 0;
        for (JsonElement poem : poems(user)) {
            for (JsonElement card : poem.getAsJsonObject().getAsJsonArray("cards")) {
                active += card.getAsJsonObject().get("status").getAsInt() == 2 ? 1 : 0;
            }
        }
        return active;
    }

    private int level(int active) {
        int level = 0;
        for (JsonElement target : seed.getAsJsonArray("levelTargets")) {
            level += active >= target.getAsInt() ? 1 : 0;
        }
        return level;
    }

    /** GET /api/feihua/v1/user/achieve/info (uid) */
    synchronized MockResponse info(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        if (Backend.isEmpty(params.get("uid"))) {
            return Backend.reply("P0001", "缺少用户", null);
        }
        JsonArray targets = seed.getAsJsonArray("levelTargets");
        int active = activeCards(user);
        int level = level(active);
        int from = level == 0 ? 0 : targets.get(level - 1).getAsInt();
        int target = level < targets.size() ? targets.get(level).getAsInt() : from;
        JsonObject achieveInfo = new JsonObject();
        achieveInfo.addProperty("level", level);
        achieveInfo.addProperty("progress", target == from ? 100 : (active - from) * 100 / (target - from));
        achieveInfo.addProperty("currentValue", active);
        achieveInfo.addProperty("targetValue", target);
        String host = "http://" + request.getHeader("Host");
        JsonArray poemList = new JsonArray();
        String curPoemId = "";
        for (JsonElement element : poems(user)) {
            JsonObject poem = element.getAsJsonObject();
            JsonArray cardList = new JsonArray();
            for (JsonElement c : poem.getAsJsonArray("cards")) {
                JsonObject card = c.getAsJsonObject().deepCopy();
                int status = card.get("status").getAsInt();
                card.addProperty("type", status);
                card.addProperty("url", host + IMAGE_PATH + poem.get("poemId").getAsString() + "-" + status + ".png");
                cardList.add(card);
                curPoemId = status > 0 ? poem.get("poemId").getAsString() : curPoemId;
            }
            JsonObject group = new JsonObject();
            group.add("poemCardList", cardList);
            poemList.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("achieveInfo", achieveInfo);
        data.add("poemList", poemList);
        data.addProperty("curPoemId", curPoemId);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v1/user/achieve/view (uid): the badges and the user's level */
    synchronized MockResponse view(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        JsonArray badgeList = new JsonArray();
        JsonArray names = seed.getAsJsonArray("badges");
        for (int i = 0; i < names.size(); i++) {
            JsonObject badge = new JsonObject();
            badge.addProperty("achieveValue", i);
            badge.addProperty("name", names.get(i).getAsString());
            badgeList.add(badge);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentAchieveValue", level(activeCards(user)));
        data.add("badgeList", badgeList);
        return Backend.reply("0", "ok", data);
    }

    /** POST /api/feihua/v1/user/achieve/popBox/click (uid) */
    MockResponse popBoxClick(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        popBoxClicks.merge(user.get("userId").getAsString(), 1, Integer::sum);
        return Backend.reply("0", "ok", null);
    }

    /** GET /card/img/{poemId}-{status}.png: a card image in the colour of its status */
    MockResponse image(String path) {
        String name = path.substring(IMAGE_PATH.length());
        if (!name.matches("[\\w]+-[012]\\.png")) {
            return new MockResponse().setResponseCode(404);
        }
        BufferedImage image = new BufferedImage(60, 84, BufferedImage.TYPE_INT_RGB);
        int rgb = STATUS_COLORS[name.charAt(name.length() - 5) - '0'].getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }
}
