package com.meituan.mars.android.collector.utils;

import android.content.Context;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;

import java.io.File;

/**
 * The collector keeps its records in a fixed set of files; start() hands each of them, existing
 * or not, to the listener and then says it is done.
 */
public class CollectorFileManager {
    public static final int FILE_COUNT = 10;

    public interface RecordFileListener {
        void onFile(File file);

        void onFinish();
    }

    private RecordFileListener listener;

    public void setListener(RecordFileListener listener) {
        this.listener = listener;
    }

    public static File getRecordDir(Context context) {
        return new File(context.getFilesDir(), "collector/" + ProcessInfoProvider.getInstance(context).getProcessName());
    }

    public void start() {
        if (listener == null) {
            return;
        }
        Context context = LocationCollector.getContext();
        if (context != null) {
            File dir = getRecordDir(context);
            if (dir.exists() || dir.mkdirs()) {
                for (int i = 0; i < FILE_COUNT; i++) {
                    listener.onFile(new File(dir, "record_" + i));
                }
            }
        }
        listener.onFinish();
    }
}
