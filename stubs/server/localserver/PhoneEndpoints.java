/*
 * Stand-in for the backend's binding of a phone number to the signed-in account (the user/* paths of
 * the app's LoginApi that the bind screens call), and the signed-in user's account. There is no SMS
 * gateway: a code sent to a number is kept in an inbox per number, where a test reads it as the
 * phone's owner would. A code binds its number to the user that asks, and is used up by it; a wrong
 * or unsent code is refused. The user is the one signed in with the request's utoken (a session of
 * LoginEndpoints), whatever uid the request names.
 */
package localserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class PhoneEndpoints {

    private final Backend backend;
    private final LoginEndpoints login;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each number, as its phone shows it */
    private final Map<String, String> inbox = new ConcurrentHashMap<>();
    /** The phone info each user reported, by user id */
    private final Map<String, String> phoneInfos = new ConcurrentHashMap<>();

    PhoneEndpoints(Backend backend, LoginEndpoints login) {
        this.backend = backend;
        this.login = login;
    }

    /** POST /api/feihua/v1/user/sendMsgCode (uid, phone): sends a new code to the number */
    MockResponse sendMsgCode(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        String phone = params.get("phone");
        if (Backend.isEmpty(phone)) {
            return Backend.reply("P0001", "缺少手机号", null);
        }
        if (!phone.matches("1\\d{10}")) {
            return Backend.reply("B0001", "手机号格式不正确", null);
        }
        inbox.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return Backend.reply("0", "验证码已发送", null);
    }

    /** POST /api/feihua/v1/user/bindPhone (uid, phone, smsCode, isUpdate): binds the number the code was sent to */
    MockResponse bindPhone(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        String phone = params.get("phone");
        String smsCode = params.get("smsCode");
        if (Backend.isEmpty(phone) || Backend.isEmpty(smsCode)) {
            return Backend.reply("P0001", "缺少手机号或验证码", null);
        }
        if (!smsCode.equals(inbox.get(phone))) {
            return Backend.reply("B0002", "验证码错误", null);
        }
        synchronized (login) {
            JsonObject owner = login.usersByPhone().get(phone);
            if (owner != null && owner != user) {
                return Backend.reply("B0003", "该手机号已绑定其他账号", null);
            }
            inbox.remove(phone);
            String previous = user.get("phone").getAsString();
            if (login.usersByPhone().get(previous) == user) {
                login.usersByPhone().remove(previous);
            }
            user.addProperty("phone", phone);
            user.addProperty("bindStatus", 0);
            login.usersByPhone().put(phone, user);
        }
        return Backend.reply("0", "绑定成功", null);
    }

    /** POST /api/feihua/v1/user/phoneInfo (uid, info): keeps the device's phone info reported for the user */
    MockResponse phoneInfo(RecordedRequest request, Map<String, String> params) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        if (Backend.isEmpty(params.get("info"))) {
            return Backend.reply("P0001", "缺少设备信息", null);
        }
        phoneInfos.put(user.get("userId").getAsString(), params.get("info"));
        return Backend.reply("0", "ok", null);
    }

    /** GET /api/feihua/v1/user/info (uid, utoken): the signed-in user's account */
    MockResponse userInfo(RecordedRequest request) {
        JsonObject user = backend.sessionUser(request);
        if (user == null) {
            return Backend.noSession();
        }
        synchronized (login) {
            return Backend.reply("0", "ok", user.deepCopy());
        }
    }

    /** The code last sent to [phone] and not yet used, as its phone shows it; null when none */
    public String lastCode(String phone) {
        return inbox.get(phone);
    }

    /** The phone info that user [userId] reported, or null */
    public String phoneInfoOf(String userId) {
        return phoneInfos.get(userId);
    }

}
