/*
 * Stand-in for the Aliyun player SDK's Definition (not served by any registry): the stream qualities
 * a VidAuth may ask for.
 */
package com.aliyun.player.source;

public enum Definition {
    DEFINITION_AUTO
}
