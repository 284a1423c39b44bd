/*
 * Stand-in for the NewTV OTT SDK (tv.newtv.ottsdk), a TV licence platform's client that is not
 * served anywhere. Its device login is that platform's licence check: with no platform here it
 * always refuses, as a licence server's stand-in must. Event logs go to the log.
 */
package tv.newtv.ottsdk;

import android.util.Log;

public class NewtvSdk {

    private static final NewtvSdk INSTANCE = new NewtvSdk();

    public final LogObj logObj = new LogObj();
    public final LoginObj loginObj = new LoginObj();
    public final CheckQueryObj checkQueryObj = new CheckQueryObj();

    public static NewtvSdk getInstance() {
        return INSTANCE;
    }

    public static class LogObj {
        public void logUpload(int logType, String content) {
            Log.i("NewtvSdk", logType + "|" + content);
        }
    }

    public static class CheckQueryObj {
        /** Whether the platform licenses a program to this app: never, with no platform here */
        public boolean query(String appId, String id, String type) {
            return false;
        }
    }

    public static class LoginObj {
        /** The platform's answer as JSON; errorCode "1" would mean authorised */
        public String deviceLogin(int type) {
            return "{\"errorCode\":\"0\",\"message\":\"device not authorised: no licence platform\",\"uid\":\"\"}";
        }
    }
}
