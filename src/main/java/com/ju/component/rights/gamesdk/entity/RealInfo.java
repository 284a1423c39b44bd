/*
 * Holds the account's real-name records, each a certificate number with an age.
 */
package com.ju.component.rights.gamesdk.entity;

import java.util.List;

/**
 * The account's real-name records.
 */
public class RealInfo {
    /**
     * Stays null unless set, so callers must check it before iterating.
     */
    private List<RealBean> realList;

    public List<RealBean> getRealList() {
        return realList;
    }

    public static class RealBean {
        private String certNo;
        private int age;

        public String getCertNo() {
            return certNo;
        }

        public int getAge() {
            return age;
        }
    }
}
