/*
 * Stand-in for the backend's purchase (the paths of the app's PayApi that PayRepo calls): an order
 * for a product seeded under backend.json's "payProducts", the code to scan to pay it, and its
 * state. No payment is ever taken here: an order stays waiting (state 1) for good, unless a test's
 * own call to markPaid sets it paid (2). Also serves the small H5 pages under h5/ at /h5/.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class PayEndpoints {

    static final String PAGE_PATH = "/h5/";

    /** An order: its user, product and state (1 waiting, 2 paid) */
    public static class Order {
        public final String uid;
        public final String productId;
        volatile int state = 1;

        Order(String uid, String productId) {
            this.uid = uid;
            this.productId = productId;
        }
    }

    private final Backend backend;
    private final JsonObject products;
    /** The orders made, by number */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    PayEndpoints(Backend backend, JsonObject seed) {
        this.backend = backend;
        products = seed.has("payProducts") ? seed.getAsJsonObject("payProducts") : new JsonObject();
    }

    /** A test's own call: the order has been paid */
    public void markPaid(String orderNo) {
        orders.get(orderNo).state = 2;
    }

    /** POST /api/feihua/v1/pay/order/prepare (productId, ...): a new order for the product, the signed-in user's */
    MockResponse prepareOrder(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        if (!products.has(params.get("productId"))) {
            return Backend.reply("P0002", "商品不存在", null);
        }
        String orderNo = "M" + (100000 + orders.size());
        orders.put(orderNo, new Order(user.get("uid").getAsString(), params.get("productId")));
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", orderNo);
        return Backend.reply("0", "ok", data);
    }

    /** GET /api/feihua/v1/pay/qrcode?uid&orderId: the code a phone scans to pay the order */
    MockResponse qrCode(RecordedRequest request, Map<String, String> params) {
        String scan = "http://" + request.getRequestUrl().host() + ":" + request.getRequestUrl().port()
                + "/pay/scan?orderNo=" + params.get("orderId");
        return orderReply(request, params.get("orderId"), "qrUrl", scan);
    }

    /** GET /api/feihua/v1/pay/order/state?uid&orderNo: the order's state */
    MockResponse orderState(RecordedRequest request, Map<String, String> params) {
        Order order = userOrder(request, params.get("orderNo"));
        return orderReply(request, params.get("orderNo"), "state", order == null ? null : order.state);
    }

    /** {name: value} about the signed-in user's order of that number, or P0003 when there is none */
    private MockResponse orderReply(RecordedRequest request, String orderNo, String name, Object value) {
        if (userOrder(request, orderNo) == null) {
            return Backend.reply("P0003", "订单不存在", null);
        }
        JsonObject data = new JsonObject();
        data.add(name, new Gson().toJsonTree(value));
        return Backend.reply("0", "ok", data);
    }

    /** The signed-in user's order of that number, or null */
    private Order userOrder(RecordedRequest request, String orderNo) {
        JsonObject user = backend.sessionUser(request);
        Order order = orderNo == null ? null : orders.get(orderNo);
        return user == null || order == null || !order.uid.equals(user.get("uid").getAsString()) ? null : order;
    }

    /** GET /h5/NAME: a page of h5/ */
    static MockResponse page(String path) {
        File file = new File(System.getProperty("basedir", "."), "stubs/server/localserver/h5/" + path.substring(PAGE_PATH.length()));
        if (path.contains("..") || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
