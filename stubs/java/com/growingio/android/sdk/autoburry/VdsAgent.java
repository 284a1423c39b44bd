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
import androidx.fragment.app.FragmentManager;

public class VdsAgent {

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

    public static void showDialogFragment(DialogFragment fragment, FragmentManager manager, String tag) {
    }
}
