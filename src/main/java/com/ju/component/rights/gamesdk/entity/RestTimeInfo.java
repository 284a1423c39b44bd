package com.ju.component.rights.gamesdk.entity;

import java.util.List;

/**
 * The play time a minor has left today.
 */
public class RestTimeInfo {
    private List<RestTimeBean> data;

    public List<RestTimeBean> getData() {
        return data;
    }

    public static class RestTimeBean {
        private ExtInfo extInfo;

        public ExtInfo getExtInfo() {
            return extInfo;
        }

        public static class ExtInfo {
            /** Minutes left */
            public int restTime;
            /** What the reminder says when none are left */
            public String tips;
        }
    }
}
