package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * One request to a service method and its reply, run now (execute) or in the background (enqueue).
 */
public interface Call<T> {

    Response<T> execute() throws IOException;

    /**
     * Runs the request off the calling thread; the callback is called on the main thread.
     */
    void enqueue(Callback<T> callback);

    Request request();
}
