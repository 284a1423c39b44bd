/*
 * Stand-in for GrowingIO's analytics SDK (com.growingio.android:vds-android-agent, not on Maven
 * Central): called members only. Events go to the log under the tag GrowingIO, where the real SDK
 * would send them to its service.
 */
package com.growingio.android.sdk.collection;

import android.util.Log;
import android.view.View;

import org.json.JSONObject;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventId) {
        Log.i("GrowingIO", eventId);
    }

    public void track(String eventId, JSONObject properties) {
        Log.i("GrowingIO", eventId + " " + properties);
    }

    /** Names the content of a view for the SDK's automatic click events */
    public static void setViewContent(View view, String content) {
        view.setTag(content);
    }
}
