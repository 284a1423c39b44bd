package com.baidu.duer.bot.directive.payload;

/**
 * An amount of money.
 */
public class AmountInfo {

    public String amount;

    public String currencyCode;

    @Override
    public String toString() {
        return "AmountInfo{amount='" + amount + "', currencyCode='" + currencyCode + "'}";
    }
}
