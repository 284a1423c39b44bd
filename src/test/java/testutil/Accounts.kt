package testutil

import com.baijiahulian.maodou.data.repo.LoginRepo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixtavan.ei.common.http.SignUtils
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Signs the TV in as the user of [phone] on the stand-in backend, as the QR sign-in does: the TV
 * asks for a code and after its state through the app's LoginRepo, the phone app confirms it, and
 * the session and account are kept as TVLoginActivity keeps them.
 */
fun signIn(phone: String): UserInfo {
    val repo = LoginRepo.getInstance()
    val uuid = repo.requestLoginQRInfo()!!.blockingFirst().uuid
    backendPost("/api/feihua/v1/login/tv/confirm", "uuid" to uuid, "phone" to phone)
    val state = repo.reqeustTVLoginState(uuid)!!.blockingFirst()
    AuthManager.instance.setToken(state.token)
    AuthManager.instance.setUserInfo(state.userInfo)
    return state.userInfo!!
}

/** Signs the account out of AuthManager again, which outlives a test's application */
fun signOut() {
    AuthManager.instance.setToken("")
    AuthManager.instance.setUserInfo(null)
}

/** A form POST to the stand-in backend from outside the TV (the phone app), signed as the apps sign */
fun backendPost(path: String, vararg fields: Pair<String, String>): JsonObject {
    val form = FormBody.Builder()
    fields.forEach { (name, value) -> form.add(name, value) }
    val url = "http://" + System.getProperty("maodou.server") + path
    return call(Request.Builder().url(url).post(form.add("sign", SignUtils.sign(mapOf(*fields))).build()))
}

/** A GET to the stand-in backend in the session [token], signed as the apps sign */
fun backendGet(path: String, token: String): JsonObject {
    val url = HttpUrl.parse("http://" + System.getProperty("maodou.server") + path)!!.newBuilder()
            .addQueryParameter("sign", SignUtils.sign(mapOf()))
    return call(Request.Builder().url(url.build()).header("utoken", token))
}

private fun call(request: Request.Builder): JsonObject {
    OkHttpClient().newCall(request.build()).execute().use {
        return JsonParser.parseString(it.body()!!.string()).asJsonObject
    }
}

/** The signed-in child's profile as the stand-in backend has it now */
fun serverProfile(): JsonObject =
        backendGet("/api/feihua/v1/user/profile", AuthManager.instance.getToken())["data"].asJsonObject
