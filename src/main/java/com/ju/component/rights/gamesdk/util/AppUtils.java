package com.ju.component.rights.gamesdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.ju.callback.DataCallback;
import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.rights.gamesdk.entity.PayParamsInfo;
import com.ju.component.rights.gamesdk.entity.SdkSceneResponse;
import com.ju.component.util.ThreadPoolManager;
import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.gslb.config.Response;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The game SDK's shared state (set by RightsManager, read by its screens and PayApi) and helpers.
 */
public final class AppUtils {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static String appKey;
    public static String appSecret;
    public static String appId;
    public static String productCode;
    public static String channel;
    /** The secret of the pay-permission key, md5(package + secret); the vendor's is not known here */
    public static String secret = "YOUR_PAY_SECRET";
    /** 200: anti-addiction mode */
    public static int initType;
    /** Set once the pay server grants this package the pay permission */
    public static boolean permissionGranted;
    /** "1" or "2": the account needs the real-name check */
    public static String certStatus;
    public static String realNameType;
    /** The anti-addiction settings from the server (scene TV_GAME_PREVENT_COMMON) */
    public static SdkSceneResponse.Common preventCommon;
    /** The business id of the real-name check */
    public static String bizId;
    /** What is being paid for on the pay page */
    public static PayParamsInfo payInfo;

    public static boolean isLoggedIn() {
        return AccountInfoManager.getInstance().isLoggedIn();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceExt() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo(getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo(getPackageName());
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** Whether another app (the vendor's account or payment app) is installed */
    public static boolean hasPackage(String packageName) {
        return packageInfo(packageName) != null;
    }

    private static PackageInfo packageInfo(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Sends the user to the app store's page of a missing app */
    public static void downloadApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Logger.info("no app store for ", packageName);
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The params with the app's key and their sign: md5 of the sorted params and the app secret */
    public static HashMap<String, String> signParams(HashMap<String, String> params) {
        params.put("appKey", appKey);
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        params.remove("sign");
        params.put("sign", md5(com.ju.component.rights.gamesdk.api.PayApi.buildQueryString(params) + appSecret));
        return params;
    }

    /** The pay params of the QR pay page, as the pay server names them */
    public static HashMap<String, String> toParamMap(PayParamsInfo info) {
        if (info == null) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("productName", info.goodsName);
        params.put("body", info.goodsDesc);
        params.put("totalFee", info.goodsPrice);
        params.put("thirdAppCallBack", info.notifyUrl);
        params.put("outTradeNo", info.tradeNum);
        params.put("productCode", productCode);
        params.put("flowType", String.valueOf(info.flowType));
        return params;
    }

    /** The signed params as one JSON text, under "Json" */
    public static Map<String, String> buildJsonParams(HashMap<String, String> params) {
        Map<String, String> result = new HashMap<>();
        result.put("Json", new Gson().toJson(signParams(params)));
        return result;
    }

    /** Loads the picture at url (the account's avatar) on a background thread */
    public static void loadImage(final DataCallback<Bitmap> callback, final String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream stream = null;
                try {
                    Response response = AnalyticsAgent.getInstance().newRequest().setUrl(url).execute();
                    stream = response.getBody().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap != null) {
                        callback.onResult(bitmap);
                        return;
                    }
                } catch (Exception e) {
                    Logger.info("image load failed ", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                callback.notifyError(1001, "image load failed");
            }
        });
    }

    public static Bitmap loadBitmap(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("no picture at " + path);
        }
        return bitmap;
    }

    /** The play-time reminder was closed: the time is up, the game must end */
    public static void onReminderClosed() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.hisense.hitvgame.sdk.exitApp"));
    }
}
