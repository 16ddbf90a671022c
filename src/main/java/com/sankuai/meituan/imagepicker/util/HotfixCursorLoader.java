package com.sankuai.meituan.imagepicker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * The picker's MediaStore query. A query that the provider refuses (storage gone, a permission
 * taken back) gives a null cursor, which the picker screens skip, instead of ending the loader's
 * thread with the exception.
 */
public class HotfixCursorLoader extends CursorLoader {

    public HotfixCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
