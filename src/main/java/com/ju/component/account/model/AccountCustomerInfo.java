/*
 * Holds one signed-in account. Session credentials live in an AccountSecretEntity, and profile
 * fields sit beside it. Each string getter returns "" rather than null or empty, so callers can
 * use the results without checks. Only getCustomerInfo creates the entity when it is missing; the
 * other credential getters read the field directly and return defaults without creating it.
 */
package com.ju.component.account.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AccountCustomerInfo implements Serializable {
    /**
     * May be null until setCustomerInfo or getCustomerInfo runs; the token, id, reply, subscriber,
     * name and login-time getters all check for null first.
     */
    private AccountSecretEntity customerInfo;

    private String nickName;
    private String headerUrl;
    private int mobilePhoneChecked;
    private String mobilePhone2;

    public int registType = -1;
    public Boolean useSubPin = true;

   public String  loginName;
    public String  deviceName;
    public String  name;
    public int  sex;
    public String email;
    public boolean  emailVerified;
    /** Whether the details came for this account (false when the last fetch failed) */
    public boolean sameCustomerFlag;
    public String  address;
    public String  zipCode;
    public long idType;
    public String idNumber;
    public String  phone;
    public Integer mobileVerified = 0;
    public String  mobilePhone;
    public long birthday;

    public AccountSecretEntity getCustomerInfo() {
        if (null == customerInfo) {
            // The new entity is stored in the field, so fields a caller writes on the returned
            // object stay with this account.
            customerInfo = new AccountSecretEntity();
        }
        return customerInfo;
    }

    public void setCustomerInfo(AccountSecretEntity customerInfo) {
        this.customerInfo = customerInfo;
    }

    public String getToken() {
        // "" when there is no entity or the token is null or empty; the five getters below follow
        // the same rule.
        return customerInfo!=null&&!TextUtils.isEmpty(customerInfo.token) ?customerInfo.token : "";
    }
    public String getCustomerId() {
        return customerInfo!=null&&!TextUtils.isEmpty(customerInfo.customerId) ?customerInfo.customerId : "";
    }
    public String getReply() {
        return customerInfo!=null&&!TextUtils.isEmpty(customerInfo.reply) ?customerInfo.reply : "";
    }
    public String getSubscriberId() {
        return customerInfo!=null&&!TextUtils.isEmpty(customerInfo.subscriberId) ?customerInfo.subscriberId : "";
    }
    public String getName() {
        return customerInfo!=null&&!TextUtils.isEmpty(customerInfo.name) ?customerInfo.name : "";
    }
    public long getLoginTime() {
        // 0 when no entity is set.
        return customerInfo!=null ?customerInfo.loginTime : 0;
    }
    public String getNickName() {
        return !TextUtils.isEmpty(nickName) ? nickName : "";
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeaderUrl() {
        return !TextUtils.isEmpty(headerUrl) ? headerUrl : "";
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public int getMobilePhoneChecked() {
        return mobilePhoneChecked;
    }

    public void setMobilePhoneChecked(int mobilePhoneChecked) {
        this.mobilePhoneChecked = mobilePhoneChecked;
    }

    /**
     * Reads mobilePhone2, not the public mobilePhone field, so the two values can differ.
     */
    public String getMobilePhone() {
        return !TextUtils.isEmpty(mobilePhone2) ? mobilePhone2 : "";
    }

    public void setMobilePhone(String mobilePhone2) {
        this.mobilePhone2 = mobilePhone2;
    }

    @Override
    public String toString() {
        // Prints only the private fields and the entity; the public profile fields are left out.
        return "AccountCustomerInfo{" +
                "customerInfo=" + customerInfo +
                ", nickName='" + nickName + '\'' +
                ", headerUrl='" + headerUrl + '\'' +
                ", mobilePhoneChecked=" + mobilePhoneChecked +
                ", mobilePhone='" + mobilePhone2 + '\'' +
                '}';
    }
}
