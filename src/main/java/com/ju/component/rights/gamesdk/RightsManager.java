/*
 * Gates a game's account, payment and real-name features behind a pay-permission check, a login
 * check and an optional anti-addiction mode (initType 200). init keeps the application context,
 * registers two listeners with AccountInfoManager and initializes it; those listeners fan events
 * out to every registered ActivityController, posting on the controller's Handler when it has one.
 * checkPayPermission must succeed first, because it sets the static AppUtils.permissionGranted
 * flag that most feature methods check before doing anything. Network work runs on
 * ThreadPoolManager workers and answers through DataCallback, while screens start on the caller's
 * thread or the main thread. Shared state (keys, mode, certification status, pay parameters) lives
 * in static AppUtils fields.
 */
package com.ju.component.rights.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.callback.DataCallback;
import com.ju.component.listener.callback.ItemCallback;
import com.ju.component.listener.callback.ItemListener;
import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.account.model.AccountCustomerInfo;
import com.ju.component.account.model.AccountSecretEntity;
import com.ju.component.util.ThreadPoolManager;
import com.ju.component.rights.gamesdk.activity.RealNameActivity;
import com.ju.component.rights.gamesdk.activity.SDKActivity;
import com.ju.component.rights.gamesdk.api.PayApi;
import com.ju.component.rights.gamesdk.callback.ActivityController;
import com.ju.component.rights.gamesdk.callback.StatusCallback;
import com.ju.component.rights.gamesdk.entity.EntrustResponse;
import com.ju.component.rights.gamesdk.entity.PayParamsInfo;
import com.ju.component.rights.gamesdk.entity.PayStatusBean;
import com.ju.component.rights.gamesdk.entity.PermissionCheckResult;
import com.ju.component.rights.gamesdk.entity.RealInfo;
import com.ju.component.rights.gamesdk.entity.UserEntrusts;
import com.ju.component.rights.gamesdk.entity.UsrEntrust;
import com.ju.component.rights.gamesdk.service.AntiAddService;
import com.ju.component.rights.gamesdk.service.PayPoller;
import com.ju.component.rights.gamesdk.util.AppUtils;
import com.ju.component.rights.gamesdk.util.Logger;
import com.ju.lib.network.http.client.AnalyticsAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 防沉迷模式 type: 200
 */
public class RightsManager {

    /**
     * Created eagerly and returned by getInstance, so every caller shares the same listener list,
     * poller and inited flag.
     */
    private static RightsManager instance = new RightsManager();

    /**
     * Set before the context and account-app checks in init. An init that returned early for a
     * null context or a missing account app still blocks later init calls until release clears the
     * flag.
     */
    private boolean inited;

    /**
     * Copy-on-write, so the notify loops iterate over a snapshot and cannot hit
     * ConcurrentModificationException while controllers register or unregister on other threads.
     */
    private static final List<ActivityController> listeners = new CopyOnWriteArrayList<>();

    /**
     * Created lazily by the first startQueryPayResult and reused afterwards. Because each start
     * stops it first, only one order is polled at a time.
     */
    private PayPoller queryService;
    /**
     * Bound to the main looper so checkCertification can start an activity or a service after its
     * worker-thread lookup finishes.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Account-detail listener. Each onEvent makes every controller dismiss through onDismiss,
     * whatever the customer info holds; onEventAt is ignored.
     */
    private ItemCallback detailInfoListener = new ItemCallback() {
        @Override
        public void onEvent(AccountCustomerInfo customerInfo) {
            notifyDetailInfoReady();
        }

        @Override
        public void onEventAt(AccountSecretEntity entity, int updateSecretType) {

        }
    };

    /**
     * Login-status listener. Type 1 goes through checkLimitParams, which may load game limits
     * before controllers hear about login. Type 2 resets the certification status to "1" and
     * clears preventCommon without notifying anyone. Every other type notifies controllers at
     * once.
     */
    private ItemListener loginStateListener = new ItemListener() {
        @Override
        public void onItemChanged(AccountSecretEntity entity, int updateSecretType) {
            if (updateSecretType == 1) {
                checkLimitParams();
            } else if (updateSecretType == 2) {
                AppUtils.certStatus = "1";
                AppUtils.preventCommon = null;
            } else {
                notifyTokenReady();
            }
        }
    };

    public static RightsManager getInstance() {
        return instance;
    }

