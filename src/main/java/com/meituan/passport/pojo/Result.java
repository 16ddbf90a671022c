package com.meituan.passport.pojo;

/**
 * An answer of the passport server that carries a value and, for the calls that sign in again, a
 * new token.
 */
public class Result<T> {
    public T data;
    public String token;

    public String getToken() {
        return token;
    }
}
