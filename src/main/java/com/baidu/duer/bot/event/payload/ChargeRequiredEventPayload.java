package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.directive.payload.AmountInfo;

/**
 * A charge the bot asks the assistant to make.
 */
public class ChargeRequiredEventPayload {

    public ChargeBaiduPay chargeBaiduPay;

    public String packageName;

    public static class ChargeBaiduPay {

        public AuthorizeAttributes authorizeAttributes;

        public SellerOrderStructure sellerOrderAttributes;
    }

    public static class AuthorizeAttributes {

        public AmountInfo authorizationAmount;

        public String sellerAuthorizationNote;
    }
}
