package com.baidu.duer.botsdk;

import com.baidu.duer.bot.directive.payload.AmountInfo;

/**
 * The assistant's answers to account linking, charges and purchases.
 */
public interface IAccountChargeMsgListener {

    void onLinkAccountSucceed(String botId, String expand);

    void onChargeStatusUpdated(String orderId, AmountInfo withheldUser, AmountInfo withheldBot, long chargeTime,
        String status, String errorCode, String expand);

    void onBuyStatusUpdated(String orderId, String itemId, String cartId, String sellerId, String status,
        String expand);
}
