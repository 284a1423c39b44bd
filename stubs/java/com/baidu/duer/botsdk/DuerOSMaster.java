/*
 * Stand-in for the voice assistant's master service on a DuerOS device, which a bot app binds to
 * through BotSdkImpl (a device service, not rebuilt). It records what the bot sends (links, events,
 * UI context, speech, analytics) and hands back the answers a device would when a test or the
 * start says so: the permission result, the account link. A charge is always answered unpaid.
 */
package com.baidu.duer.botsdk;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DuerOSMaster {

    private static final DuerOSMaster INSTANCE = new DuerOSMaster();

    private final List<String[]> received = Collections.synchronizedList(new ArrayList<>());
    private volatile BotSdkImpl bot;
    private volatile String botId;

    public static DuerOSMaster getInstance() {
        return INSTANCE;
    }

    /** A bot binds; a bot id is needed */
    synchronized boolean bind(BotSdkImpl bot, String botId, String botName) {
        if (botId == null || botId.isEmpty()) {
            return false;
        }
        this.bot = bot;
        this.botId = botId;
        received.add(new String[] {"register", botId + " " + botName});
        return true;
    }

    void receive(BotSdkImpl from, String kind, String detail) {
        received.add(new String[] {kind, detail});
        if (kind.equals("listen")) {
            from.onDialogState("LISTENING");
        }
    }

    void charge(BotSdkImpl from, AmountInfo amount, SellerOrderStructure order, String note) {
        receive(from, "charge", order.sellerOrderId + " " + amount + " " + note);
        from.onAccountCharge(l -> l.onChargeStatusUpdated(order.sellerOrderId, null, null,
            System.currentTimeMillis(), "FAILURE", "UNPAID", null));
    }

    /** The bot bound now, or null */
    public String botId() {
        return botId;
    }

    /** What the bot sent of one kind (register, link, event, uiContext, speak, charge, ...), in order */
    public List<String> received(String kind) {
        List<String> details = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                if (r[0].equals(kind)) {
                    details.add(r[1]);
                }
            }
        }
        return details;
    }

    /** The user answers the bot's ask for a permission: grantResult SUCCESS carries the API token */
    public void answerPermission(String grantResult, String apiAccessToken) {
        BotIntent intent = new BotIntent();
        intent.name = "AskForPermissionsConsentRequired";
        intent.slots.add(new BotIntent.Slot("grantResult", grantResult));
        intent.slots.add(new BotIntent.Slot("apiAccessToken", apiAccessToken));
        bot.onIntent(intent, null);
    }

    /** The user links the account on the phone */
    public void linkAccount(String expand) {
        bot.onAccountCharge(l -> l.onLinkAccountSucceed(botId, expand));
    }
}
