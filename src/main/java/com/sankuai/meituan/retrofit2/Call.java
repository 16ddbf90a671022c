package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * One invocation of a service method: run it now (execute) or in the background (enqueue).
 */
public interface Call<T> extends Cloneable {

    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Request request();

    Call<T> clone();
}
