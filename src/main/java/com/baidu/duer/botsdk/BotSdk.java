package com.baidu.duer.botsdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.event.payload.ChargeRequiredEventPayload;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.botsdk.util.ApplicationUtil;

import java.security.InvalidParameterException;

/**
 * bot sdk class
 */
public class BotSdk {

    private BotSdkImpl impl;

    private BotSdk() {

    }

    /**
     * lazily created singleton
     *
     * @return botsdk
     */
    public static BotSdk getInstance() {
        // The holder class loads only on the first call, so the instance is created lazily. JVM
        // class initialization runs it once, even across threads.
        return SingletonHolder.instance;
    }

    /**
     * init botsdk with application context
     *
     * @param application application ref
     */
    public void init(final Context application) {
        Log.i("init botsdk msdkimple:" + impl);
        // This is the only entry point that throws. The others log and return when not
        // initialized.
        if (null == application) {
            throw new InvalidParameterException("application can't null");
        }

        // Repeated init calls keep the existing impl. It is rebuilt only when none exists or its
        // context is null.
        if (impl == null || impl.getApplicationContext() == null) {
            Log.i("create botsdk");
            impl = new BotSdkImpl(application);
        }
    }

    /**
     * enable debug log
     *
     * @param debug sdk debug env
     */
    public static void enableLog(boolean debug) {
        Log.setDebug(debug);
    }

    /**
     * register bot with listener and register info
     *
     * @deprecated use register(IBotMessageListener listener,String botId,String botName) instead
     * @param listener       message listener
     * @param botId          bot id
     * @param botName        bot name
     * @param botToken       bot token
     * @param botKey         bot key
     * @param botSecret      bot secret
     */
    @Deprecated
    public void register(IBotMessageListener listener, String botId, String botName, String botToken, String botKey,
        String botSecret) {
        Log.i("register bot:" + botId);
        // Before init the call is dropped after a log line, with no exception.
        if (isNotInitialized()) {
            return;
        }

        impl.register(listener, botId, botName, botToken, botKey, botSecret);
    }

