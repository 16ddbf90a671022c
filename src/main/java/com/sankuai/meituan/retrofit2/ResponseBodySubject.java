/*
 * Decorates a response body so that its stream is an InputStreamSubject reporting to an observer.
 * Length, type and close pass through to the wrapped body.
 */
package com.sankuai.meituan.retrofit2;

import java.io.InputStream;

/**
 * A response body whose stream tells an observer of its reads and close.
 */
class ResponseBodySubject extends ResponseBody {
    private final ResponseBody body;
    private InputStreamSubject source;
    private InputStreamObserver observer;

    ResponseBodySubject(ResponseBody body) {
        this.body = body;
    }

    void setInputStreamObserver(InputStreamObserver observer) {
        this.observer = observer;
        // The observer may be set before or after source(); a stream already made is updated as
        // well.
        if (source != null) {
            source.setInputStreamObserver(observer);
        }
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public String contentType() {
        return body.contentType();
    }

    @Override
    public InputStream source() {
        // The wrapping stream is made once and then reused. A null source from the wrapped body is
        // not cached, so each later call asks the body again.
        if (source == null) {
            InputStream in = body.source();
            if (in == null) {
                return null;
            }
            source = new InputStreamSubject(in);
            source.setInputStreamObserver(observer);
        }
        return source;
    }

    @Override
    public void close() {
        body.close();
    }
}
