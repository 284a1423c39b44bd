/*
 * Reads and writes ints in the private "game_sdk" preferences file, opened through
 * AppUtils.context on each call, so that context must be set first; putInt applies asynchronously.
 */
package com.ju.component.rights.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game SDK's preferences (the pay poll policy).
 */
public final class Prefs {
    private static SharedPreferences prefs() {
        return AppUtils.context.getSharedPreferences("game_sdk", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }
}
