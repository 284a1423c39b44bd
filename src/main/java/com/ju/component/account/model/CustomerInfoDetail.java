/*
 * Serializable profile record with an empty constructor and no setters. Its private fields
 * therefore keep their defaults unless something writes them directly, such as deserialization.
 * Callers read values through getters and the public birthdayExt. customerId and name have no
 * getter and are visible only through toString. customerId is a long here, while
 * AccountSecretEntity holds it as a String.
 */
package com.ju.component.account.model;

import java.io.Serializable;

public class CustomerInfoDetail implements Serializable  {
    private String                    loginName;
    private long                      customerId;
    private String                    deviceName;
    private String                    name;
    private int                       sex;
    private String                    email;
    private String                    address;
    private String                    zipCode;
    private long                      idType;
    private String                    idNumber;
    private String                    phone;
    private String                    mobilePhone;
    private long                      birthday;
    public  String                    birthdayExt;
    private String                    nickName;
    private String                    customerPicId;
    private String                    customerPicUrl;
    /**
     * Boxed, so it is null when never set. Unboxing it into a boolean throws a
     * NullPointerException; AccountCustomerInfo.useSubPin is a Boolean starting at true, so
     * assigning it there keeps the null instead.
     */
    private Boolean                   useSubPin;
    private int                       emailChecked;
    private int                       mobilePhoneChecked;
    /**
     * Boxed and may be null; assigning getRegistType() to AccountCustomerInfo.registType, an int
     * starting at -1, throws a NullPointerException in that case.
     */
    private Integer                   registType;


    /**
     * Leaves object fields null and numeric fields 0.
     */
    public CustomerInfoDetail() {
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public long getIdType() {
        return idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public long getBirthday() {
        return birthday;
    }


    public String getNickName() {
        return nickName;
    }

    public String getCustomerPicId() {
        return customerPicId;
    }

    public String getCustomerPicUrl() {
        return customerPicUrl;
    }

    /**
     * May return null; see the field note.
     */
    public Boolean getUseSubPin() {
        return useSubPin;
    }

    public int getEmailChecked() {
        return emailChecked;
    }

    public int getMobilePhoneChecked() {
        return mobilePhoneChecked;
    }

    /**
     * May return null; check before unboxing.
     */
    public Integer getRegistType() {
        return registType;
    }

    @Override
    public String toString() {
        // Prints every field, including customerId and name, which have no getters, and the public
        // birthdayExt.
        return "CustomerInfoDetail{" +
                "loginName='" + loginName + '\'' +
                ", customerId=" + customerId +
                ", deviceName='" + deviceName + '\'' +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", idType=" + idType +
                ", idNumber='" + idNumber + '\'' +
                ", phone='" + phone + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", birthday=" + birthday +
                ", birthdayExt=" + birthdayExt+
                ", nickName='" + nickName + '\'' +
                ", customerPicId='" + customerPicId + '\'' +
                ", customerPicUrl='" + customerPicUrl + '\'' +
                ", isUseSubPin=" + useSubPin +
                ", emailChecked=" + emailChecked +
                ", mobilePhoneChecked=" + mobilePhoneChecked +
                ", registType=" + registType +
                '}';
    }
}
