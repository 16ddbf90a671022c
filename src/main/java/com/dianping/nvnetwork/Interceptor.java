package com.dianping.nvnetwork;

/**
 * Sees each request of a network service on its way out and may change it, answer it, or change
 * the answer; it runs off the main thread.
 */
public interface Interceptor {

    Response intercept(Chain chain);

    interface Chain {
        Request request();

        Response proceed(Request request);
    }
}
