/*
 * Shared constants: HTTP status codes and header names used by the network classes, plus task
 * result codes. Among those result codes, SUCCESS is 200 and the error codes are negative.
 */
package com.dianping.starman.util;

public class Constant {

    public static class Network {
        /**
         * DownloadResponseConnected.isSuccessful() checks for this code together with
         * CONTENT_RANGE.
         */
        public static final int PARTIAL_CONTENT = 206;
        public static final int OK = 200;
        public static final int MOVED_PERMANENTLY = 301;
        public static final int FOUND = 302;

        public static final String CONTENT_RANGE = "Content-Range";
        public static final String ETAG = "etag";
        public static final String CONTENT_LENGTH = "Content-Length";
        public static final String LOCATION = "Location";
        public static final String RANGE = "Range";
        /**
         * Starts a Range header value, as in "bytes=1024-" to request everything from byte 1024
         * on.
         */
        public static final String BYTES_PREFIX = "bytes=";
        public static final String IF_MATCH = "If-Match";

        public static final String LAST_MODIFIED = "Last-Modified";
        public static final String EXPIRES = "Expires";
    }

    public static class DownloadTaskStatusCode {
        public static final int SUCCESS = 200;
        /**
         * Error codes are negative, so they can never be confused with an HTTP status or with
         * SUCCESS.
         */
        public static final int ERROR_10000 = -10000;
        public static final int ERROR_10001 = -10001;
        public static final int ERROR_10002 = -10002;
        public static final int ERROR_10003 = -10003;
        public static final int ERROR_10004 = -10004;
        public static final int ERROR_10005 = -10005;
        public static final int ERROR_10006 = -10006;
        public static final int ERROR_10007 = -10007;
        public static final int ERROR_10008 = -10008;

    }
}
