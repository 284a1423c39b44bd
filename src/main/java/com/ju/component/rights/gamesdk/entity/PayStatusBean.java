package com.ju.component.rights.gamesdk.entity;

/**
 * The state of one order.
 */
public class PayStatusBean {
    public int resultCode;
    public int orderStatus;
    public String tradeStatusDesc;
    public String errorCode;
    public String errordesc;
}
