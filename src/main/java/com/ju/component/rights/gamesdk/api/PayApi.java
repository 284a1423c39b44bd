/*
 * Singleton that wraps the blocking and background HTTP calls for payment permission, entrust and
 * order status, polling policy, scene parameters, real-name info, remaining time, rich text and
 * short URLs. Most requests start from buildCommonParams, which holds device, account and app
 * fields plus a millisecond timestamp. They are signed either by signParams, which adds a "sign"
 * computed over the sorted query string, or by RequestSigner.sign into an X-sign header, then run
 * through the AnalyticsAgent request builder and parsed with org.json or Gson. Request failures
 * are printed and swallowed, so callers get null or partly filled objects instead of exceptions.
 * queryPollPolicy and initGameParams run on ThreadPoolManager and report through Prefs, AppUtils
 * static fields or a DataCallback, rather than through a return value.
 */
package com.ju.component.rights.gamesdk.api;

import android.text.TextUtils;

import com.device.info.net.util.DeviceInfoUtils;
import com.google.gson.Gson;
import com.ju.callback.DataCallback;
import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.util.ThreadPoolManager;
import com.ju.component.rights.gamesdk.util.AppUtils;
import com.ju.component.rights.gamesdk.util.Logger;
import com.ju.component.rights.gamesdk.util.Prefs;
import com.ju.component.rights.gamesdk.util.ResultParser;
import com.ju.component.rights.gamesdk.entity.EntrustResponse;
import com.ju.component.rights.gamesdk.entity.PayParamsInfo;
import com.ju.component.rights.gamesdk.entity.PayStatusBean;
import com.ju.component.rights.gamesdk.entity.PayStatusResponse;
import com.ju.component.rights.gamesdk.entity.PermissionCheckResult;
import com.ju.component.rights.gamesdk.entity.PollPolicyResponse;
import com.ju.component.rights.gamesdk.entity.RealInfo;
import com.ju.component.rights.gamesdk.entity.RestTimeInfo;
import com.ju.component.rights.gamesdk.entity.RichTextInfo;
import com.ju.component.rights.gamesdk.entity.SdkSceneResponse;
import com.ju.component.rights.gamesdk.entity.UserEntrusts;
import com.ju.component.rights.gamesdk.entity.UserEntrustsBean;
import com.ju.component.rights.gamesdk.entity.UsrEntrust;
import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.sign.RequestSigner;
import com.ju.lib.sign.ResponseParser;
import com.ju.lib.sign.SignatureChecker;
import com.ju.lib.http.request.SimpleRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供的支付相关的接口
 */
public class PayApi {
    
    private PayApi() {
    }

    public static PayApi getInstance() {
        return instance;
    }
    /**
     * Created when the class initializes, which happens before any static method runs, so
     * getInstance never returns null.
     */
    private static PayApi instance = new PayApi();

