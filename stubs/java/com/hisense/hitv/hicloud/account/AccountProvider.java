/*
 * Stand-in for the TV vendor's account app (another program on the TV, package
 * com.hisense.hitv.hicloud.account): its sign-on provider, which answers the app key's query for
 * the login token (sort order "3") with the signed-in account's row, and for an anonymous token
 * (sort order "1") with a guest's. Nobody is signed in unless signIn is called.
 */
package com.hisense.hitv.hicloud.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class AccountProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hisense.hitv.hicloud.account.provider";
    private static final String[] COLUMNS = {"Reply", "Token", "CustomerId", "SubscriberId", "ValidTime", "ErrCode", "ErrDesc", "Name"};
    private static volatile Object[] account;

    public static void signIn(String name, String token, int customerId) {
        account = new Object[]{"0", token, customerId, customerId, 7200, null, null, name};
    }

    public static void signOut() {
        account = null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if ("1".equals(sortOrder)) {
            cursor.addRow(new Object[]{"2", "guest", 0, 0, 7200, null, null, null});
        } else if (account != null) {
            cursor.addRow(account);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
