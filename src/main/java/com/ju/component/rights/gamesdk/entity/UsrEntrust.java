/*
 * Holds one contract's pay platform, status and parent trade number. The platform can only be set,
 * while the status and trade number can be read and set.
 */
package com.ju.component.rights.gamesdk.entity;

/**
 * One auto-renew contract (status 4: to be reset).
 */
public class UsrEntrust {
    private int payPlatform;
    /**
     * 0 until set.
     */
    private int status;
    /**
     * Null until set.
     */
    private String outParentTradeNo;

    public void setPayPlatform(int payPlatform) {
        this.payPlatform = payPlatform;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOutParentTradeNo() {
        return outParentTradeNo;
    }

    public void setOutParentTradeNo(String outParentTradeNo) {
        this.outParentTradeNo = outParentTradeNo;
    }
}
