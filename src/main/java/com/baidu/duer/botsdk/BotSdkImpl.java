package com.baidu.duer.botsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.util.AnalyticsData;

/**
 * The bot's side of the link to the assistant's master service: it binds the bot to the master, sends
 * on what the app asks for and hands the master's answers to the app's listeners on the main thread.
 */
class BotSdkImpl {

    private final Context context;
    private final DuerOSMaster master = DuerOSMaster.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBotMessageListener listener;
    private IDialogStateListener dialogStateListener;
    private IAccountChargeMsgListener accountChargeListener;
    private String botId;

    BotSdkImpl(Context application) {
        context = application.getApplicationContext();
    }

    Context getApplicationContext() {
        return context;
    }

    Context getContext() {
        return context;
    }

    void register(IBotMessageListener listener, String botId, String botName, String botToken, String botKey,
        String botSecret) {
        register(listener, botId, botName);
    }

    void register(IBotMessageListener listener, String botId, String botName) {
        this.listener = listener;
        if (master.bind(this, botId, botName)) {
            this.botId = botId;
        } else {
            Log.e(context.getString(R.string.register_fail) + " " + botId);
        }
    }

    void setDialogStateListener(IDialogStateListener listener) {
        dialogStateListener = listener;
    }

    boolean isRegister() {
        return botId != null;
    }

    void updateUiContext(UiContextPayload payload) {
        master.receive(this, "uiContext", String.valueOf(payload));
    }

    void listen() {
        master.receive(this, "listen", "");
    }

    void speak(String utterance, Boolean isPush2Talk) {
        master.receive(this, "speak", utterance);
    }

    void speakRequest(String utterance) {
        master.receive(this, "speakRequest", utterance);
    }

    void requireLinkAccount(String deviceId) {
        master.receive(this, "linkAccount", deviceId);
    }

    void setAccountAndChargeListener(IAccountChargeMsgListener listener) {
        accountChargeListener = listener;
    }

    void requireCharge(AmountInfo amount, SellerOrderStructure order, String note, String packageName) {
        master.charge(this, amount, order, note);
    }

    void uploadLinkClickedEvent(LinkClickedEventPayload payload) {
        master.receive(this, "link", payload.url);
    }

    void triggerDuerOSCapacity(BotMessageProtocol.DuerOSCapacity capacity, String params) {
        master.receive(this, "capacity", capacity.name() + " " + params);
    }

    void uploadAnalyticsData(AnalyticsData data) {
        master.receive(this, "analytics", String.valueOf(data));
    }

    String getValidBotId() {
        return botId;
    }

    void sendEvent(String eventName, String nameSpace, boolean needTriggeredUi, String payLoad) {
        master.receive(this, "event", nameSpace + "." + eventName + " " + payLoad);
    }

    // What the master hands back, on the main thread as the SDK delivers it

    void onIntent(BotIntent intent, String customData) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.handleIntent(intent, customData);
            }
        });
    }

    void onDialogState(String state) {
        mainHandler.post(() -> {
            if (dialogStateListener != null) {
                dialogStateListener.onDialogStateChanged(state);
            }
        });
    }

    void onAccountCharge(java.util.function.Consumer<IAccountChargeMsgListener> message) {
        mainHandler.post(() -> {
            if (accountChargeListener != null) {
                message.accept(accountChargeListener);
            }
        });
    }
}
