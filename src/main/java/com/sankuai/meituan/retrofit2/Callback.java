package com.sankuai.meituan.retrofit2;

/**
 * Receives the outcome of an enqueued call, on the main thread.
 */
public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
