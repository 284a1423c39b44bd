/* Stand-in for the vendor HTTP library's pause rule, which HttpClient.applyPause reads. */
package com.ju.lib.net.http.stack;

public final class PauseConfig {
    public enum Mode { Pause, PauseWhenStartup }

    public static final class PauseRule {
        public Mode mode;
        /** ms */
        public long duration;
    }
}
