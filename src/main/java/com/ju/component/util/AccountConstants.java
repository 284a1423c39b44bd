package com.ju.component.util;

import android.net.Uri;

/**
 * The app's credentials that the vendor account app checks, and where that app answers.
 */
public final class AccountConstants {
    /** The app key sent to the account app */
    public static String accountToken;
    /** The app secret sent to the account app */
    public static String accountName;

    public static final class AccountUris {
        /** The account app's sign-on provider */
        public static final Uri signonUri = Uri.parse("content://com.hisense.hitv.hicloud.account.provider/signon");
    }
}
