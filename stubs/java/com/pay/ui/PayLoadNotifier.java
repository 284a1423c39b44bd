/* Stand-in for the TV store pay SDK's load listener hook (not served anywhere): none is set unless the app sets one. */
package com.pay.ui;

public final class PayLoadNotifier {
    public interface Listener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public static Listener listener;
}
