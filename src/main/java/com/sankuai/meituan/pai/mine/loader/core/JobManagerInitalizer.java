/*
 * Android creates this ContentProvider and calls onCreate before the Application's onCreate, and
 * that hook initializes JobManager with a default Configuration and the provider's context. None
 * of its data methods serve any data.
 */
package com.sankuai.meituan.pai.mine.loader.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 注意这里，JobManagerInitalizer是ContentProvider的子类，会在Application初始化的时候初始化
 * JobManager的配置
 */
public class JobManagerInitalizer extends ContentProvider {
    /**
     * Stub that reports zero rows deleted; insert, query and getType likewise return null and
     * update returns zero.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        Configuration configuration = new Configuration.Builder().build();
        JobManager.initialize(getContext(), configuration);
        // Returning true tells Android the provider loaded, after JobManager has been set up.
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
