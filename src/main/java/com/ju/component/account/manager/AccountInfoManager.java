/*
 * Holds one shared account state per process: it reads a signed-on token from a content provider,
 * then fetches customer details from a server and reports changes to registered listeners on the
 * main thread. init stores the application context, registers a broadcast receiver and starts
 * initTokenInfo. Network and provider work runs on a thread pool, while retries are delayed
 * messages handled on a private HandlerThread. These background tasks replace or mutate the shared
 * customerInfo object, some of them under the instance lock, and listener callbacks posted to the
 * main thread read it when they run. Broadcasts for new customer, logout, picture update,
 * connectivity and panel-on re-enter these same paths, and mAccountMode picks which of two
 * notification schemes is used.
 */
package com.ju.component.account.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.callback.DataCallback;
import com.ju.component.listener.ProgressListener;
import com.ju.component.listener.callback.ItemCallback;
import com.ju.component.listener.callback.ItemListener;
import com.ju.component.logger.AccountLogger;
import com.ju.component.account.model.AccountCustomerInfo;
import com.ju.component.account.model.AccountListResult;
import com.ju.component.account.model.AccountSecretEntity;
import com.ju.component.account.model.CustomerInfoDetail;
import com.ju.component.account.model.CustomerInfoResponse;
import com.ju.component.util.AccountConstants;
import com.ju.component.util.AesEcbCipher;
import com.ju.component.util.ServerApi;
import com.ju.component.util.SharedPrefsUtil;
import com.ju.component.util.ThreadPoolManager;
import com.ju.lib.network.http.client.AnalyticsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the private constructor and the eagerly built static instance mean that every caller
 * shares one set of listeners, retry counters and customerInfo.
 */
public class AccountInfoManager {

    /**
     * A value of -1 means that no state has been recorded yet. applyAccountUpdate treats -1 as the
     * first time: it sets needsRefresh and notifies login listeners. onNewCustomerBroadcast and
     * scheduleTokenRefresh reset this field to -1 so that the next token fetch notifies them
     * again.
     */
    private int mLoginState = -1; // 记录上次登录状态记录

    /**
     * Copy-on-write lists let the main-thread notification loops iterate while other threads add
     * or remove listeners, without a ConcurrentModificationException.
     */
    private final List<ItemCallback> accountChangeListeners =
            new CopyOnWriteArrayList<ItemCallback>();
    private final List<ItemListener> loginStatusListeners =
            new CopyOnWriteArrayList<ItemListener>();
    /**
     * Receives the values passed to notifyAccountStatusChange: 2 for an anonymous reply in mode
     * 1101, or 1 or 2 from notifyLoginState in that mode.
     */
    private final List<ProgressListener> accountStatusListeners =
            new CopyOnWriteArrayList<ProgressListener>();

    // 账号获取模式：1101 或 1102
    private int mAccountMode = 1102;

    /**
     * Built when the class loads, so the constructor starts the background handler thread before
     * any init call.
     */
    private static final AccountInfoManager instance = new AccountInfoManager();

    /**
     * Once true, later init calls keep the first context. It stays false if init was given null,
     * so a later call can still set the context.
     */
    private boolean mIsInit = false;
    private Context context = null;
    private String bg;
    private String agree_text;
    private String pricy_text;
    /**
     * Set in mode 1101 when the decrypted cached customer id equals the online one.
     * notifyLoginState only takes and encrypts the snapshot fields below when this is true.
     */
    private boolean isSame = false;
    private String token = null, customerId= null, getSubscri = null, cusId= null;
    private AccountCustomerInfo customerInfo;
    private AccountReceiver mAccountReceiver;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * All listener callbacks are posted through this handler, so listeners run on the main thread
     * and never on the pool or handler thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts consecutive failed token fetches and is reset to 0 only by a logged-in result. Trace:
     * the first fetch fails and the count becomes 1; each MSG_TOKEN refetches while the count is 5
     * or less; after the sixth failure the count is 6 and the handler stops. Because the count is
     * not reset on giving up, a later failing call raises it to 7 and no retry follows.
     */
    private int tokenRetryCount2 = 0;

