/*
 * Stand-in for GrowingIO's VdsAgent (not on Maven Central): the hooks that GrowingIO's build plugin
 * leaves in the app's code, so that the SDK can see clicks, dialogs and toasts. The stand-in SDK
 * collects no automatic events, so each hook does nothing.
 */
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class VdsAgent {

    public static void loadDataWithBaseURL(Object webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onFocusChange(Object listener, View view, boolean hasFocus) {
    }

    public static void onBroadcastReceiver(Object receiver, android.content.Context context, android.content.Intent intent) {
    }

    public static void onServiceStartCommand(android.app.Service service, android.content.Intent intent, int flags, int startId) {
    }

    public static void showDialogFragment(DialogFragment fragment, FragmentManager manager, String tag) {
    }

    public static void onFragmentResume(Fragment fragment) {
    }

    public static void onFragmentPause(Fragment fragment) {
    }

    public static void setFragmentUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
    }

    public static void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
    }
}
