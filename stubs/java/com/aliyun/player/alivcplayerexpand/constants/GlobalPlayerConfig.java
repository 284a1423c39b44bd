/*
 * Stand-in for the Aliyun player demo module's GlobalPlayerConfig (a source module, not served by any
 * registry): the player settings the app reads.
 */
package com.aliyun.player.alivcplayerexpand.constants;

public class GlobalPlayerConfig {

    public static class PlayConfig {
        /** Whether the stream quality follows the network (off unless set) */
        public static boolean mAutoSwitchOpen = false;
    }
}
