package com.baidu.duer.botsdk.util;

import com.alibaba.a.a.b_2;

/**
 * user age result
 */
public class UserAgeResult {
    /**
     * Non-zero marks failure. requestUserAgeInfo sets -1, or a non-200 HTTP code, when it fails
     * locally.
     */
    public int status;
    public String msg;
    public String logid;
    /**
     * Null when no body was parsed.
     */
    public UserAgeInfo data;

    public static class UserAgeInfo{
        @b_2(b = "age_group")
        public String ageGroup;

        @b_2(b = "is_auth")
        public String isAuth;

        @Override
        public String toString() {
            return "UserAgeInfo{" + "isAuth='" + isAuth + '\'' + ", ageGroup='" + ageGroup + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        return "UserAgeResult{" + "status=" + status + ", msg='" + msg + '\'' + ", logid='" + logid + '\'' + ", data="
                + data + '}';
    }
}
