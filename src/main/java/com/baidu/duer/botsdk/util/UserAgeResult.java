/*
 * Receives the age-info response body through fastjson. status and msg describe the outcome, and
 * data holds the age group and authentication flag, whose JSON names use underscores.
 */
package com.baidu.duer.botsdk.util;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * user age result
 */
public class UserAgeResult {
    /**
     * In results from requestUserAgeInfo, 0 means success; failures set -1 or the HTTP code.
     */
    public int status;
    public String msg;
    public String logid;
    public UserAgeInfo data;

    public static class UserAgeInfo{
        @JSONField(name = "age_group")
        public String ageGroup;

        @JSONField(name = "is_auth")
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