    /**
     * bot sdk register with botId and botName on a background thread
     * @param listener message listener
     * @param botId bot id
     * @param botName bot name
     */
    public void register(final IBotMessageListener listener, final String botId, final String botName) {
        // Registration runs on its own thread, so this returns before it completes and isRegister
        // may still be false right after. A null listener or missing init only logs.
        if (!isNotInitialized() && null != listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    impl.register(listener, botId, botName);
                }
            }, "BotSdkRegisterTask").start();
        } else {
            Log.e("registerV2.0 fail!Bot sdk not init or listener is null" + listener);
        }
    }

    /**
     * register a listener for dialog state changes
     *
     * @param uiListener dialog state listener
     */
    public void setDialogStateListener(IDialogStateListener uiListener) {
        if (!isNotInitialized() && null != uiListener) {
            impl.setDialogStateListener(uiListener);
        } else {
            Log.e("Bot sdk not init or listener is null" + uiListener);
        }

    }

    /**
     * check whether botsdk register success
     *
     * @return is register
     */
    public boolean isRegister() {
        // Reports false before init without touching impl.
        if (isNotInitialized()) {
            return false;
        }

        return impl.isRegister();
    }

    /**
     * update uicontext when context changed
     *
     * @param uiContextPayload uicontext payload
     */
    public void updateUiContext(UiContextPayload uiContextPayload) {
        Log.i("update uicontext and payload is:" + uiContextPayload);
        if (isNotInitialized()) {
            return;
        }
        impl.updateUiContext(uiContextPayload);
    }

    /**
     * push talk button
     */
    public void listen() {
        if (isNotInitialized()) {
            return;
        }

        impl.listen();
    }

    /**
     * push talk use specify utterance
     *  @param utterance the real utterance to send
     * @param isPush2Talk is pushToTalk
     */
    public void speak(String utterance, Boolean isPush2Talk) {
        if (isNotInitialized()) {
            return;
        }

        impl.speak(utterance, isPush2Talk);
    }

    /**
     * send text to server
     *
     * @param utterance the real utterance to send
     */
    public void speakRequest(String utterance) {
        if (isNotInitialized()) {
            return;
        }

        impl.speakRequest(utterance);
    }

    /**
     * Logs on each failed check, so every rejected call leaves an error line.
     */
    private boolean isNotInitialized() {
        if (impl == null) {
            Log.e("BotSdk not init");
        }

        return impl == null;
    }

    /**
     * require account link with master
     * @param deviceId device id
     */
    public void requireLinkAccount(String deviceId){
        Log.i("require link account:"+deviceId);
        if(isNotInitialized()){
            return;
        }

        impl.requireLinkAccount(deviceId);
    }

    /**
     * set account and charge listener
     * @param listener account and charge message listener
     */
    public void setAccountAndChargeListener(IAccountChargeMsgListener listener){
        Log.i("set account and charge listener :"+listener);
        if(isNotInitialized()){
            return;
        }

        impl.setAccountAndChargeListener(listener);
    }

    /**
     * require charge when make a new deal
     *
     * @param authorizationAmount seller order amount
     * @param sellerOrderAttributes seller order attirbutes
     * @param sellerAuthorizationNote seller note about order
     */
    public void requireCharge(AmountInfo authorizationAmount, SellerOrderStructure sellerOrderAttributes,
        String sellerAuthorizationNote) {
        Log.i("require charge and seller id info:" + sellerOrderAttributes.sellerOrderId);
        // All three guards must pass. The package name is passed as null on this path.
        if (authorizationAmount != null && sellerAuthorizationNote != null && !isNotInitialized()) {
            impl.requireCharge(authorizationAmount, sellerOrderAttributes, sellerAuthorizationNote, null);
        } else {
            Log.w(" invalid require charge info " + sellerOrderAttributes);
        }
    }

    /**
     * require charge when make a new deal
     *
     * @param payload chargerequiredeventpayload
     */
    public void requireCharge(ChargeRequiredEventPayload payload) {
        // Checks go from outer to inner, so no nested field is read once an outer one is null. Any
        // failure only logs a warning.
        if (payload == null || payload.chargeBaiduPay == null || payload.chargeBaiduPay.authorizeAttributes == null
            || payload.chargeBaiduPay.sellerOrderAttributes == null || isNotInitialized()) {
            Log.w("require charge info is invalid info:" + payload);
        } else {
            Log.i("require charge and seller id info:" + payload);
            impl.requireCharge(payload.chargeBaiduPay.authorizeAttributes.authorizationAmount,
                payload.chargeBaiduPay.sellerOrderAttributes,
                payload.chargeBaiduPay.authorizeAttributes.sellerAuthorizationNote, payload.packageName);
        }
    }

    /**
     * upload website clicked event to cloud
     * @param payload link clicked event payload
     */
    public void uploadLinkClickedEvent(LinkClickedEventPayload payload){
        // An empty url is rejected, as is a null payload.
        if(payload == null || TextUtils.isEmpty(payload.url) || isNotInitialized()){
            Log.w(" invalid require link clicked info " + payload);
        } else {
            impl.uploadLinkClickedEvent(payload);
        }
    }

    /**
     * trigger duerosAction with arguments and params
     * @param duerOSCapacity dueros capacity name
     * @param params dueros params
     */
    public void triggerDuerOSCapacity(BotMessageProtocol.DuerOSCapacity duerOSCapacity,String params){
        if(isNotInitialized()){
            Log.i("trigger dueros capacity fail when triggerDueros capacity:"+duerOSCapacity.name());
        } else {
            // For the camera capacity the caller's params are ignored. They are replaced by an
            // object holding only the app name, e.g. {"appName":"Demo"}.
            String payload = params;
            if(duerOSCapacity == BotMessageProtocol.DuerOSCapacity.AI_DUER_SHOW_REQUEST_ENABLE_CAMERA){
                payload = "{\"appName\":\""+ ApplicationUtil.getAppName(impl.getContext())+"\"}";
            }
            impl.triggerDuerOSCapacity(duerOSCapacity,payload);
        }
    }

    /**
     * upload analytics data intobotsdk
     * @param data analytics data
     */
    public void uploadAnalyticsData(AnalyticsData data){
        Log.i("botsdk impl upload analytics data" + data);
        // Checks impl directly, so unlike the other entry points no "not init" line is logged
        // here.
        if(null == data || null == impl){
            Log.e("upload analytics data fail and data is:"+data);
            return;
        }
        impl.uploadAnalyticsData(data);
    }

    /**
     * get valid user botid
     * @return current user valid botid
     */
    public String getValidBotId(){
        // Stays null when not initialized. Callers treat null or empty as having no bot id.
        String validBotId = null;
        if (!isNotInitialized()) {
           validBotId = impl.getValidBotId();
        }
        Log.i("get valid botid and current botid is:"+validBotId);
        return validBotId;
    }

    /**
     * allow bot send event to master
     * @param eventName event name
     * @param nameSpace event namespace
     * @param needTriggeredUi sent as needDialogRequestId
     * @param payLoad event payload
     */
    public void sendEvent(String eventName, String nameSpace, boolean needTriggeredUi, String payLoad){
        Log.i("sendEvent:"+eventName+" nameSpace:"+nameSpace+" needDialogRequestId:"+needTriggeredUi+" payload:"+payLoad);
        if(isNotInitialized()){
            return;
        }
        // needTriggeredUi is forwarded unchanged; the log labels it needDialogRequestId.
        impl.sendEvent(eventName,nameSpace,needTriggeredUi,payLoad);
    }

    private static class SingletonHolder {

        /**
         * Created when getInstance first touches this holder class.
         */
        private static BotSdk instance = new BotSdk();
    }
}
