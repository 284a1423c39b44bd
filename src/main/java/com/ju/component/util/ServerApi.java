/*
 * Each call builds its params, joins HOST and a path, and goes through the shared get helper. That
 * helper returns the body text only for a successful response, and null for a failed status or any
 * exception.
 */
package com.ju.component.util;

import android.content.Context;

import com.ju.component.account.manager.AccountInfoManager;
import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.gslb.config.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * The vendor account server: the signed-in customer's details, and the account pages' texts and
 * settings. Each answer is its JSON text, or null when the call failed.
 */
public final class ServerApi {
    private static final ServerApi instance = new ServerApi();
    private static final String HOST = "https://api-account.service.example";

    public static ServerApi getInstance() {
        return instance;
    }

    public String getCustomerInfo(Context context, Map<String, String> params) {
        // Adds the signed-in account's token to the caller's own map, which is changed in place.
        params.put("accessToken", AccountInfoManager.getInstance().getToken());
        return get("/account/customer/info", params);
    }

    public String getRichText(Context context, String sceneCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sceneCode", sceneCode);
        return get("/layoutApi/getRichText", params);
    }

    public String getSecondParams(Context context, String sceneCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sceneCode", sceneCode);
        return get("/layoutApi/secondParams", params);
    }

    private String get(String path, Map<String, String> params) {
        try {
            Response response = AnalyticsAgent.getInstance().newRequest().setUrl(HOST + path).addParams(params).execute();
            // A non-success status gives null just as a thrown error does, so callers cannot tell
            // the two apart.
            return response.isSuccessful() ? response.getBody().string() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