    /**
     * Synchronized with unregisterListener so the contains-then-add pair is atomic. Null and
     * duplicate controllers are ignored, so each controller receives a single callback per event.
     */
    public synchronized void registerListener(ActivityController activity) {
        Logger.info("register size is ", listeners.size());
        if (activity != null && !listeners.contains(activity)) {
            listeners.add(activity);
        }
    }

    /**
     * A controller that was never registered, or null, leaves the list unchanged. The logged size
     * is the size before removal.
     */
    public synchronized void unregisterListener(ActivityController activity) {
        Logger.info("unregister size is ", listeners.size());
        if (activity != null && listeners.contains(activity)) {
            listeners.remove(activity);
        }
    }

    /**
     * Reports login state to every controller. For posted callbacks, isLoggedIn is evaluated when
     * the Runnable runs on that controller's thread, not when the loop runs. An exception thrown
     * by a direct callback ends the loop, so the remaining controllers miss the event; it is only
     * logged.
     */
    private void notifyTokenReady() {
        try {
            Logger.info("notifyTokenReadyCallback, listenerList size : ", listeners.size());
            for (final ActivityController listener : listeners) {
                if (listener != null) {
                    if (listener.getHandler() != null) {
                        listener.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCheckDone(AppUtils.isLoggedIn());
                            }
                        });
                    } else {
                        listener.onCheckDone(AppUtils.isLoggedIn());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "notifyTokenInfoReadyCallback has exception e:");
        }

    }

    /**
     * Same fan-out pattern as notifyTokenReady, but it calls onDismiss. As there, an exception
     * thrown by a direct call stops delivery to the controllers that follow.
     */
    private void notifyDetailInfoReady() {
        try {
            Logger.info("notifyDetailInfoReadyCallback, listenerList size : ", listeners.size());
            for (final ActivityController listener : listeners) {
                if (listener != null) {
                    if (listener.getHandler() != null) {
                        listener.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDismiss();
                            }
                        });
                    } else {
                        listener.onDismiss();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "notifyDetailInfoReadyCallback has exception e:");
        }
    }

    /**
     * Public so that code outside this class can broadcast a pay result. The int is passed to each
     * controller's onResult unchanged, either posted to its Handler or called directly.
     */
    public void notifyPayResult(final int result) {
        try {
            Logger.info("notifyPayResultCallback, listenerList size : ", listeners.size());
            for (final ActivityController listener : listeners) {
                if (listener != null) {
                    if (listener.getHandler() != null) {
                        listener.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(result);
                            }
                        });
                    } else {
                        listener.onResult(result);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "notifyPayResultCallback has exception e:");
        }
    }

    /**
     * 签约需要的参数
     * @param appKey  签约的appKey
     * @param appSecret  签约的AppSecret
     * @param appId  游戏的APPID
     * @param productCode  自动续费需要的productCode
     */
    public void setAppInfo(String appKey, String appSecret, String appId, String productCode) {
        // The values are stored statically in AppUtils. init hands appKey and appSecret to
        // AccountInfoManager.setAppCredentials, so call this first; a later call changes only what
        // toLoginPage puts into its intent.
        Logger.info("setAppInfo appKey ", appKey);
        AppUtils.appKey = appKey;
        AppUtils.appSecret = appSecret;
        AppUtils.appId = appId;
        AppUtils.productCode = productCode;
    }

    /**
     * sdk初始化
     * @param context
     * @param type  200：防沉迷
     */
    public void init(Context context, int type) {
        Logger.info("init hasInit is ", inited, " type is ", type);
        // The first call wins. A second call returns here, even when the first one aborted on a
        // null context or a missing account app.
        if (!inited) {
            inited = true;
        } else {
            return;
        }

        if (context == null) {
            Logger.info("init context is null");
            return;
        }
        // Only the application context is kept, so no Activity is held by the static field.
        AppUtils.context = context.getApplicationContext();

        // Without the account app, init stops before it sets initType or registers listeners, so
        // controllers never receive login or detail events.
        if (!AppUtils.hasPackage("com.hisense.hitv.hicloud.account")) {
            Logger.info("init account apk is null");
            return;
        }

        AppUtils.initType = type;

        // The HTTP client uses 10 000 ms connect and read timeouts and a "dns" directory under the
        // app cache dir. It is skipped when no context is stored.
        initHttpClient();

        // Both listeners are added before AccountInfoManager.init runs, so they are in place for
        // anything init reports.
        AccountInfoManager.getInstance().addAccountChangeListener(detailInfoListener);
        AccountInfoManager.getInstance().addLoginStatusListener(loginStateListener);

        AccountInfoManager.getInstance().setAppCredentials(AppUtils.appKey, AppUtils.appSecret);
        AccountInfoManager.getInstance().init(AppUtils.context);
    }

    /**
     * 查询签约游戏的支付权限
     * 调用其他功能必须先调这个方法
     * @param callback  回调实现查询到权限
     */
    public void checkPayPermission(final DataCallback callback) {
        // The grant is cached in AppUtils. Once set, later calls answer true synchronously on the
        // caller's thread with no network call. A failed check leaves the flag false, so the next
        // call queries again. Worker-thread answers arrive off the main thread.
        if (!AppUtils.permissionGranted) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PermissionCheckResult result = PayApi.getInstance().queryPermission();
                    // Permission counts as granted only when a result came back and it carries no
                    // errorInfo. Otherwise the callback gets error 1001 and the flag stays false.
                    if (result != null && result.getErrorInfo() == null) {
                        AppUtils.permissionGranted = true;
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.notifyError(1001, "payPermission check error");
                        }
                    }
                    // The poll policy is fetched after the callback, on the same worker, whether
                    // or not permission was granted. Calls that hit the cached grant skip it.
                    PayApi.getInstance().queryPollPolicy();
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * In anti-addiction mode, game limit parameters are loaded before controllers learn the login
     * state. Success, failure and the error path all end in notifyTokenReady, so the load only
     * delays the notification. Other modes notify immediately.
     */
    private void checkLimitParams() {
        if (AppUtils.initType == 200) {
            PayApi.getInstance().initGameParams(new DataCallback() {
                @Override
                public void onResult(Object data) {
                    // data is cast to Boolean; the flag is then ignored by onLimitResult.
                    onLimitResult((Boolean) data);
                }

                public void onLimitResult(Boolean isSuccess) {
                    notifyTokenReady();
                }

                @Override
                public void notifyError(int code, String msg) {
                    Logger.info("initLimitParams error ", msg);
                    notifyTokenReady();
                }
            });
        } else {
            notifyTokenReady();
        }
    }

    private void initHttpClient() {
        if (AppUtils.context != null) {
            // The false flag and device id are passed to the builder's build call together with
            // the DNS cache file.
            AnalyticsAgent.init(AnalyticsAgent.builder().setConnectTimeout(10000L).setReadTimeout(10000L)
                    .build(false, AppUtils.getDeviceId(), new File(AppUtils.context.getCacheDir(), "dns")));
        }
    }

    /**
     * 获取登录账号的信息
     * @param callback
     */
    public void getUserInfo(final DataCallback callback) {
        // Rejected with code 1000 until checkPayPermission has granted access; nothing runs on a
        // worker.
        if (!AppUtils.permissionGranted) {
            if (callback != null)
                callback.notifyError(1000, "permission error");
            return;
        }
        // Values are read from AccountInfoManager on a worker, and the callback runs there too.
        // The Bundle keys map to these getters: Name holds getSubscriberId and SubscriberId holds
        // getUpdateTime. Nothing is sent when the callback is null.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Bundle result = new Bundle();
                    result.putString("Token", AccountInfoManager.getInstance().getToken());
                    result.putString("Name", AccountInfoManager.getInstance().getSubscriberId());
                    result.putString("CustomerId", AccountInfoManager.getInstance().getCustomerId());
                    result.putString("SubscriberId", AccountInfoManager.getInstance().getUpdateTime());
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * 检查实名认证
     * @param callback
     */
    public void checkCertification(final DataCallback callback) {
        // Permission and login are checked on the caller's thread, both failing with 1001. The
        // certification lookup then runs on a worker.
        if (!AppUtils.permissionGranted) {
            Logger.info("checkCertification no permission");
            if (callback != null)
                callback.notifyError(1001, "no permission");
            return;
        }

        if (!AppUtils.isLoggedIn()) {
            if (callback != null)
                callback.notifyError(1001, "no login");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only certification status "1" or "2" continues. For any other status the task
                // ends without calling the callback.
                if ("1".equals(AppUtils.certStatus) || "2".equals(AppUtils.certStatus)) {
                    String certNo = "";
                    int age = 0;

                    // certNo stays empty and age stays 0 unless the lookup returns a bean with a
                    // non-empty certificate number; age is used only when certNo was found.
                    RealInfo.RealBean bean = PayApi.getInstance().queryRealInfo();
                    if (bean != null && !TextUtils.isEmpty(bean.getCertNo())) {
                        certNo = bean.getCertNo();
                        age = bean.getAge();
                    }

                    // With no certificate number the callback gets error 1 and the real-name
                    // screen opens. NEW_TASK is required because the start uses the application
                    // context rather than an Activity.
                    if (TextUtils.isEmpty(certNo)) {
                        if (callback != null) {
                            callback.notifyError(1, "no certNo");
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(AppUtils.context, RealNameActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppUtils.context.startActivity(intent);
                            }
                        });
                    } else if (age < 18 && AppUtils.preventCommon.isGamePreventSwitch == 1) {
                        if (callback != null) {
                            callback.notifyError(2, "age < 18");
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent limitIntent = new Intent(AppUtils.context, AntiAddService.class);
                                AppUtils.context.startService(limitIntent);
                            }
                        });
                    } else if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }
        });
    }

    /**
     * 进入用户账号中心
     * @param activity
     */
    public void toUserCenterPage(Activity activity) {
        // Returns silently without permission or with a null activity, so no message is shown.
        if (!AppUtils.permissionGranted) {
            Logger.info("toUserCenterPage no permission");
            return;
        }

        if (activity == null) {
            Logger.info("activity is null");
            return;
        }

        // Missing account app leads to a download prompt. When installed, a logged-in user gets
        // the account app's MAIN screen and a logged-out user gets a toast.
        if (AppUtils.hasPackage("com.hisense.hitv.hicloud.account")) {
            if (AppUtils.isLoggedIn()) {
                Intent intent = new Intent("com.hisense.hitv.hicloud.account.MAIN");
                activity.startActivity(intent);
            } else {
                Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } else {
            AppUtils.downloadApp(activity, "com.hisense.hitv.hicloud.account");
        }
    }

    /**
     * 进入支付页面
     * @param activity
     * @param paramsInfo
     */
    public void toPayPage(Activity activity, PayParamsInfo paramsInfo) {
        // Permission is checked before the null checks. Both failures only log, and the caller
        // gets no signal.
        if (!AppUtils.permissionGranted) {
            Logger.info("toPayPage no permission");
            return;
        }
        if (paramsInfo == null || activity == null) {
            Logger.info("toPayPage paramsInfo is null or activity is null");
            return;
        }

        // Flow type 3, which the messages treat as auto-renewal, is refused in anti-addiction
        // mode. In other modes it also needs a productCode from setAppInfo.
        if (AppUtils.initType == 200 &&
                paramsInfo.flowType == 3) {
            Toast toast = Toast.makeText(AppUtils.context, "防沉迷模式不支持自动续费", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (paramsInfo.flowType == 3 && TextUtils.isEmpty(AppUtils.productCode)) {
            Toast toast = Toast.makeText(AppUtils.context, "自动续费功能需要申请productCode", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        // The pay parameters reach SDKActivity through the static AppUtils.payInfo, not the
        // Intent, which carries only REQUEST 2. They are stored before the login check, so a
        // logged-out call still replaces the previous value.
        AppUtils.payInfo = paramsInfo;
        if (AppUtils.isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(activity, SDKActivity.class);
            intent.putExtra("REQUEST", 2);
            activity.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * 进入登陆注册页面
     * @param activity
     * @param requestCode
     */
    public void toLoginPage(Activity activity, int requestCode) {
        // Only permission is checked up front. A null activity is tolerated on the login path,
        // where nothing starts.
        if (!AppUtils.permissionGranted) {
            Logger.info("toLoginPage no permission");
            return;
        }

        if (AppUtils.hasPackage("com.hisense.hitv.hicloud.account")) {
            if (!AppUtils.isLoggedIn()) {
                // The sign-on intent carries the app key and secret from setAppInfo plus
                // isShowHistory=true. A requestCode above 0 uses startActivityForResult, so the
                // result comes back to the activity; 0 or a negative value starts it plainly.
                Intent intent = new Intent("com.hisense.hitv.hicloud.account.SIGNON");
                Bundle params = new Bundle();
                params.putString("AppKey", AppUtils.appKey);
                params.putString("AppSecret", AppUtils.appSecret);
                params.putBoolean("isShowHistory", true);
                intent.putExtras(params);
                if (activity != null) {
                    if (requestCode > 0) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            } else {
                Toast toast = Toast.makeText(AppUtils.context, "账号已登录，请勿重复操作！", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } else {
            AppUtils.downloadApp(activity, "com.hisense.hitv.hicloud.account");
        }
    }

    /**
     * 进入绑定手机页面
     * @param activity
     */
    public void toBindPhonePage(Activity activity) {
        // Starts SDKActivity with REQUEST 4 for a logged-in user. A null activity does nothing,
        // and a logged-out user sees a toast.
        if (!AppUtils.permissionGranted) {
            Logger.info("bindPhone no permission");
            return;
        }

        if (AppUtils.isLoggedIn()) {
            if (activity != null) {
                Intent intent = new Intent();
                intent.setClass(activity, SDKActivity.class);
                intent.putExtra("REQUEST", 4);
                activity.startActivity(intent);
            }
        } else {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    public void setChannel(String channel) {
        // Stored without a permission or init check, so it can be set at any time.
        AppUtils.channel = channel;
    }

    /**
     * 获取登录的手机号
     * @param callback
     */
    public void getAccountInfo(final DataCallback callback) {
        // Permission errors use code 1000 on the caller's thread. A logged-out user gets 1010 from
        // the worker thread.
        if (!AppUtils.permissionGranted) {
            if (callback != null)
                callback.notifyError(1000, "permission error");
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (AppUtils.isLoggedIn()) {
                        // Key mapping as coded: PhoneNumber holds getRefreshToken, UserIcon holds
                        // getAccountName and UserBirthday holds the account info's idType as a
                        // long.
                        Bundle result = new Bundle();
                        result.putString("PhoneNumber", AccountInfoManager.getInstance().getRefreshToken());
                        result.putInt("isMobileVerified", AccountInfoManager.getInstance().getAccountInfo().getMobilePhoneChecked());
                        result.putString("UserIcon", AccountInfoManager.getInstance().getAccountName());
                        result.putLong("UserBirthday", AccountInfoManager.getInstance().getAccountInfo().idType);
                        callback.onResult(result);
                    } else {
                        callback.notifyError(1010, "is not login");
                    }
                }
            }
        });
    }

    /**
     * 查询是否存在自动续费合约
     * 需要使用productCode
     * @param params PayParamsInfo
     * @param callback UsrEntrust
     */
    public void getEntrustInfo(final PayParamsInfo params, final DataCallback callback) {
        // Checks run in a fixed order: permission, login, anti-addiction mode, productCode for
        // flow type 3, callback and params. A logged-out user only gets a toast, and the callback
        // is not called.
        Logger.debug("getEntrustInfo PayParamsInfo is ", params);
        if (!AppUtils.permissionGranted) {
            if (callback != null)
                callback.notifyError(1000, "permission error");
            return;
        }

        if (!AppUtils.isLoggedIn()) {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        // Unlike toPayPage, any call in anti-addiction mode is refused, whatever the flow type.
        if (AppUtils.initType == 200) {
            Toast toast = Toast.makeText(AppUtils.context, "防沉迷模式不支持自动续费", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            if (callback != null)
                callback.notifyError(1000, "getEntrustInfo is limit mode");
            return;
        }

        if (params != null && params.flowType == 3 && TextUtils.isEmpty(AppUtils.productCode)) {
            Toast toast = Toast.makeText(AppUtils.context, "自动续费功能需要申请productCode", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            if (callback != null)
                callback.notifyError(1000, "productCode is null");
            return;
        }

        // The callback null check comes after the toasts, so the messages above still show with a
        // null callback.
        if (callback == null) {
            Logger.debug("getEntrustInfo callback is null");
            return;
        }

        if (params == null) {
            callback.notifyError(1002, "params error");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EntrustResponse entrustResponse = PayApi.getInstance().queryEntrust(params);
                if (entrustResponse != null && entrustResponse.response != null) {
                    UserEntrusts entrusts = entrustResponse.response.userEntrusts;
                    UsrEntrust entrustStatus = null;
                    // keep the contract with the highest status
                    for (UsrEntrust status : entrusts.usrEntrust) {
                        // The strict greater-than keeps the first of equal statuses. For statuses
                        // 2, 4, 4 the first 4 wins. An empty list leaves null, which is still
                        // passed to the callback.
                        if (entrustStatus == null || status.getStatus() > entrustStatus.getStatus()) {
                            entrustStatus = status;
                        }
                    }
                    // A chosen contract with status 4 and a parent trade number starts resetTrade
                    // with no callback. That runs on another worker, so this result is delivered
                    // without waiting for it.
                    handleEntrustStatus(entrustStatus);
                    callback.onResult(entrustStatus);
                } else {
                    callback.notifyError(1001, "get entrustResponse is null");
                }
            }
        });
    }

    /**
     * Resets only when all three conditions hold. Any exception is printed and swallowed so the
     * caller still receives its result.
     */
    private void handleEntrustStatus(UsrEntrust entrustStatus) {
        try {
            if (entrustStatus != null &&
                    !TextUtils.isEmpty(entrustStatus.getOutParentTradeNo()) &&
                    4 == entrustStatus.getStatus()) {
                resetTrade(entrustStatus.getOutParentTradeNo(), null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param outTradeNo 合约号
     * @param callback
     */
    public void resetTrade(final String outTradeNo, final DataCallback callback) {
        // Precondition order: permission (1000), then login (toast only, no callback), then a
        // non-empty trade number (1000).
        if (!AppUtils.permissionGranted) {
            if (callback != null)
                callback.notifyError(1000, "permission error");
            return;
        }

        if (!AppUtils.isLoggedIn()) {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (TextUtils.isEmpty(outTradeNo)) {
            if (callback != null)
                callback.notifyError(1000, "outTradeNo error");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PayStatusBean bean = PayApi.getInstance().setPayStatus(outTradeNo);
                // Success requires a response with resultCode 0. A null bean or any other code
                // gives error 1001.
                if (bean != null && bean.resultCode == 0) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.notifyError(1001, "reset error");
                    }
                }
            }
        });
    }

    /**
     * A missing permission or a bad parameter reports 1000. Login failures and the two flow-type-3
     * refusals only show a toast and never call the callback.
     */
    public void getPayUrl(final PayParamsInfo paramsInfo, final DataCallback callback) {
        if (!AppUtils.permissionGranted) {
            if (callback != null)
                callback.notifyError(1000, "permission error");
            return;
        }

        if (!AppUtils.isLoggedIn()) {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (paramsInfo == null || callback == null) {
            if (callback != null) {
                callback.notifyError(1000, "paramsInfo is error");
            } else {
                Logger.info("getPayUrl callback is null");
            }
            return;
        }

        if (AppUtils.initType == 200 &&
                paramsInfo.flowType == 3) {
            Toast toast = Toast.makeText(AppUtils.context, "防沉迷模式不支持自动续费", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (paramsInfo.flowType == 3 && TextUtils.isEmpty(AppUtils.productCode)) {
            Toast toast = Toast.makeText(AppUtils.context, "自动续费功能需要productCode", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        // The mode chooses the request format. Anti-addiction mode sends a signed form map to
        // genShortUrl; other modes send JSON text to genShortUrlFromText.
        if (AppUtils.initType == 200) {
            requestPayUrl(paramsInfo, callback);
        } else {
            requestPayUrlJson(paramsInfo, callback);
        }
    }

    private void requestPayUrl(final PayParamsInfo params, final DataCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (params == null) {
                    if (callback != null) {
                        callback.notifyError(1000, "paramsInfo error");
                    }
                    return;
                }

                // The type is fixed at "17" and productCode is the constant "game", not
                // AppUtils.productCode. The goods fields of PayParamsInfo fill the remaining keys.
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put("type", "17");
                resultMap.put("productName", params.goodsName);
                resultMap.put("body", params.goodsDesc);
                resultMap.put("totalFee", params.goodsPrice);
                resultMap.put("thirdAppCallBack", params.notifyUrl);
                resultMap.put("outTradeNo", params.tradeNum);

                String accessToken = AccountInfoManager.getInstance().getToken();
                resultMap.put("accessToken", accessToken);
                resultMap.put("productCode", "game");
                resultMap.put("customerId", AccountInfoManager.getInstance().getCustomerId());
                resultMap.put("packageName", AppUtils.getPackageName());
                // A fresh random UUID gives each request its own sid.
                resultMap.put("sid", UUID.randomUUID().toString());
                resultMap.put("deviceId", AppUtils.getDeviceId());

                // The signature covers the whole map, including the access token and device id, so
                // any field must be added before this call.
                HashMap<String, String> signMap = AppUtils.signParams(resultMap);
                String payUrl = PayApi.getInstance().genShortUrl(signMap);
                if (TextUtils.isEmpty(payUrl)) {
                    if (callback != null) {
                        callback.notifyError(1000, "url get error");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResult(payUrl);
                }
            }
        });
    }

    private void requestPayUrlJson(final PayParamsInfo params, final DataCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("getPayUrl paramsInfo is ", params);
                // A null map from toParamMap is reported as error 1000 before any JSON is built.
                HashMap<String, String> resultMap = AppUtils.toParamMap(params);
                if (resultMap == null) {
                    if (callback != null) {
                        callback.notifyError(1000, "paramsInfo error");
                    }
                    return;
                }

                Map signMap = AppUtils.buildJsonParams(resultMap);
                // The request needs a non-empty "Json" entry in the built map; it becomes the text
                // sent for the short URL.
                if (signMap == null || TextUtils.isEmpty((CharSequence) signMap.get("Json"))) {
                    callback.notifyError(1000, "get url fail resultMap is null");
                    return;
                }

                String paramsStr = (String) signMap.get("Json");
                String payUrl = PayApi.getInstance().genShortUrlFromText(paramsStr);
                if (TextUtils.isEmpty(payUrl)) {
                    if (callback != null) {
                        callback.notifyError(1000, "url get error");
                    }
                    return;
                }

                if (callback != null) {
                    callback.onResult(payUrl);
                }
            }
        });
    }

    /**
     * 开始支付查询
     * @param orderId
     */
    public void startQueryPayResult(int flowType, String orderId, String productCode, StatusCallback callback) {
        // Permission failure only logs. Login and the anti-addiction flow-type-3 case show a
        // toast, and an empty order id only logs; none of them uses the callback.
        if (!AppUtils.permissionGranted) {
            Logger.info("startQueryPayResult no permission");
            return;
        }

        if (!AppUtils.isLoggedIn()) {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (AppUtils.initType == 200 &&
                flowType == 3) {
            Toast toast = Toast.makeText(AppUtils.context, "防沉迷模式不支持自动续费", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (TextUtils.isEmpty(orderId)) {
            Logger.info("startQueryPayResult tradeNo is null");
            return;
        }

        if (queryService == null) {
            // Created with the application context stored by init, and reused for later orders.
            queryService = new PayPoller(AppUtils.context);
        }
        // Any running poll stops before the new order is loaded, so starting a query replaces the
        // previous one instead of running beside it.
        queryService.stopPolling();
        // init stores the order and callback; startPolling is called after it.
        queryService.init(flowType, orderId, productCode, callback);
        queryService.startPolling();
    }

    /**
     * 停止支付查询
     */
    public void stopQueryPayResult() {
        // When not logged in, only a message is shown and a running poller keeps going. release()
        // stops the poller directly, whatever the login state.
        if (!AppUtils.isLoggedIn()) {
            Toast toast = Toast.makeText(AppUtils.context, "请先登录账号", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        // Null until the first startQueryPayResult, in which case there is nothing to stop.
        if (queryService != null) {
            queryService.stopPolling();
        }
    }

    /**
     * 移除账号监听并停止支付查询
     */
    public void release() {
        // Clearing the flag lets a later init register the listeners again. The controller list,
        // the permission grant and the other AppUtils fields are kept. Exceptions during removal
        // or stopping are swallowed.
        inited = false;
        try {
            if (detailInfoListener != null)
                AccountInfoManager.getInstance().removeAccountChangeListener(detailInfoListener);
            if (loginStateListener != null)
                AccountInfoManager.getInstance().removeLoginStatusListener(loginStateListener);
            if (queryService != null) {
                queryService.stopPolling();
            }
        } catch (Exception e) {}
    }

    public boolean isLoggedIn() {
        // Delegates to AppUtils, the same check every gated method uses.
        return AppUtils.isLoggedIn();
    }
}
