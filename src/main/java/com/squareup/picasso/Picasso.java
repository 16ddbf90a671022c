/*
 * Offers Picasso's calls on top of Glide: with() returns a process-wide instance, and each load
 * overload wraps a Glide request together with its model in a RequestCreator. When a Downloader is
 * given, the constructor registers a loader so that Glide's GlideUrl loads fetch their stream
 * through it; otherwise Glide's own loaders stay in place. Requests report to the static
 * requestMonitor, which is package-private and can be replaced only by code in this package.
 */
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image loading with Picasso's calls, carried out by Glide: with(context).load(url).into(target).
 * Network images are fetched by the downloader that the Builder was given.
 */
public class Picasso extends PicassoBase {

    public enum LoadedFrom {
        MEMORY,
        DISK,
        NETWORK
    }

    /**
     * Told when a request starts (with its target), fails (with the error, the source and the
     * target) and succeeds (with the bitmap, the source and the target).
     */
    public interface RequestMonitor {
        void onStart(Object target);

        void onException(Exception e, Object url, Object tag, boolean uiThread);

        void onResourceReady(Object data, Object url, Object tag, boolean uiThread, boolean fromCache);
    }

    /** The monitor every request reports to; it records nothing until one is set. */
    static RequestMonitor requestMonitor = new RequestMonitor() {
        @Override
        public void onStart(Object target) {
        }

        @Override
        public void onException(Exception e, Object url, Object tag, boolean uiThread) {
        }

        @Override
        public void onResourceReady(Object data, Object url, Object tag, boolean uiThread, boolean fromCache) {
        }
    };

    private static volatile Picasso singleton;

    Picasso(Context context, final Downloader downloader) {
        // Prefers the application context, so the instance does not hold on to an activity; it
        // falls back to the given context when there is none.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        // Uses this.context, the context chosen above, not the parameter.
        init(this.context);
        if (downloader != null) {
            // Routes Glide's GlideUrl-to-stream loads on this instance through the downloader.
            glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                @Override
                public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                    return new DownloaderLoader(downloader);
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

    public static Picasso with(Context context) {
        // Double-checked locking: the volatile field lets threads that see it non-null skip the
        // lock. The singleton is built without a downloader, and an instance from Builder.build()
        // is not stored here, so with() never returns it.
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) {
                    singleton = new Builder(context).build();
                }
            }
        }
        return singleton;
    }

    /** The bitmap pool that Glide decodes into. */
    public static BitmapPool bitmapPool() {
        return getBitmapPool();
    }

    public RequestCreator load(String path) {
        // Each load asks Glide's request manager for the chosen context; the model is kept so that
        // monitor reports can name the source.
        return new RequestCreator(getRequestManager(context).load(path), path);
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(getRequestManager(context).load(uri), uri);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(getRequestManager(context).load(file), file);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(getRequestManager(context).load(resourceId), resourceId);
    }

    public static class Builder {
        private final Context context;
        private Downloader downloader;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Optional; a null downloader, the default, leaves Glide's own network loading in place.
         */
        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Picasso build() {
            return new Picasso(context, downloader);
        }
    }

    /** Hands Glide's network loads to the downloader. */
    private static class DownloaderLoader implements ModelLoader<GlideUrl, InputStream> {
        private final Downloader downloader;

        DownloaderLoader(Downloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public DataFetcher<InputStream> getResourceFetcher(final GlideUrl model, int width, int height) {
            return new DataFetcher<InputStream>() {
                // Kept so that cleanup can close the stream that loadData opened.
                private InputStream stream;

                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // Turns Glide's URL back into a Uri for the downloader; the call blocks on
                    // whatever thread Glide runs the fetch on.
                    stream = downloader.load(Uri.parse(model.toStringUrl()));
                    return stream;
                }

                @Override
                public void cleanup() {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            // nothing more to release
                        }
                    }
                }

                @Override
                public String getId() {
                    // Glide's cache key of the URL identifies the data, so equal URLs share cached
                    // results.
                    return model.getCacheKey();
                }

                // Nothing to interrupt: a load already inside downloader.load runs until the
                // downloader returns.
                @Override
                public void cancel() {
                }
            };
        }
    }
}
