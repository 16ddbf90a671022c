package com.bumptech.glide.load.data;

import android.content.res.Resources;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;

/**
 * Android 得到图片的方式
 */
public class StreamResourceFetcher implements DataFetcher {

    private final int resourceId;
    private final Resources resources;
    private InputStream stream;

    @Override
    public Object loadData(Priority priority) throws Exception {
        // The stream is kept in a field so that cleanup() can close it later.
        return openStream(priority);
    }

    public StreamResourceFetcher(Resources resources, int resourceId) {
        this.resourceId = resourceId;
        this.resources = resources;
    }


    public InputStream openStream(Priority priority) {
       // Each call overwrites the field, so cleanup() closes only the most recently opened stream.
       stream = resources.openRawResource(resourceId);
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                // A failure while closing is ignored.
                stream.close();
            } catch (IOException e) {

            }
        }
    }

    @Override
    public String getId() {
        return String.valueOf(resourceId);
    }

    @Override
    public void cancel() {
    }

}
