package com.ju.component.rights.gamesdk.entity;

/**
 * The game SDK's settings per scene.
 */
public class SdkSceneResponse {
    public int resultCode;
    public PageParams[] pageParams;

    public static class PageParams {
        public String sceneCode;
        public Common common;
        public RealNameAuth realNameAuth;
    }

    /** The anti-addiction settings: 1 when minors' play time is limited */
    public static class Common {
        public int isGamePreventSwitch;
    }

    public static class RealNameAuth {
        public String realNameType;
    }
}
