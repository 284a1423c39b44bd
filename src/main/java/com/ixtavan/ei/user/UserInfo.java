/*
 * Holds the account's fields, which are read back through getters. Only the nick name, phone and
 * content type have setters. Two nested holders carry the login state and what this login
 * requires. loginConfig starts as an object, so getLoginConfig is non-null unless something
 * overwrites it.
 */
package com.ixtavan.ei.user;

/**
 * The signed-in child's account as the backend sends it, kept in AuthModel.
 */
public class UserInfo {
    private String uid;
    private String userId;
    private String nickName;
    private String avatar;
    private String phone;
    private int gender;
    private int year;
    private int level;
    private int contentType;
    private int courseType;
    /**
     * Boxed, so a missing value stays null, as does loginType below. Callers must check before
     * unboxing, unlike the int fields, which default to 0.
     */
    private Integer studyType;
    private Integer loginType;
    private String realName;
    private String idCardNumber;
    private int bindStatus;
    private String userTag;
    /**
     * A firstLogin field also sits in the nested LoginInfo. That one starts at 1 and this one at
     * 0, so the two can differ when only one is filled.
     */
    private int firstLogin;
    /**
     * Null until set, whereas loginConfig below starts with an empty object.
     */
    private LoginInfo loginInfo;
    private LoginConfig loginConfig = new LoginConfig();

    /** The login state of the account */
    public static class LoginInfo {
        /**
         * Starts at 1 when the holder is created and nothing overwrites it.
         */
        private int firstLogin = 1;

        public int getFirstLogin() {
            return firstLogin;
        }
    }

    /** What the backend asks of this login: whether a phone must be bound, and the strategy */
    public static class LoginConfig {
        /**
         * 0 until set.
         */
        private int whetherPhone;
        /**
         * An empty string rather than null, so getStagy can be compared without a null check
         * unless null is assigned.
         */
        private String stagy = "";

        public int getWhetherPhone() {
            return whetherPhone;
        }

        public String getStagy() {
            return stagy;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public int getYear() {
        return year;
    }

    public int getLevel() {
        return level;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getCourseType() {
        return courseType;
    }

    public Integer getStudyType() {
        return studyType;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getUserTag() {
        return userTag;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }
}
