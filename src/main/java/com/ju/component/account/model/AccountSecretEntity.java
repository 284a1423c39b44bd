/*
 * Session credentials and error details for one login, read through AccountCustomerInfo's getters,
 * which fall back to "" or 0.
 */
package com.ju.component.account.model;

import java.io.Serializable;

public class AccountSecretEntity implements Serializable {
    public boolean needsRefresh;

    public String  token;
    public String  customerId;
    public String  name;
    public String  errDesc;
    public String  errCode;
    public String  reply;
    public int     validTime;
    public long    loginTime;
    public String  subscriberId;

    @Override
    public String toString() {
        // Prints every field except needsRefresh.
        return "AccountSecretEntity{" +
                "token='" + token + '\'' +
                ", customerId='" + customerId + '\'' +
                ", reply='" + reply + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", name='" + name + '\'' +
                ", validTime=" + validTime +
                ", errCode='" + errCode + '\'' +
                ", errDesc='" + errDesc + '\'' +
                ", loginTime=" + loginTime +
                '}';
    }
}
