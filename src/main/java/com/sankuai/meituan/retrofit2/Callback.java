package com.sankuai.meituan.retrofit2;

/**
 * The outcome of an enqueued Call.
 */
public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