    /**
     * 权限检查接口
     */
    public PermissionCheckResult queryPermission() {
        HashMap<String, String> params = new HashMap<>();
        // This md5key is a hash of the package name joined with AppUtils.secret; signParams
        // removes it from the map and uses it as the key appended to the query string, instead of
        // RequestSigner's key.
        String md5Key = AppUtils.md5(AppUtils.getPackageName() + AppUtils.secret);
        params.put("md5key", md5Key);
        params.put("packageName", AppUtils.getPackageName());

        Response response;
        String result = "";
        try {
            response = AnalyticsAgent.getInstance().newRequest()
                    .setUrl("https://api-pay.service.example/pay/pay_permission_check")
                    .addParams(signParams(params))
                    .addHeaders(new ResponseParser())
                    .execute();
            // A non-2xx response or an HttpException leaves result as "", and that empty string is
            // what ResultParser receives.
            if (response.isSuccessful()) {
                result = response.getBody().string();
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        PermissionCheckResult permissionCheckResult = ResultParser.parsePermission(result);
        Logger.debug("PermissionCheckResult is ", permissionCheckResult);
        return permissionCheckResult;
    }

    /**
     * 查询用户签约信息
     */
    public EntrustResponse queryEntrust(PayParamsInfo payParamsInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("productNo", payParamsInfo.productNo);
        params.put("accessToken", AccountInfoManager.getInstance().getToken());
        params.put("packageName", AppUtils.getPackageName());
        params.put("productCode", AppUtils.productCode);
        params.put("relationFlag", payParamsInfo.relationFlag);
        params.put("sourceType", "1");
        params.put("format", "1");
        params.put("version", "SmartTV4.0: 1.0");
        // Seconds here, while buildCommonParams puts milliseconds.
        params.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature covers this map as it is and travels in the X-Sign-For header; the map
        // itself goes out as plain parameters without a "sign" entry.
        String sign = RequestSigner.sign(params);
        EntrustResponse entrustResponse = new EntrustResponse();
        SimpleRequestBuilder simpleRequestBuilder = AnalyticsAgent.getInstance().newRequest()
                .setUrl("https://api-pay.service.example/entrustpay/query_entrustpay_info")
                .addParams(params)
                .addHeader("X-Sign-For", sign);
        simpleRequestBuilder.addHeader("H-T", params.get("accessToken"));
        try {
            Response response = simpleRequestBuilder.execute();
            // The body is read before the status check. A missing "response", "userEntrusts" or
            // "usrEntrust" makes the chain below throw, and the catch leaves
            // entrustResponse.response unset.
            String body = response.getBody().string();
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject response1 = jsonObject.optJSONObject("response");
                UserEntrustsBean userEntrustsBean = new UserEntrustsBean();
                userEntrustsBean.resultCode = response1.optInt("resultCode");
                JSONObject userEntrusts = response1.optJSONObject("userEntrusts");
                List<UsrEntrust> usrEntrusts = new ArrayList<>();
                JSONArray usrEntrust = userEntrusts.optJSONArray("usrEntrust");
                int length = usrEntrust.length();
                // Each array element becomes one UsrEntrust; optInt and optString give 0 and ""
                // for absent fields.
                for (int i = 0; i < length; i++) {
                    JSONObject jSONObject = usrEntrust.getJSONObject(i);
                    UsrEntrust entrust = new UsrEntrust();
                    entrust.setPayPlatform(jSONObject.optInt("payPlatform"));
                    entrust.setStatus(jSONObject.optInt("status"));
                    entrust.setOutParentTradeNo(jSONObject.optString("outParentTradeNo"));
                    usrEntrusts.add(entrust);
                }
                UserEntrusts userEntrusts1 = new UserEntrusts();
                userEntrusts1.usrEntrust = usrEntrusts;
                userEntrustsBean.userEntrusts = userEntrusts1;
                entrustResponse.response = userEntrustsBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("EntrustResponse is ", entrustResponse);
        return entrustResponse;
    }

    /**
     * 修改订单的支付状态
     */
    public PayStatusBean setPayStatus(String outParentTradeNo) {
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("outTradeNo", outParentTradeNo);
        stringMap.put("orderStatusNeed2Change", "1");
        Response response;
        PayStatusBean payStatusBean = new PayStatusBean();
        try {
            // The header signature is taken over the two-entry map before signParams adds the
            // common fields and "sign" to that same map, because signParams mutates its argument.
            String sign = RequestSigner.sign(stringMap);
            response = AnalyticsAgent.getInstance().post()
                    .setBody(Request.form(signParams(stringMap)))
                    .addHeader("X-Sign-For", sign)
                    .setUrl("https://api-pay.service.example/payorder/query/setPayStatus")
                    .addHeaders(SignatureChecker.createDefault())
                    .execute();
            if (response.isSuccessful()) {
                String result = response.getBody().string();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonResponse = jsonObject.optJSONObject("response");
                payStatusBean.resultCode = jsonResponse.optInt("resultCode");
                payStatusBean.orderStatus = jsonResponse.optInt("orderStatus");
                payStatusBean.tradeStatusDesc = jsonResponse.optString("tradeStatusDesc");
                // getString throws JSONException when errorCode or errordesc is absent; the catch
                // then returns the bean with the fields already set.
                payStatusBean.errorCode = jsonResponse.getString("errorCode");
                payStatusBean.errordesc = jsonResponse.getString("errordesc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("PayStatusBean is ", payStatusBean);
        return payStatusBean;
    }

    /**
     * 支付状态查询
     */
    public PayStatusBean queryAutoTradeStatus(String signOutTradeNo, String outTradeNo) {
        // The first argument goes out as outTradeNo and the second as subTradeNo, both on top of
        // the common parameters.
        HashMap<String, String> stringStringHashMap = buildCommonParams();
        stringStringHashMap.put("outTradeNo", signOutTradeNo);
        stringStringHashMap.put("subTradeNo", outTradeNo);
        String result = sendSignedRequest(stringStringHashMap,
                "https://api-pay.service.example/payorder/query/queryEntrustPaid");
        PayStatusResponse payStatusResponse = null;
        // An empty result from a failed request yields null. Gson syntax errors are not caught
        // here, so malformed JSON propagates to the caller.
        if (!TextUtils.isEmpty(result)) {
            payStatusResponse = new Gson().fromJson(result, PayStatusResponse.class);
        }
        PayStatusBean payStatusBean = null;
        if (payStatusResponse != null) {
            payStatusBean = payStatusResponse.response;
        }
        Logger.debug("autoTradeStatusQuery PayStatusBean is ", payStatusBean);
        return payStatusBean;
    }

    public PayStatusBean queryTradeStatus(String outParentTradeNo) {
        HashMap<String, String> stringStringHashMap = buildCommonParams();
        stringStringHashMap.put("outTradeNo", outParentTradeNo);
        String result = sendSignedRequest(stringStringHashMap,
                "https://api-pay.service.example/payorder/query/queryPayStatus");
        PayStatusResponse payStatusResponse = null;
        if (!TextUtils.isEmpty(result)) {
            payStatusResponse = new Gson().fromJson(result, PayStatusResponse.class);
        }
        PayStatusBean payStatusBean = null;
        if (payStatusResponse != null) {
            payStatusBean = payStatusResponse.response;
        }
        Logger.debug("tradeStatusQuery PayStatusBean is ", payStatusBean);
        return payStatusBean;
    }

    /**
     * Shared by both status queries: signs through signParams, adds SignatureChecker's default
     * headers, and returns the body on success or "" otherwise, with any exception printed.
     */
    private String sendSignedRequest(HashMap<String, String> hashMap, String url) {
        Response response;
        String result = "";
        try {
            response = AnalyticsAgent.getInstance().newRequest()
                    .setUrl(url)
                    .addParams(signParams(hashMap))
                    .addHeaders(SignatureChecker.createDefault())
                    .execute();
            if (response.isSuccessful()) {
                result = response.getBody().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the thread pool and returns immediately; the fetched polling parameters land only in
     * Prefs under "interval", "delay" and "maxTimes".
     */
    public void queryPollPolicy() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                String result = "";
                HashMap<String, String> params = buildCommonParams();
                try {
                    response = AnalyticsAgent.getInstance().newRequest()
                            .setUrl("https://api-pay.service.example/payorder/query/getPollPolicy")
                            .addParams(params)
                            .addHeaders(SignatureChecker.createDefault())
                            .setHeader("X-sign_For", RequestSigner.sign(params))
                            .execute();
                    if (response.isSuccessful()) {
                        result = response.getBody().string();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                Logger.debug("pollPolicyQuery is ", result);
                if (!TextUtils.isEmpty(result)) {
                    PollPolicyResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(result, PollPolicyResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response1 != null && response1.response != null) {
                        int delay = response1.response.getDelay();
                        int interval = response1.response.getInterval();
                        int maxTimes = response1.response.getMaxTimes();
                        // A non-positive delay skips all three writes, so the stored interval and
                        // maxTimes keep their earlier values; for example, delay 0 with interval 5
                        // leaves the old interval in Prefs.
                        if (delay >0) {
                            Prefs.putInt("interval", interval);
                            Prefs.putInt("delay", delay);
                            Prefs.putInt("maxTimes", maxTimes);
                        }
                    }
                }
            }
        });
    }

    /**
     * 用于生成参数拼接字符串.
     */
    public static String buildQueryString(Map<String, String> params) {
        // Sorts keys lexicographically, drops null or empty values and joins the rest as key=value
        // with "&", without URL encoding; for example, {b=2, a=1} gives "a=1&b=2".
        StringBuffer buffer = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // 按参数名排序
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);// 参数名
            String value = params.get(key);// 参数值
            if (!TextUtils.isEmpty(value)) {
                buffer.append((i == 0 ? "" : "&") + key + "=" + value);
            }
        }

        return buffer.toString();
    }

    /**
     * 为当前请求的参数签名.
     */
    protected HashMap<String, String> signParams(HashMap<String, String> params) {

        // putAll overwrites any caller entry with the same name, such as accessToken or timeStamp,
        // with the common value; version and sourceType are then forced to "7.5" and "1".
        params.putAll(buildCommonParams());

        params.put("version", "7.5");
        params.put("sourceType", "1");
        String md5Key = params.get("md5key");
        // With an md5key present, it is removed before the query string is built, so it never
        // appears in the signed text or the sent parameters. The sign is md5(queryString +
        // md5key).
        if (!TextUtils.isEmpty(md5Key)) {
            params.remove("md5key");

            String SignKey = md5Key;
            params.put("sign", AppUtils.md5(buildQueryString(params) + SignKey));

        } else {
            // Without an md5key, the sorted query string is signed with RequestSigner's own key.
            params.put("sign", RequestSigner.sign(buildQueryString(params), RequestSigner.getSignKey()));

        }
        // The argument map itself is returned, now holding the common fields and "sign", so
        // callers that keep a reference see those changes.
        return params;
    }
    /**
     * 其他模块的初始参数
     */
    public void initGameParams(DataCallback<Boolean> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                String result = "";
                HashMap<String, String> params = new HashMap<>();
                // Both scene codes go out in one comma-separated value, and the loop below picks
                // each scene apart by its sceneCode.
                params.put("sceneCode", "TV_GAME_PREVENT_COMMON, tvgame_common");
                try {
                    response = AnalyticsAgent.getInstance().newRequest()
                            .setUrl("https://layout-launcher.service.example/api/v1.1.0/layoutApi/secondParams")
                            .addParams(params)
                            .addHeaders(SignatureChecker.createDefault())
                            .setHeader("X-sign_For", RequestSigner.sign(params))
                            .execute();
                    if (response.isSuccessful()) {
                        result = response.getBody().string();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                Logger.debug("initGameParams is ", result);
                if (!TextUtils.isEmpty(result)) {
                    SdkSceneResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(result, SdkSceneResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only resultCode 0 counts as success; the callback then gets true even when
                    // pageParams is null. A nonzero code or a Gson failure reports 1002, and an
                    // empty body reports 1001.
                    if (response1 != null && response1.resultCode == 0 ) {
                        SdkSceneResponse.PageParams[] pageParams = response1.pageParams;
                        if (pageParams != null) {
                            for (SdkSceneResponse.PageParams pageParam : pageParams) {
                                if (pageParam != null) {
                                    if ("TV_GAME_PREVENT_COMMON".equals(pageParam.sceneCode)) {
                                        AppUtils.preventCommon = pageParam.common;
                                    } else if ("tvgame_common".equals(pageParam.sceneCode)) {
                                        // realNameType is replaced only by a non-empty value, so a
                                        // blank server value keeps whatever was set before.
                                        if (pageParam.realNameAuth != null && !TextUtils.isEmpty(pageParam.realNameAuth.realNameType)) {
                                            AppUtils.realNameType = pageParam.realNameAuth.realNameType;
                                        }
                                    }
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.notifyError(1002, "data is error");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.notifyError(1001, "network error");
                    }
                }
            }
        });
    }

    public RealInfo.RealBean queryRealInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("accessToken", AccountInfoManager.getInstance().getToken());
        Response response;
        String result = "";
        try {
            response = AnalyticsAgent.getInstance().newRequest()
                    .setUrl("https://api-vipgw-launcher.service.example/vip/1.0/profile/real/info")
                    .addParams(params)
                    .setHeader("X-sign_For", RequestSigner.sign(params))
                    .execute();
            if (response.isSuccessful()) {
                result = response.getBody().string();
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.debug("getRealInfo is ", result);
        RealInfo realInfo = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                realInfo = new Gson().fromJson(result, RealInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RealInfo.RealBean realBean = null;
        // Only the first entry of the real-name list is used; the method returns null when the
        // list is absent or empty, or when the request or parse failed.
        if (realInfo != null && realInfo.getRealList() != null && realInfo.getRealList().size() > 0) {
            realBean = realInfo.getRealList().get(0);
        }
        return realBean;
    }

    public RestTimeInfo.RestTimeBean.ExtInfo queryLeftTime() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sceneCode", "preventGame");
        params.put("deviceId", AppUtils.getDeviceId());
        params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        params.put("subscriberId", AccountInfoManager.getInstance().getUpdateTime());
        params.put("accessToken", AccountInfoManager.getInstance().getToken());
        Response response;
        String result = "";
        try {
            response = AnalyticsAgent.getInstance().newRequest()
                    .setUrl("https://vip-launcher.service.example/api/v1.0/vipUserApi/userStatisticInfo")
                    .addParams(params)
                    .addHeaders(SignatureChecker.createDefault())
                    .setHeader("X-sign_For", RequestSigner.sign(params))
                    .execute();
            if (response.isSuccessful()) {
                result = response.getBody().string();
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.debug("getLeftTime is ", result);
        RestTimeInfo restTimeInfo = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                restTimeInfo = new Gson().fromJson(result, RestTimeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RestTimeInfo.RestTimeBean.ExtInfo extInfo = null;
        // Takes the first data entry's ExtInfo; the method returns null for an empty list, a null
        // entry or a missing ExtInfo.
        if (restTimeInfo != null && restTimeInfo.getData() != null && restTimeInfo.getData().size() > 0) {
            RestTimeInfo.RestTimeBean restTimeBean = restTimeInfo.getData().get(0);
            if (restTimeBean != null && restTimeBean.getExtInfo() != null) {
                extInfo = restTimeBean.getExtInfo();
            }
        }
        return extInfo;
    }

    /**
     * The caller supplies the whole parameter map, and the X-sign header is computed over it
     * unchanged. The method returns null on an empty body or when Gson fails to parse it.
     */
    public RichTextInfo queryRichText(HashMap<String, String> params) {
        Response response;
        String result = "";
        try {
            response = AnalyticsAgent.getInstance().newRequest()
                    .setUrl("https://layout-launcher.service.example/api/v1.1.0/layoutApi/getRichText")
                    .addParams(params)
                    .addHeaders(SignatureChecker.createDefault())
                    .setHeader("X-sign_For", RequestSigner.sign(params))
                    .execute();
            if (response.isSuccessful()) {
                result = response.getBody().string();
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.debug("getRichText is ", result);
        if (!TextUtils.isEmpty(result)) {
            try {
                return new Gson().fromJson(result, RichTextInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Form POST of the caller's map. The result is the "data" field; optString gives "" when that
     * field is absent, so null means the request or JSON parse failed.
     */
    public String genShortUrl(HashMap<String, String> params) {
        String shortUrl = null;
        try {
            Response response = AnalyticsAgent.getInstance().post()
                    .setBody(Request.form(params))
                    .setUrl("https://portal-qrconvert.service.example/qrConvert/genShortUrl")
                    .addHeaders(SignatureChecker.createDefault())
                    .execute();
            if (response != null && response.getBody() != null) {
                String  res = response.getBody().string();
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        shortUrl = jsonObject.optString("data");
                    }
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return shortUrl;
    }

    /**
     * Same endpoint and parsing as genShortUrl, but the raw text is sent as an application/json
     * body.
     */
    public String genShortUrlFromText(String text) {
        String shortUrl = null;
        try {
            Response response = AnalyticsAgent.getInstance().post()
                    .setBody(Request.create("application/json", text))
                    .setUrl("https://portal-qrconvert.service.example/qrConvert/genShortUrl")
                    .addHeaders(SignatureChecker.createDefault())
                    .execute();
            if (response != null && response.getBody() != null) {
                String res = response.getBody().string();
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        shortUrl = jsonObject.optString("data");
                    }
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return shortUrl;
    }

    /**
     * A fresh map on every call, so each request gets its own millisecond timestamp and callers
     * may mutate the map freely.
     */
    public HashMap<String, String> buildCommonParams() {
        HashMap<String,String> commonParams = new HashMap<>();
        commonParams.put("deviceId", AppUtils.getDeviceId());
        commonParams.put("customerId", AccountInfoManager.getInstance().getCustomerId());
        commonParams.put("subscriberId", AccountInfoManager.getInstance().getUpdateTime());
        commonParams.put("accessToken", AccountInfoManager.getInstance().getToken());
        commonParams.put("mac", DeviceInfoUtils.getMacAddress(AppUtils.context));
        commonParams.put("languageId", "0");
        String appPackageName = AppUtils.getPackageName();
        commonParams.put("appPackageName", appPackageName);
        String appVersionCode = AppUtils.getAppVersionCode();
        commonParams.put("appVersionCode", appVersionCode);
        String appVersionName = AppUtils.getAppVersionName();
        commonParams.put("appVersionName", appVersionName);
        commonParams.put("license", "1015");
        commonParams.put("deviceExt", AppUtils.getDeviceExt());
        commonParams.put("appVersion", "10.102.135");
        commonParams.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        return commonParams;
    }

}
