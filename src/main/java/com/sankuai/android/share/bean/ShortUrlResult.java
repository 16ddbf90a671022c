package com.sankuai.android.share.bean;

import java.util.List;

/**
 * The short-url service's answer: its code and message, and each URL with its short form.
 */
public class ShortUrlResult {

    public int code;
    public String message;
    public List<Urls> data;

    public static class Urls {
        public String originUrl;
        public String shortUrl;
    }
}
