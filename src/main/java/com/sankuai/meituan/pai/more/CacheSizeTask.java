package com.sankuai.meituan.pai.more;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.util.CacheCleaner;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The size of the app's cache folders (internal and external), measured off the main thread and
 * shown on the more page's cache row. Started when the page's view is created it only measures;
 * started from the row's click (the fragment's viewCreated cleared) it empties the folders first.
 */
class CacheSizeTask extends AsyncTask<Void, Void, Long> {

    private final WeakReference<MoreFragment> fragment;
    private final Context context;
    private final boolean clear;

    CacheSizeTask(MoreFragment fragment, Context context) {
        this.fragment = new WeakReference<MoreFragment>(fragment);
        this.context = context;
        this.clear = !fragment.viewCreated;
    }

    @Override
    protected Long doInBackground(Void... params) {
        if (clear) {
            CacheCleaner.clear(context);
        }
        File[] dirs = {context.getCacheDir(), context.getExternalCacheDir()};
        long size = 0;
        for (File dir : dirs) {
            if (dir != null) {
                size += sizeOf(dir);
            }
        }
        return size;
    }

    @Override
    protected void onPostExecute(Long size) {
        MoreFragment more = fragment.get();
        View view = more == null ? null : more.getView();
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.cache_size)).setText(Formatter.formatFileSize(context, size));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
