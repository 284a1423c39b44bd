/*
 * Stand-in for the TV store pay SDK's HTTP helper (not served anywhere): a form POST through
 * OkHttp, the host pointed by the maodou.server setting; "error" when the call fails.
 */
package com.pay.ui.common;

import com.ixtavan.ei.common.config.ServerSetting;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static String post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Request request = new Request.Builder().url(ServerSetting.apply(url)).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : "error";
        } catch (Exception e) {
            return "error";
        }
    }
}
