/*
 * Holds the status code, body stream and header map captured by DownloadConnect.connect() and
 * classifies them. isResumable accepts any 2xx code with a stream. isSuccessful requires 206 plus
 * a Content-Range header. isRedirect matches 301 or 302.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;
import com.dianping.starman.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadResponseConnected implements DownloadConnectionAction.Connected {
    private int statusCode;
    private InputStream inputStream;
    private Map<String, List<String>> headers;


    public DownloadResponseConnected(int statusCode, InputStream inputStream, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.headers = headers;
    }

    @Override
    public int getResponseCode() throws IOException {
        return statusCode;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return headers;
    }

    @Override
    public boolean isResumable() {
        // Integer division keeps only the hundreds digit: 200 and 206 give 2 and pass, while 304
        // gives 3 and fails. A null stream also gives false.
        return statusCode / 100 == 2 && inputStream != null;
    }

    @Override
    public boolean isSuccessful() {
        // containsKey is called on headers directly, so headers must be non-null here. A 200
        // response gives false even when it carries Content-Range.
        return statusCode == Constant.Network.PARTIAL_CONTENT && headers.containsKey(Constant.Network.CONTENT_RANGE);
    }

    @Override
    public boolean isRedirect() {
        // Only these two codes count; 303, 307 and other 3xx codes give false.
        return statusCode == Constant.Network.MOVED_PERMANENTLY || statusCode == Constant.Network.FOUND;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("statusCode : ").append(statusCode);
        // Prints only the first value of each header, e.g. "statusCode : 200 Content-Length >
        // 1024". With no headers, only the status part is returned.
        if (headers == null || headers.isEmpty()) {
            return builder.toString();
        }
        Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
        for (Map.Entry<String, List<String>> entry : entries) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            if (value != null && !value.isEmpty()) {
                builder.append(" ").append(key).append(" > ").append(value.get(0));
            }
        }
        return builder.toString();
    }
}
