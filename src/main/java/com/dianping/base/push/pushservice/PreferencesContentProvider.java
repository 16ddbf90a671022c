/*
 * Exposes the named preference files behind Preferences through a content-provider interface. Each
 * URI carries the file name and key as query parameters. Its path (string, int or long) selects
 * the value type through a UriMatcher that onCreate builds under the package name plus ".dppush"
 * authority. query returns a one-column cursor holding the stored value or the default, insert
 * writes the "value" entry from ContentValues, and delete removes a key. update and getType do
 * nothing.
 */
package com.dianping.base.push.pushservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class PreferencesContentProvider extends ContentProvider {
    public static final String TYPE_STRING = "string";
    public static final String TYPE_INT = "int";
    public static final String TYPE_LONG = "long";
    private static final int MATCH_STRING = 1;
    private static final int MATCH_INT = 2;
    private static final int MATCH_LONG = 3;
    private static final String[] PROJECTION = new String[]{"value"};
    private Context context;
    private UriMatcher uriMatcher;

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final String name = uri.getQueryParameter("name");
        final String key = uri.getQueryParameter("key");
        // Always reports one deleted row, whether or not the key existed.
        Preferences.getInstance(context, name).remove(key);
        return 1;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final String name = uri.getQueryParameter("name");
        final String key = uri.getQueryParameter("key");
        final int match = uriMatcher.match(uri);
        switch (match) {
            case MATCH_STRING:
                Preferences.getInstance(context, name).putString(key, values.getAsString("value"));
                break;
            case MATCH_INT:
                // The int and long cases unbox the "value" entry, so a missing or wrongly typed
                // value fails here.
                Preferences.getInstance(context, name).putInt(key, values.getAsInteger("value"));
                break;
            case MATCH_LONG:
                Preferences.getInstance(context, name).putLong(key, values.getAsLong("value"));
                break;
            default:
                break;
        }
        // Returns null rather than a row URI, and an unmatched path writes nothing.
        return null;
    }

    @Override
    public boolean onCreate() {
        this.context = getContext();
        final String authority = context.getPackageName() + ".dppush";
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, TYPE_STRING, MATCH_STRING);
        uriMatcher.addURI(authority, TYPE_INT, MATCH_INT);
        uriMatcher.addURI(authority, TYPE_LONG, MATCH_LONG);
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final String name = uri.getQueryParameter("name");
        final String key = uri.getQueryParameter("key");
        final String defValue = uri.getQueryParameter("defValue");
        int match = uriMatcher.match(uri);
        MatrixCursor cursor = new MatrixCursor(PROJECTION, 1);
        switch (match) {
            case MATCH_STRING:
                final String strValue = Preferences.getInstance(context, name).getString(key, defValue);
                cursor.newRow().add(strValue);
                break;
            case MATCH_INT:
                // For the int and long types, defValue is parsed as a number, so it must be
                // present and numeric, for example defValue=0. The string case passes it through
                // and may pass null.
                final int intValue = Preferences.getInstance(context, name).getInt(key, Integer.parseInt(defValue));
                cursor.newRow().add(intValue);
                break;
            case MATCH_LONG:
                final long longValue = Preferences.getInstance(context, name).getLong(key, Long.parseLong(defValue));
                cursor.newRow().add(longValue);
                break;
            // An unmatched path returns the cursor with no rows.
            default:
                break;
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
