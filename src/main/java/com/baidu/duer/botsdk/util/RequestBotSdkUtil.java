/*
 * Asks the host side to act for the bot, and fetches the user's age data. The permission, purchase
 * and real-name helpers each read the valid bot id from the BotSdk singleton, build a link URL
 * from it, and send it as a link-clicked event. Nothing is sent when the id is empty, which is
 * also the case before the SDK is initialized. requestUserAgeInfo makes a blocking HTTP GET and
 * always returns a UserAgeResult. It records success or the failure reason in status and msg and
 * reports each outcome to the analytics adapter.
 */
package com.baidu.duer.botsdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;
import com.ixtavan.ei.common.config.ServerSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * request dueros util
 */
public class RequestBotSdkUtil {

    private static final String TAG = "RequestBotSdkUtil";

    /**
     * 用户手机读取权限
     */
    public static void requestUserPhonePermission() {
        // Null when the SDK is not initialized; TextUtils.isEmpty treats null as empty, so that
        // case takes the error branch.
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG,"request read user phone and botid:"+botId);
        if(!TextUtils.isEmpty(botId)){
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            // The bot id becomes the host part of the URL, and the query names the permission
            // being requested.
            payload.url = String.format("dueros://%s/askForPermissionsConsentRequired?permission=READ::USER:PHONE",botId);
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(TAG,"request read user phone fail and botid is empty");
        }
    }

    /**
     * 请求用户年龄信息
     * @param apiAccessToken api access token
     * @param accessToken access token
     * @return 请求结果，失败时status不为0
     */
    public static UserAgeResult requestUserAgeInfo(String apiAccessToken, String accessToken) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder result = null;
        String httpResult = null;
        // Created up front so the early-return and error paths have an object to fill in; on
        // success it is replaced by the parsed response.
        UserAgeResult ageResult = new UserAgeResult();
        // Both tokens are required. If either is missing, the method returns status -1 without any
        // network call.
        if(TextUtils.isEmpty(apiAccessToken) || TextUtils.isEmpty(accessToken)){
            Log.e(TAG,"requestUserAgeInfo fail invalid apiaccesstoken or accesstoken");
            ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                    "botapp_request_user_age_info", Boolean.FALSE.toString(), "apiaccesstoken or accesstoken is empty",
                    null);
            ageResult.status = -1;
            ageResult.msg = "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken";
            return ageResult;
        }
        try {
            // The endpoint string passes through ServerSetting.apply before use. The two tokens
            // travel as request headers, not in the query.
            URL url = new URL(ServerSetting.apply("https://bot-api.example/saiya/v1/proxy/getcertdata"));
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; no read timeout is set here.
            connection.setConnectTimeout(5000);//设置连接超时时间
            connection.setRequestMethod("GET");//设置请求方式
            connection.setRequestProperty("Authorization","bearer "+apiAccessToken);
            connection.setRequestProperty("accessToken",accessToken);
            // getResponseCode sends the request and blocks until the answer arrives, so callers
            // should run this method off the main thread. On the main thread, Android throws, and
            // the catch below returns status -1.
            int responseCode = connection.getResponseCode();
            Log.d(TAG,"getResponseCode: "+responseCode);
            if(responseCode == HttpURLConnection.HTTP_OK){
                //服务器返回的数据
                InputStream in = connection.getInputStream();// 获取输入流
                reader = new BufferedReader(new InputStreamReader(in));
                result = new StringBuilder();
                String line = null;
                // readLine strips line breaks and they are not re-added, which leaves the meaning
                // of a JSON body unchanged.
                while ((line = reader.readLine()) != null){
                    result.append(line);
                }
                httpResult = result.toString();
                // Fields absent from the body keep their defaults, so a body without a status
                // field reads as 0, the success value.
                ageResult = JsonUtil.toObject(httpResult,UserAgeResult.class);
                // An unparsable body still returns a result: status -1 with the raw body as msg,
                // so the caller can see what came back.
                if(ageResult == null){
                    ageResult = new UserAgeResult();
                    ageResult.status = -1;
                    ageResult.msg = httpResult;
                }
                Log.i(TAG, "http result:" + httpResult + " userage result:" + ageResult);
                ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                        "botapp_request_user_age_info", Boolean.TRUE.toString(), null, null);
            }else {
                // Example: an answer of 401 returns status 401; any non-200 HTTP code is passed
                // through as the status.
                ageResult.status = responseCode;
                ageResult.msg = "connect to sever fail and result code:"+responseCode;
                ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                        "botapp_request_user_age_info", Boolean.FALSE.toString(),
                        "get user age info api result code:" + responseCode, null);
            }
        } catch (Exception e){
            Log.e(TAG,"encounter exception when read user age info",e);
            ageResult.status = -1;
            ageResult.msg = "encounter exception when read user age info" + e.getMessage();
            ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                    "botapp_request_user_age_info", Boolean.FALSE.toString(), e.getMessage(), httpResult);
        } finally {
            // Runs on both the success and failure paths: closing the reader also closes the
            // connection's input stream, and disconnect then releases the connection.
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG,"reader is null when release reader",e);
                }
            }
            if(connection != null){
                connection.disconnect();//断开连接
            }
        }

        return ageResult;
    }

    /**
     * 用户产品购买
     */
    public static void requestBuyProduct(String sellerOrderId, String productId) {
        // Both ids are required; if either is empty, the call ends with only a log.
        if(TextUtils.isEmpty(sellerOrderId) || TextUtils.isEmpty(productId)){
            Log.e(TAG,"buy product fail invalid sellerorderid or productid");
            return;
        }
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG,"request buy product and botid:"+botId);
        if(!TextUtils.isEmpty(botId)){
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            // Example: bot b1, order o1 and product p1 give a pay path with action=buy, from and
            // source set to apkbuy, then sellerOrderId=o1 and productId=p1.
            payload.url = String.format("dueros://%s/pay?action=buy&from=apkbuy&source=apkbuy" +
                    "&sellerOrderId=%s&productId=%s",botId, sellerOrderId, productId);
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(TAG,"request buy product fail and botid is empty");
        }
    }

    /**
     * 引导用户实名认证
     */
    public static void requestCertificationRealName() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG,"request buy product and botid:"+botId);
        // Follows the same pattern as the other link helpers, using a certification path with
        // action=realName.
        if(!TextUtils.isEmpty(botId)){
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            payload.url = String.format("dueros://%s/certification?action=realName",botId);
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        }else {
            Log.e(TAG,"request certification real name fail and botid is empty");
        }
    }

    /**
     * 生成随机UUID
     * @return 随机UUID字符串
     */
    public static String generateRequestId(){
        // Returns a fresh random version-4 UUID on each call, in its standard 36-character form.
        return UUID.randomUUID().toString();
    }
}
