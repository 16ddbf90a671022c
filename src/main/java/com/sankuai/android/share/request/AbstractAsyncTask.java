/*
 * Base for background jobs whose work lives in runTask. doInBackground runs it and records either
 * its return value or the exception it threw. onPostExecute then calls onSuccess or onError on the
 * main thread, and onFinish after that. Subclasses override these empty hooks rather than the
 * AsyncTask callbacks.
 */
package com.sankuai.android.share.request;

import android.os.AsyncTask;

import org.apache.http.client.HttpResponseException;

public abstract class AbstractAsyncTask<T> extends AsyncTask<Void, Integer, T> {
    private T result;
    private Exception exception;

    public AbstractAsyncTask() {

    }

    protected abstract T runTask() throws Exception;

    protected T runInBackground(Void... voids) {
        try {
            this.result = runTask();
            // The exception is cleared on success and the result on failure, so onPostExecute can
            // branch on the exception alone.
            this.exception = null;
        } catch (Exception e) {
            this.result = null;
            this.exception = e;
        }
        return getResult();
    }

    public void onSuccess(T result) {
    }

    public void onError(Exception exception) {
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        return result;
    }

    public void onFinish() {
    }

    @Override
    protected T doInBackground(Void... arrvoid) {
        return this.runInBackground(arrvoid);
    }

    public String getErrorMessage() {
        if (this.exception instanceof HttpResponseException) {
            return this.exception.getMessage();
        }
        // Any other exception type, or none at all, yields this fixed message.
        return "数据获取失败，请稍候重试";
    }

    @Override
    protected void onPostExecute(T result) {
        try {
            if (this.exception == null) {
                this.onSuccess(result);
            } else {
                this.onError(this.exception);
            }
        } catch (Exception e) {
            // An exception from onSuccess or onError is only printed, and onFinish still runs.
            e.printStackTrace();
        } finally {
            this.onFinish();
        }
    }
}
