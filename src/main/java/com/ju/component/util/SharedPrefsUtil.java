/*
 * Returns the string stored under key in the private "account_sdk" preferences, or defaultValue
 * when absent, typed as Object.
 */
package com.ju.component.util;

import android.content.Context;

/**
 * The account SDK's preferences.
 */
public final class SharedPrefsUtil {
    public static Object getValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("account_sdk", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
