/*
 * Reports HTTP transfer progress to a listener that callers put into the HttpContext under
 * "progress". As a request interceptor it posts a requested event. As a response interceptor it
 * first posts a responded event with the expected total, then swaps the response entity for a
 * wrapper whose content stream counts bytes and posts throttled progress events. Every event goes
 * through a Handler on the main looper, so the listener runs on the main thread, in posting order,
 * after the interceptor has returned. An optional Long under "gap" sets the minimum milliseconds
 * between progress events.
 */
package com.sankuai.common.net.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

@Singleton
public class ProgressInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {

    /**
     * Bound to the main looper at construction, so posting works from whatever thread runs the
     * HTTP client.
     */
    private final Handler mHandler;

    @Inject
    public ProgressInterceptor() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        final ProgressListener listener = (ProgressListener) context.getAttribute("progress");

        // Only a Long is honoured; a missing attribute or any other type, such as an Integer,
        // keeps the 50 ms default.
        Object value = context.getAttribute("gap");
        long gap = 50;
        if (value instanceof Long) {
            gap = (Long) value;
        }
        // With no listener, or a response without an entity, the response is left untouched and
        // nothing is posted.
        if (listener != null && response.getEntity() != null) {
            HttpEntity entity = response.getEntity();
            // Replacing the entity means anything that reads the body afterwards reads through the
            // counting stream.
            HttpEntity wrapper = new ProgressHttpEntity(entity, listener, gap);
            response.setEntity(wrapper);
            final ProgressEvent event = new ProgressEvent();
            event.setType(ProgressEvent.TYPE_RESPONSED);
            // Taken from the wrapper, so an unknown or zero length is reported as 8000 rather than
            // -1 or 0.
            event.setTotal(wrapper.getContentLength());
            // The event is built on the calling thread and only delivered on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.updateProgress(event);
                }
            });
        }
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // Uses the same attribute key as the response side, so one listener sees both ends of the
        // exchange.
        final ProgressListener listener = (ProgressListener) context.getAttribute("progress");
        if (listener != null) {
            final ProgressEvent event = new ProgressEvent();
            event.setType(ProgressEvent.TYPE_REQUESTED);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.updateProgress(event);
                }
            });
        }
    }

    public interface ProgressListener {
        /**
         * Called when download progress
         */
        void updateProgress(ProgressEvent event);
    }

    /**
     * Mutable holder filled in before posting; each post creates a fresh instance, so a delivered
     * event is not changed afterwards.
     */
    public static class ProgressEvent {

        public static final int TYPE_INIT = 0;
        public static final int TYPE_REQUESTED = 1;
        public static final int TYPE_RESPONSED = 2;
        public static final int TYPE_PROGRESS = 3;
        private int mType;
        private long mReaded;
        private long mTotal;

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }

        public long getReaded() {
            return mReaded;
        }

        public void setReaded(long readed) {
            mReaded = readed;
        }

        public long getTotal() {
            return mTotal;
        }

        public void setTotal(long total) {
            mTotal = total;
        }

    }

    /**
     * Every getContent call returns a new counting stream over the wrapped content, each with its
     * own count starting at zero.
     */
    static class ProgressHttpEntity extends HttpEntityWrapper {

        private ProgressListener listener;
        private final long gap;

        public ProgressHttpEntity(final HttpEntity entity, final ProgressListener listener, long gap) {
            super(entity);
            this.listener = listener;
            this.gap = gap;
        }

        @Override
        public InputStream getContent() throws IOException {
            return new ProgressInputStream(super.getContent(), super.getContentLength(), listener, gap);
        }

        @Override
        public long getContentLength() {
            final long temp = super.getContentLength();
            // Example: a chunked response with length -1 reports 8000, the same fallback the
            // stream applies to its total.
            return temp > 0 ? temp : 8000;
        }
    }

    /**
     * Every read is delegated to the wrapped stream and the bytes returned are added to count; end
     * of stream (-1) and zero-byte reads add nothing and post nothing.
     */
    static class ProgressInputStream extends InputStream {

        /**
         * Running byte total copied into each progress event.
         */
        private int count;
        private final Handler handler;
        private final long contentLength;
        final ProgressListener listener;
        private InputStream inputStream;
        private final long gap;
        /**
         * Starts at 0, so the first successful read always passes the throttle.
         */
        private long lastUpdateTime;

        public ProgressInputStream(final InputStream inputStream, long contentLength,
                                   ProgressListener listener, long gap) {
            this.inputStream = inputStream;
            if (contentLength > 0) {
                this.contentLength = contentLength;
            } else {
                this.contentLength = 8000;
            }
            this.listener = listener;
            // Has its own main-looper Handler, separate from the interceptor's, so events can be
            // posted from whatever thread reads the stream.
            this.handler = new Handler(Looper.getMainLooper());
            this.gap = gap;
        }

        @Override
        public int read() throws IOException {
            final int temp = inputStream.read();
            if (temp != -1) {
                count++;
                updateProgress();
            }
            return temp;
        }

        @Override
        public int read(byte[] b) throws IOException {
            final int temp = inputStream.read(b);
            if (temp > 0) {
                count += temp;
                updateProgress();
            }
            return temp;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            final int temp = inputStream.read(b, off, len);
            if (temp > 0) {
                count += temp;
                updateProgress();
            }
            return temp;
        }

        @Override
        public void close() throws IOException {
            // InputStream's own close does nothing, so closing the wrapped stream is the step that
            // releases the connection's content.
            super.close();
            IoUtils.closeQuietly(inputStream);
        }

        void updateProgress() {
            long time = System.currentTimeMillis();
            // Throttle example: with gap 50 and reads at 1000, 1030 and 1060 ms, events go out at
            // 1000 and 1060, while the 1030 read only raises count. Any read within gap of the
            // last event, the final one included, posts nothing.
            if (time - lastUpdateTime <= gap) {
                return;
            }
            lastUpdateTime = time;
            if ( listener != null) {
                final ProgressEvent event = new ProgressEvent();
                event.setType(ProgressEvent.TYPE_PROGRESS);
                event.setTotal(contentLength);
                // Captured now, so the event carries the count as of this read even if later reads
                // finish before it is delivered.
                event.setReaded(count);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.updateProgress(event);
                        }
                    }
                });
            }
        }
    }

}
