package com.meituan.passport.common.listener;

/**
 * Told of the result of a screen's request: a status that the screen knows and its data (the
 * answer, or the error).
 */
public interface ResultListener {
    <T> void onResult(int status, T data);
}
