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
    backendCall("POST", "/api/feihua/v1/login/tv/confirm", "uuid" to uuid, "phone" to phone)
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

/** A call to the stand-in backend from outside the screens (the phone app, or the test), signed as the apps sign, in the TV's session */
fun backendCall(method: String, path: String, vararg fields: Pair<String, String>): JsonObject {
    val params = mapOf(*fields)
    val url = "http://" + System.getProperty("maodou.server") + path
    val request = if (method == "GET") {
        val query = HttpUrl.parse(url)!!.newBuilder()
        params.forEach { (name, value) -> query.addQueryParameter(name, value) }
        Request.Builder().url(query.addQueryParameter("sign", SignUtils.sign(params)).build())
    } else {
        val form = FormBody.Builder()
        params.forEach { (name, value) -> form.add(name, value) }
        Request.Builder().url(url).post(form.add("sign", SignUtils.sign(params)).build())
    }
    OkHttpClient().newCall(request.header("utoken", AuthManager.instance.getToken()).build()).execute().use {
        return JsonParser.parseString(it.body()!!.string()).asJsonObject
    }
}

/** The signed-in child's profile as the stand-in backend has it now */
fun serverProfile(): JsonObject = backendCall("GET", "/api/feihua/v1/user/profile")["data"].asJsonObject
