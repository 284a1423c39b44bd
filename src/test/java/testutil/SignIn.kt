package testutil

import com.google.gson.Gson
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
 * Signs the TV in as the user of [phone] on the stand-in backend, as the phone app's scan and confirm
 * do, and keeps the session and the account as the sign-in screen does.
 */
fun signIn(phone: String) {
    val uuid = backendCall("GET", "/api/feihua/v1/login/tv/qrcode")["data"].asJsonObject["uuid"].asString
    backendCall("POST", "/api/feihua/v1/login/tv/confirm", "uuid" to uuid, "phone" to phone)
    val state = backendCall("GET", "/api/feihua/v1/login/tv/state", "uuid" to uuid)["data"].asJsonObject
    AuthManager.instance.setToken(state["token"].asString)
    AuthManager.instance.setUserInfo(Gson().fromJson(state["userInfo"], UserInfo::class.java))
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
