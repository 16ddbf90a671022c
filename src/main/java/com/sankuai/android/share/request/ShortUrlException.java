package com.sankuai.android.share.request;

/**
 * The short-url service refused a URL or gave no short form for it.
 */
public class ShortUrlException extends Exception {

    public ShortUrlException(String message) {
        super(message);
    }
}
