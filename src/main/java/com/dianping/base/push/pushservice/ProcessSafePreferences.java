/*
 * Stores and reads typed key/value settings through a ContentResolver, so every process of the app
 * reaches the same content provider, under the authority made of the package name plus ".dppush".
 * Each call builds a content URI whose path picks the value type (int, long or string) and whose
 * query parameters carry the set name, the key and, for reads, the default. Reads call query and
 * take column 0 of the first row, writes call insert with a single "value" column, and remove
 * calls delete. Nothing is cached locally, so every call goes to the provider.
 */
package com.dianping.base.push.pushservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProcessSafePreferences {

    /**
     * name is sent as the "name" query parameter on every URI and selects which set of values the
     * provider works on, while authority fixes which provider receives the call.
     */
    private ContentResolver resolver;
    private String authority;
    private String name;

    private ProcessSafePreferences(Context context, String package_name) {
        resolver = context.getContentResolver();
        authority = context.getPackageName() + ".dppush";
        name = package_name;
    }

    /**
     * Uses the fixed set name "dppushservice"; each call builds a new instance, so nothing is
     * shared between callers.
     */
    public static ProcessSafePreferences getInstance(Context context) throws Exception {

        // A null context is turned into an exception here instead of failing later inside the
        // constructor.
        if (context == null) {
            throw new Exception("Application is dead");
        }

        return getInstance(context, "dppushservice");
    }

    public static ProcessSafePreferences getInstance(Context context, String package_name)
            throws Exception {
        if (context == null) {
            throw new Exception("Application is dead");
        }

        return new ProcessSafePreferences(context, package_name);
    }

    /**
     * The default travels to the provider as the "defValue" query parameter and is also returned
     * here when the cursor is null or has no rows; exceptions thrown by query are not caught and
     * reach the caller.
     */
    public int getInt(String key, int defValue) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendPath("int")
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key)
                .appendQueryParameter("defValue", String.valueOf(defValue))
                .build();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int val = cursor.getInt(0);
                cursor.close();
                return val;
            }
            cursor.close();
        }
        return defValue;
    }

    /**
     * Same flow as getInt: defValue is overwritten only when a first row exists, so a null or
     * empty cursor gives back the caller's default, and query exceptions are not caught.
     */
    public long getLong(String key, long defValue) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendPath("long")
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key)
                .appendQueryParameter("defValue", String.valueOf(defValue))
                .build();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                defValue = cursor.getLong(0);
            }
            cursor.close();
        }
        return defValue;
    }

    /**
     * Unlike the int and long readers, any exception from the query is swallowed and defValue is
     * returned; the cursor is closed on every path. A null default is left out of the query.
     */
    public String getString(String key, String defValue) {
        Uri.Builder builder = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendPath("string")
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key);
        if (defValue != null) {
            builder.appendQueryParameter("defValue", defValue);
        }
        Uri uri = builder.build();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                defValue = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defValue;
    }

    /**
     * Has no type path segment, so the provider receives only the name and key; exceptions from
     * delete are not caught.
     */
    public void remove(String key) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key)
                .build();
        resolver.delete(uri, null, null);
    }

    /**
     * Any failure from insert is swallowed, so the caller cannot tell whether the value was
     * stored.
     */
    public void putInt(String key, int value) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendPath("int")
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key)
                .build();
        try {
            ContentValues values = new ContentValues(1);
            values.put("value", value);
            resolver.insert(uri, values);
        } catch (Exception e) {
        }
    }

    public void putLong(String key, long value) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendPath("long")
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key)
                .build();
        ContentValues values = new ContentValues(1);
        values.put("value", value);
        try {
            resolver.insert(uri, values);
        } catch (Exception e) {
        }
    }

    /**
     * A null value is put into ContentValues and sent like any other; PushEnvironment passes null
     * here to clear pushToken. Insert failures are swallowed.
     */
    public void putString(String key, String value) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(authority)
                .appendPath("string")
                .appendQueryParameter("name", name)
                .appendQueryParameter("key", key)
                .build();
        ContentValues values = null;
        try {
            values = new ContentValues(1);
            values.put("value", value);
            resolver.insert(uri, values);
        } catch (Exception e) {
        }
    }
}