    /**
     * Message codes for the background handler: retry the token fetch, retry the detail fetch,
     * clear the first-connectivity flag, refetch after panel-on, and retry the anonymous token.
     */
    private static final int MSG_TOKEN = 0X0001;
    private static final int MSG_INFO = 0X0002;
    private static final int MSG_WAITICONN = 0X0003;
    private static final int MSG_WAITPANLON = 0X0004;
    private static final int MSG_WAIT_ANONY = 0X0005;
    /**
     * Counts MSG_INFO deliveries and is reset on a successful detail fetch. After a failure,
     * deliveries 1, 2 and 3 refetch; delivery 4 resets the count and stops, so three retries
     * follow the first failure.
     */
    private int mErrorCount = 0;
    /**
     * Counts MSG_WAIT_ANONY deliveries. It also sets the retry delay in scheduleAnonymousRetry; a
     * successful anonymous fetch or a give-up resets it to 0.
     */
    private int mErrorCount3 = 0;
    /**
     * While true, the next connectivity broadcast is ignored and only clears the flag.
     * MSG_WAITICONN also clears it.
     */
    private boolean mWaitIConn = true;
    /**
     * Created in init, so the background tasks that parse JSON need init to have run first.
     */
    private Gson gson;

    /**
     * 用于核实的appkey和appsecret
     */
    public void setAppCredentials(String appkey, String appsecret) {
        // Both values must be non-empty; if either one is empty, both are replaced by the fixed
        // defaults.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appsecret)) {
            // 未传入时使用默认的appkey和appsecret
            appkey = "YOUR_APP_KEY";
            appsecret = "YOUR_APP_SECRET";
        }
        // These static fields become the selection arguments of the provider queries in
        // getTokenInfo and requestAnonymousToken, so set them before those queries run.
        AccountConstants.accountToken = appkey;
        AccountConstants.accountName = appsecret;
    }

    private AccountInfoManager() {
        initHandler();

    }

    /**
     * Idempotent: it creates the thread and the handler at most once each, so the extra call from
     * init does nothing once the constructor has run.
     */
    private void initHandler() {
        if (mHandlerThread == null) {
            AccountLogger.info("mHandlerThread is null");
            mHandlerThread = new HandlerThread("AccountInfoManager Account Thread");
            mHandlerThread.start();
        }

        if (mHandler != null) {
            AccountLogger.info("mHandler is not null");
            return;
        }

        // Messages run one at a time on the background looper. Handlers that call initTokenInfo or
        // the other fetches only hand the work to the thread pool.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AccountLogger.info("msg.what is ", msg.what);
                switch (msg.what) {
                    // 获取token信息，如果出错延迟再去获取
                    case MSG_TOKEN:
                        // The guard reads the count that the failing fetch has already raised, so
                        // six fetches in all are made before the chain stops.
                        if (tokenRetryCount2 > 5) {
                            // 重试次数过多时不再获取
                            return;
                        }
                        initTokenInfo();
                        break;
                    // 获取account信息，如果获取失败延迟请求
                    case MSG_INFO:
                        mErrorCount++;
                        if (mErrorCount < 4) {
                            refreshCustomerDetail((DataCallback) null);
                        } else {
                            mErrorCount = 0;
                            AccountLogger.info("customer detail request is error count is 5");
                        }
                        break;
                    case MSG_WAITICONN:
                        mWaitIConn = false;
                        break;
                    case MSG_WAITPANLON:
                        initTokenInfo();
                        break;
                    case MSG_WAIT_ANONY:
                        mErrorCount3++;
                        // Allows six retries. Delays come from scheduleAnonymousRetry, and the
                        // seventh delivery resets the counter and stops.
                        if (mErrorCount3 <= 6) {
                            requestAnonymousToken();
                        } else {
                            mErrorCount3 = 0;
                            AccountLogger.info("anoy token get error count is 6");
                        }

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 单例方法
     */
    public static AccountInfoManager getInstance() {
        return instance;
    }

    /**
     * A repeated call still creates a new Gson and starts initTokenInfo again. registerReceiver
     * returns early when a receiver already exists, so no duplicate registration follows.
     */
    public void init(Context context) {
        if (!mIsInit) {
            initHandler();
            AccountLogger.info("init");
            if (context == null) {
                AccountLogger.info("canot get Context from outside\uff0c so return");
                return;
            }
            // The application context outlives any caller's activity; it is used for the receiver,
            // the content resolver and server calls.
            this.context = context.getApplicationContext();
            mIsInit = true;
        } else {
            AccountLogger.info("no need to init again");
        }
        gson = new Gson();
        // 注册广播
        registerReceiver();
        // 获取账号信息
        initTokenInfo();
    }

    /**
     * 初始化用户协议内容文本
     */
    private void initAgreementText() {

        AccountLogger.info("initAgreeText");
        // The result lands in agree_text asynchronously; the field stays as it was until the task
        // finishes, and becomes null if the content cannot be read.
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String agreeText = loadRichContent("KUMIAO_USER_AGREEMENT");
                agree_text = agreeText;
            }
        });
    }

    /**
     * 初始化隐私政策内容
     */
    private void initPrivacyText() {
        AccountLogger.info("initPricyText");
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String agreeText = loadRichContent("KUMIAO_PRIVACY_POLICY");
                pricy_text = agreeText;
            }
        });
    }

    /**
     * Returns the "content" of the first element of "richContents". Example:
     * {"richContents":[{"content":"abc"}]} gives "abc". The result is null for an empty response,
     * malformed JSON, or a missing or empty array; an element without "content" gives an empty
     * string.
     */
    private String loadRichContent(String agree) {
        String authority_text = null;
        String s = ServerApi.getInstance().getRichText(context, agree);
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.optJSONArray("richContents");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject2 = jsonArray.optJSONObject(0);
                    authority_text = jsonObject2.optString("content");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return authority_text;
    }

    /**
     * 初始化酷喵背景图标
     */
    private void initKumiaoBackground() {
        // Sets bg from the name of the first parsed item. Any missing piece or empty name leaves
        // the previous bg in place.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String s = ServerApi.getInstance().getSecondParams(context, "KUMIAO_SDK_COMMON");
                if (!TextUtils.isEmpty(s)) {
                    AccountListResult resultEntity = gson.fromJson(s, AccountListResult.class);
                    if (resultEntity != null && resultEntity.items != null) {

                        AccountListResult.AccountItem[] items = resultEntity.items;
                        if (items != null && items.length > 0) {
                            AccountListResult.AccountItem item = items[0];
                            if (item != null && !TextUtils.isEmpty(item.name)) {
                                bg = item.name;
                                AccountLogger.info("mKumiaoBg is ", bg);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 注册账号信息变更监听器
     *
     * @param listener 待添加的变更监听器
     */
    public void addAccountChangeListener(ItemCallback listener) {
        // Null is ignored. The list allows duplicates, so a listener added twice is notified
        // twice, and one remove call drops only one copy.
        AccountLogger.info("register accountChangeListener, mListener size is ", accountChangeListeners.size());
        if (listener == null) {
            return;
        }
        accountChangeListeners.add(listener);
    }

    /**
     * 注册登录状态变更监听
     * @param listener 待注册的登录变更监听器
     */
    public void addLoginStatusListener(ItemListener listener) {
        AccountLogger.info("register ILoginStatusChangeListener, mListener size is ", loginStatusListeners.size());
        if (listener == null) {
            return;
        }
        loginStatusListeners.add(listener);
    }

    /**
     * 取消登录状态变更监听
     * @param listener 待移除的登录变更监听器
     */
    public void removeLoginStatusListener(ItemListener listener) {
        AccountLogger.info("unRegister ILoginStatusChangeListener, mListener size is ", loginStatusListeners.size());
        if (listener == null) {
            return;
        }
        loginStatusListeners.remove(listener);
    }

    /**
     * 取消注册账号信息变更监听器
     *
     * @param listener 待移除的变更监听器
     */
    public void removeAccountChangeListener(ItemCallback listener) {
        AccountLogger.info("unRegister accountChangeListener, mListener size is ", accountChangeListeners.size());
        if (listener == null) {
            return;
        }
        accountChangeListeners.remove(listener);
    }

    /**
     * The status is captured when posted, and every non-null listener receives the same value on
     * the main thread.
     */
    private void notifyAccountStatusChange(final int account_status) {
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                AccountLogger.info("accountStatusChange notify, mListener size is ", accountStatusListeners.size());
                for (ProgressListener listener : accountStatusListeners) {
                    if (listener != null) {
                        listener.onProgress(account_status);
                    }
                }
            }
        });
    }

    private void notifyCustomerDetailChange() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // customerInfo is read when the runnable runs, not when it is posted, so listeners
                // see whatever object is current at that moment.
                AccountLogger.info("customerDetailChange notify, mListener size is ", accountChangeListeners.size());
                for (ItemCallback listener : accountChangeListeners) {
                    if (listener != null) {
                        listener.onEvent(AccountInfoManager.this.customerInfo);
                    }
                }
            }

        });
    }

    // 广播用户信息变更
    private void notifyCustomerInfoChange(final int login_status) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccountLogger.info("customerInfoChange notify, mAccountInfoListener size is ", accountChangeListeners.size());
                for (ItemCallback listener : accountChangeListeners) {
                    if (listener != null) {
                        // customerInfo and its nested entity are read at run time; a replacement
                        // made between posting and running is what listeners receive.
                        listener.onEventAt(customerInfo.getCustomerInfo(), login_status);
                    }
                }
            }
        });
    }

    public boolean isLoggedIn() {
        // Null customerInfo, or any reply other than these two, including null, counts as not
        // logged in.
        if (customerInfo != null) {
            String reply = customerInfo.getReply();
            if ("0".equals(reply) || "2".equals(reply)){//登录成功或匿名登录
                return true;
            }
        }
        return false;
    }

    /**
     * Tri-state: null when the reply is empty, true only for "0". An anonymous "2" gives false
     * here, although isLoggedIn accepts it.
     */
    public Boolean isAccountValid() {
        AccountCustomerInfo customerInfo = ensureAccountInfo();

        if (customerInfo == null) {
            return null; //null未知的情况
        }
        String reply = customerInfo.getReply();
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        if (TextUtils.equals("0", reply)) {
            return true;//true账号好的情况
        } else {
            return false;//false账号无法处理的情况
        }
    }

    /**
     * Gives null outside mode 1102. Otherwise it lazily creates a placeholder that carries an
     * empty nested entity, so callers can reach the nested entity without a null check.
     */
    public AccountCustomerInfo getAccountInfo() {
        if (mAccountMode != 1102) {
            return null;
        }
        if (customerInfo == null) {
            customerInfo = new AccountCustomerInfo();
            AccountSecretEntity customerInfo2 = new AccountSecretEntity();
            customerInfo.setCustomerInfo(customerInfo2);
        }


        return customerInfo;
    }

    /**
     * Always returns a non-null object; a placeholder created here has no nested entity set.
     */
    private AccountCustomerInfo ensureAccountInfo() {
        if (!isLoggedIn() && customerInfo == null) {
            customerInfo = new AccountCustomerInfo();
        }
        return customerInfo;
    }

    /**
     * These getters lock the instance, the same lock taken when refreshCustomerDetail,
     * resetAccountToGuest and requestAnonymousToken write customerInfo. Each one returns the
     * AccountCustomerInfo accessor named in its body.
     */
    public synchronized String getToken() {
        return ensureAccountInfo().getToken();
    }

    public synchronized String getCustomerId() {
        return ensureAccountInfo().getCustomerId();

    }

    public synchronized String getUpdateTime() {
        return ensureAccountInfo().getSubscriberId();
    }

    public synchronized String getSubscriberId() {
        return ensureAccountInfo().getName();

    }

    public synchronized String getValidTimeText() {
        return ensureAccountInfo().getNickName();

    }

    public synchronized String getAccountName() {
        return ensureAccountInfo().getHeaderUrl();

    }

    public synchronized String getRefreshToken() {
        return ensureAccountInfo().getMobilePhone();
    }


    public void initTokenInfo() {
        AccountLogger.info("initTokenInfo");
        // Dropping a pending MSG_TOKEN lets a direct call replace a scheduled retry, so one retry
        // chain does not run two overlapping fetches.
        if (mHandler != null && mHandler.hasMessages(MSG_TOKEN)) {
            mHandler.removeMessages(MSG_TOKEN);
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 刷新客户信息状态
                getTokenInfo();
                // Order: the provider read completes first, then the state listeners are notified,
                // then details are requested. A failed read schedules a retry after 3 seconds
                // instead.
                if (isLoggedIn()) {
                    // 发送账号状态广播
                    refreshAccountState();
                    if ("0".equals(customerInfo.getReply())) {
                        if (mAccountMode == 1101) {
                            // 判断是否和上次记录的账号一致,初始化本地信息数据
                            String cacheCusId = "";
                            // The cached id is stored encrypted; a non-String value leaves an
                            // empty string, which counts as a different account.
                            Object cacheValue = SharedPrefsUtil.getValue(context, "customerId", "");
                            if (cacheValue instanceof String) {
                                cacheCusId = AesEcbCipher.decrypt((String) cacheValue);
                            }
                            AccountLogger.debug("localCusId is ", cacheCusId, " " + "online cusId is ", getCustomerId());

                            if (!TextUtils.isEmpty(cacheCusId) && cacheCusId.equals(getCustomerId())) {
                                // 一样
                                isSame = true;
                            } else {

                                // Only when the account differs from the cached one are the
                                // agreement, privacy and background texts fetched again.
                                isSame = false;
                                initAgreementText();
                                initPrivacyText();
                                initKumiaoBackground();
                            }
                        }
                        refreshCustomerDetail(null);

                    } else if (mAccountMode == 1101) {// 账号失败
                        // An anonymous reply in mode 1101 reports status 2 and skips the detail
                        // fetch.
                        notifyAccountStatusChange(2);
                    }
                    tokenRetryCount2 = 0;
                } else {
                    AccountLogger.info("online customerInfo error, retryCount is ", tokenRetryCount2);
                    tokenRetryCount2++;

                    mHandler.sendEmptyMessageDelayed(MSG_TOKEN, 3000);
                }
            }
        });

    }

    /**
     * 同步客户账号详细资料
     */
    public void refreshCustomerDetail(final DataCallback callback) {

        AccountLogger.info("refreshCustomerDetailInfo");
        // The failure path below sets a flag on customerInfo, so the object must exist before the
        // task starts.
        if (customerInfo == null) {
            customerInfo = new AccountCustomerInfo();
        }
        AccountLogger.info("requestCustomerDetailInfo");
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // timeStampMS is sent in seconds: 12345678 ms divided by 1000 gives "12345".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("queryType", "1");
                map.put("version", "7.5");
                map.put("randStr", UUID.randomUUID().toString());
                map.put("sourceType", "1");
                map.put("format", "1");
                map.put("timeStampMS", String.valueOf(System.currentTimeMillis() / 1000L));
                String detail = ServerApi.getInstance().getCustomerInfo(context, map);
                if (!TextUtils.isEmpty(detail)) {
                    CustomerInfoResponse response = gson.fromJson(detail, CustomerInfoResponse.class);
                    // Success needs a parsed result with code 0 and a non-null detail. A parsed
                    // failure reports 100027 and an empty response reports 1001; both schedule a
                    // single MSG_INFO after 5 seconds.
                    if (response != null && response.getResult() != null && response.getResult().getCode() == 0 && response.getResult().getDetail() != null) {
                        mErrorCount = 0;

                        final CustomerInfoDetail item = response.getResult().getDetail();
                        // 手机号
                        String mobile = item.getMobilePhone();

                        // Writing under the instance lock keeps the synchronized getters from
                        // reading a half-applied update.
                        synchronized (AccountInfoManager.this) {
                            // 临时保存getcustomer已经获取成功
                            customerInfo.sameCustomerFlag = true;

                            customerInfo.setNickName(item.getNickName());
                            customerInfo.setHeaderUrl(item.getCustomerPicUrl());
                            customerInfo.setMobilePhone(mobile);
                            customerInfo.setMobilePhoneChecked(item.getMobilePhoneChecked());


                            // 简化版返回数据
                            copyCustomerDetail(item);
                        }
                        // Called after the lock is released, and before the caller's callback is
                        // posted, so listeners are queued first.
                        notifyLoginState(mobile);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        });

                        return;
                    }
                    customerInfo.sameCustomerFlag = false;
                    if (mHandler != null) {
                        if (mHandler.hasMessages(MSG_INFO)) {
                            mHandler.removeMessages(MSG_INFO);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_INFO, 5000);
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.notifyError(100027, "response is error");
                            }
                        }
                    });
                    AccountLogger.info("getCustomerDetail error");
                } else {
                    AccountLogger.info("getCustomerDetail onFailure");
                    if (mHandler != null) {
                        if (mHandler.hasMessages(MSG_INFO)) {
                            mHandler.removeMessages(MSG_INFO);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_INFO, 5000);
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.notifyError(1001, "response is error");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mode 1102 only notifies the detail listeners. Otherwise the status is 1 when a mobile number
     * is present and 2 when it is empty; for example, mobile "" gives 2.
     */
    private void notifyLoginState(String mobile) {

        if (mAccountMode == 1102) {
            applyAccountUpdate(true);
        } else {

            int login_status = 2;
            if (!TextUtils.isEmpty(mobile)) {
                login_status = 1;
            }

            // When isSame is true, the values are snapshotted into fields and the non-empty ones
            // are encrypted; empty values stay as they are.
            if (isSame) {
                token = getRefreshToken();
                customerId = getAccountName();
                getSubscri = getValidTimeText();
                cusId = getCustomerId();
                if (!TextUtils.isEmpty(token)) {
                    token = AesEcbCipher.encrypt(token);
                }
                if (!TextUtils.isEmpty(getSubscri)) {
                    getSubscri = AesEcbCipher.encrypt(getSubscri);
                }
                if (!TextUtils.isEmpty(cusId)) {
                    cusId = AesEcbCipher.encrypt(cusId);
                }
            }

            notifyAccountStatusChange(login_status);
        }
    }

    private void getTokenInfo() {
        AccountLogger.info("getTokenInfo");
        if (!isContextValid()) {
            return;
        }

        if (customerInfo == null) {
            customerInfo = new AccountCustomerInfo();
        }
        Cursor cursor = null;
        try {
            // The last argument goes in the sortOrder position; the anonymous request passes "1"
            // there instead.
            cursor = context.getContentResolver().query(AccountConstants.AccountUris.signonUri, null, "AppKey=? and AppSecret=?", new String[]{AccountConstants.accountToken, AccountConstants.accountName}, "3");

            // Only the first row is read. When no row comes back, customerInfo keeps its previous
            // nested entity, so earlier login data can still make isLoggedIn true.
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                readTokenCursor(customerInfo, cursor);
            } else if (cursor == null) {
                AccountLogger.info("cursor is null");
            } else {
                AccountLogger.info("cursor is other error");
            }
        } catch (Exception e) {
            AccountLogger.logException(e, "getTokenInfo--");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps reply "0" to 1, "2" to 3 and anything else to 4; customerInfo must be non-null.
     */
    private int getStatus() {
        if ("0".equals(customerInfo.getReply())) {
            return 1;
        } else if ("0".equals(customerInfo.getReply())) {
            return 1;
        } else if ("2".equals(customerInfo.getReply())) {
            return 3;
        }
        return 4;
    }

    private boolean isContextValid() {
        if (context == null) {
            AccountLogger.info("isValid, context is null");
            return false;
        }
        return true;
    }

    private void copyCustomerDetail(CustomerInfoDetail ce) {
        if (customerInfo == null) {
            customerInfo = new AccountCustomerInfo();
        }

        // Overwrites fifteen public fields of customerInfo with values from the detail; null
        // values from the detail overwrite too.
        customerInfo.name = ce.getAddress();
        customerInfo.idNumber = ce.birthdayExt;
        customerInfo.idType = ce.getBirthday();
        customerInfo.mobilePhone = ce.getCustomerPicId();
        customerInfo.deviceName = ce.getDeviceName();
        customerInfo.email = ce.getEmail();
        customerInfo.sex = ce.getEmailChecked();
        customerInfo.zipCode = ce.getIdNumber();
        customerInfo.birthday = ce.getIdType();
        customerInfo.mobileVerified = ce.getRegistType();
        customerInfo.loginName = ce.getLoginName();
        customerInfo.phone = ce.getPhone();
        customerInfo.registType = ce.getSex();
        customerInfo.useSubPin = ce.getUseSubPin();
        customerInfo.address = ce.getZipCode();
    }

    private void refreshAccountState() {
        applyAccountUpdate(false);

    }

    /**
     * True notifies the detail listeners. False pushes the customer id to analytics, computes the
     * state and updates mLoginState. Example: with mLoginState at -1 and reply "0", the state is
     * 1, needsRefresh is set, and login listeners and then info listeners both get 1. A later call
     * with reply "2" gives 3, clears needsRefresh and notifies only the info listeners.
     */
    private void applyAccountUpdate(boolean isCusDetail) {
        if (!isContextValid()) {
            return;
        }
        if (isCusDetail) {
            AccountLogger.info("customer detail need update");
            notifyCustomerDetailChange();
        } else {
            AccountLogger.info("customerInfo need update");

            syncAnalyticsAccount();
            int state = getStatus();
            AccountSecretEntity customerInfo2 = customerInfo.getCustomerInfo();
            if (mLoginState == -1) {
                // 第一次需要刷新
                customerInfo2.needsRefresh = true;
                mLoginState = state;
                notifyLoginStatusChange(state);

            } else {
                customerInfo2.needsRefresh = false;
                mLoginState = state;
            }
            notifyCustomerInfoChange(state);
        }
    }

    private void readTokenCursor(AccountCustomerInfo info, Cursor cursor) {

        if ((info == null) || cursor == null) {
            AccountLogger.info("info is ", info, " cusor is ", cursor);
            return;
        }

        // A fresh entity replaces the old one, so fields from an earlier login do not carry over.
        // loginTime is set only when a token is present.
        AccountSecretEntity customerInfo2  = new AccountSecretEntity();

        customerInfo2.reply = cursor.getString(cursor.getColumnIndex("Reply"));
        customerInfo2.token = cursor.getString(cursor.getColumnIndex("Token"));
        if (!TextUtils.isEmpty(customerInfo2.token)) {
            customerInfo2.loginTime = System.currentTimeMillis();
        }
        // Integer columns are converted to strings for the id fields.
        customerInfo2.customerId = String.valueOf(cursor.getInt(cursor.getColumnIndex("CustomerId")));
        customerInfo2.subscriberId = String.valueOf(cursor.getInt(cursor.getColumnIndex("SubscriberId")));
        customerInfo2.validTime = cursor.getInt(cursor.getColumnIndex("ValidTime"));
        customerInfo2.errCode = cursor.getString(cursor.getColumnIndex("ErrCode"));
        customerInfo2.errDesc = cursor.getString(cursor.getColumnIndex("ErrDesc"));
        customerInfo2.name = cursor.getString(cursor.getColumnIndex("Name"));

        // 更新token信息

        info.setCustomerInfo(customerInfo2);
    }

    private void registerReceiver() {
        AccountLogger.info("initReceiver");
        if (!isContextValid()) {
            return;
        }
        // The receiver is registered at most once per instance, and only after a context exists.
        if (mAccountReceiver != null) {
            return;
        }
        mAccountReceiver = new AccountReceiver();
        IntentFilter accountFilter = new IntentFilter();
        accountFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        accountFilter.addAction("com.hisense.social.hicloud.account.NEW_CUSTOMER");
        accountFilter.addAction("com.hisense.hitv.hicloud.account.NEW_CUSTOMER");
        accountFilter.addAction("com.hisense.hitv.hicloud.account.UPDATE_PIC");
        accountFilter.addAction("com.hisense.hitv.hicloud.account.LOGOUT");
        accountFilter.addAction("android.intent.action.ACTION_PANEL_ON");
        accountFilter.addAction("messageservice.applicationchannel.broadcast");

        context.registerReceiver(mAccountReceiver, accountFilter);
    }

    /**
     * Debounces panel-on broadcasts: each one cancels the pending refetch, so several broadcasts
     * within 5 seconds lead to one fetch 5 seconds after the last. Resetting mLoginState makes
     * that fetch notify the login listeners.
     */
    private void scheduleTokenRefresh() {
        // 重置登录状态，延迟重新获取账号信息
        mLoginState = -1;
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_WAITPANLON)) {
                mHandler.removeMessages(MSG_WAITPANLON);
            }
            mHandler.sendEmptyMessageDelayed(MSG_WAITPANLON, 5000);

        }
    }

    /**
     * Installs a placeholder anonymous entity at once, so the getters and the analytics sync see
     * the guest id while the real anonymous token is requested. Login listeners get 2 now, and 3
     * if that request succeeds.
     */
    private void resetAccountToGuest() {
        AccountSecretEntity customerInfo2  = new AccountSecretEntity();

        customerInfo2.reply = "2";
        // 匿名用户id
        customerInfo2.customerId = "5989126";
        customerInfo2.needsRefresh = false;

        // 重置账号
        AccountCustomerInfo guestInfo = new AccountCustomerInfo();
        guestInfo.setCustomerInfo(customerInfo2);
        // The swap is made under the lock before syncAnalyticsAccount, so analytics receives the
        // guest id.
        synchronized (this) {
            customerInfo = guestInfo;
        }

        syncAnalyticsAccount();
        // 发送一个带账号id的默认匿名用户
        notifyLoginStatusChange(2);

        // 重新请求
        requestAnonymousToken();
    }

    private void onNetworkAvailable(Context context) {
        if (context == null) {
            return;
        }
        // 首次收到的网络广播不处理

        if (!mWaitIConn) {
            // After the first broadcast, a refetch happens only when an available network exists
            // and the stored info is stale.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                // 如果判断信息超过了时限，重新获取信息
                if (isInfoStale(customerInfo)) {
                    initTokenInfo();
                }
            }
        } else {
            mWaitIConn = false;
            if (mHandler != null && mHandler.hasMessages(MSG_WAITICONN)) {
                mHandler.removeMessages(MSG_WAITICONN);
            }
        }
    }

    /**
     * The limit is 360 × 60 × 1000 = 21,600,000 ms, which is six hours. Null info counts as stale,
     * and so does a login time of 0.
     */
    private boolean isInfoStale(AccountCustomerInfo info) {
        if (info == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        long success = info.getLoginTime();
        if (now - success >= 360 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    private void onNewCustomerBroadcast(Intent intent) {
        if (intent != null) {
            // 重新获取新的，账号信息从账号服务读取
            // 重置登录状态，使获取后通知登录状态变更
            mLoginState = -1;
            initTokenInfo();
        }
    }

    private void scheduleAnonymousRetry() {
        // Trace from a direct call that fails: delays of 3, 3, 3 and 3 seconds for the first four
        // retries, then 30 seconds once the counter exceeds 3.
        long retryDelay = mErrorCount3 > 3 ? 30000 : 3000;
        mHandler.sendEmptyMessageDelayed(MSG_WAIT_ANONY, retryDelay);
    }

    /**
     * 请求匿名账号token
     */
    public void requestAnonymousToken() {

        // Cancelling a pending retry keeps only one anonymous request chain active when this is
        // called directly.
        if (mHandler.hasMessages(MSG_WAIT_ANONY)) {
            mHandler.removeMessages(MSG_WAIT_ANONY);
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(AccountConstants.AccountUris.signonUri, null, "AppKey=? and AppSecret=?", new String[]{AccountConstants.accountToken, AccountConstants.accountName}, "1");
                    if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {

                        AccountLogger.info("request Anoy success");
                        mErrorCount3 = 0;
                        // A fresh anonymous entity with reply "2" replaces customerInfo whole;
                        // ErrCode and ErrDesc are not read on this path.
                        AccountCustomerInfo anonyInfo = new AccountCustomerInfo();
                        AccountSecretEntity customerInfo2 = new AccountSecretEntity();
                        customerInfo2.reply = "2";

                        customerInfo2.token = cursor.getString(cursor.getColumnIndex("Token"));
                        if (!TextUtils.isEmpty(customerInfo2.token)) {
                            customerInfo2.loginTime = System.currentTimeMillis();
                        }
                        customerInfo2.customerId = String.valueOf(cursor.getInt(cursor.getColumnIndex("CustomerId")));
                        customerInfo2.subscriberId = String.valueOf(cursor.getInt(cursor.getColumnIndex("SubscriberId")));
                        customerInfo2.validTime = cursor.getInt(cursor.getColumnIndex("ValidTime"));

                        customerInfo2.name = cursor.getString(cursor.getColumnIndex("Name"));

                        anonyInfo.setCustomerInfo(customerInfo2);
                        synchronized (AccountInfoManager.this) {
                            customerInfo = anonyInfo;
                        }
                        // If mLoginState is -1, refreshAccountState also notifies the login
                        // listeners, so they receive state 3 from both calls.
                        refreshAccountState();
                        notifyLoginStatusChange(3);
                    } else if (cursor == null) {
                        AccountLogger.info("anoy cursor is null");
                        // A missing cursor, an empty result and an exception all use the same
                        // counted retry.
                        scheduleAnonymousRetry();
                    } else {
                        AccountLogger.info("anoy cursor is other error");
                        scheduleAnonymousRetry();
                    }
                } catch (Exception e) {
                    AccountLogger.logException(e, "getAnoyToken--");
                    scheduleAnonymousRetry();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });

    }

    // 向监听器广播登录状态
    private void notifyLoginStatusChange(final int state) {
        // customerInfo is read when the runnable runs, so the entity passed is the one current at
        // delivery.
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                AccountLogger.info("customerLoginStatusChange notify, mLoginStatusListener size is ", loginStatusListeners.size());
                for (ItemListener listener : loginStatusListeners) {
                    if (listener != null) {
                        listener.onItemChanged(customerInfo.getCustomerInfo(), state);
                    }
                }
            }
        });
    }

    /**
     * To sync account to analytics
     */
    private void syncAnalyticsAccount() {
        // Uses the synchronized getter, so it waits for any update in progress that holds the
        // instance lock.
        AnalyticsAgent.setCustomerId(getCustomerId());
    }

    private class AccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The tracking agent is called first for every broadcast, before any dispatch.
            VdsAgent.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            AccountLogger.info("action is ", action);

            // Two new-customer actions share one path. Broadcasts for other registered actions
            // fall through every branch and do nothing.
            if ("com.hisense.social.hicloud.account.NEW_CUSTOMER".equals(action) || "com.hisense.hitv.hicloud.account.NEW_CUSTOMER".equals(action)) {
                // 登录或者登出
                onNewCustomerBroadcast(intent);
            } else if ("com.hisense.hitv.hicloud.account.UPDATE_PIC".equals(action)) {
                // 更新详细信息
                refreshCustomerDetail((DataCallback) null);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Passes the receiver's context, which onNetworkAvailable uses to look up the
                // connectivity service.
                onNetworkAvailable(context);
            } else if ("com.hisense.hitv.hicloud.account.LOGOUT".equals(action)) {
                // 登出
                resetAccountToGuest();
            } else if ("android.intent.action.ACTION_PANEL_ON".equals(action)) {
                scheduleTokenRefresh();
            }

        }

    }

}
