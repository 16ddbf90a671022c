package com.meituan.passport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Tells the app's other processes of a change of the login state: an update of
 * {@link #buildUri(String, int)} (the process that changed it, and what changed) notifies
 * every observer of that uri, in whichever process it is registered.
 */
public class PassportContentProvider extends ContentProvider {

    /** The app's id and ".passport" (AbsLoginActivity refuses the library's own default). */
    public static final String AUTHORITY = "com.sankuai.meituan.pai.passport";

    public static Uri buildUri(String processName, int code) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(processName).appendPath(String.valueOf(code)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
}
