package com.ju.component.rights.gamesdk.entity;

/**
 * What the game asks to be paid: the goods, the price, its own order number and the pay flow
 * (3: auto-renew contract).
 */
public class PayParamsInfo {
    public int flowType;
    public String tradeNum;
    public String subTradeNo;
    public String goodsName;
    public String goodsDesc;
    public String goodsPrice;
    public String notifyUrl;
    public String productNo;
    public String relationFlag;
}
