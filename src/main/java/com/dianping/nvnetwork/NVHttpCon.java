/*
 * Adapts the platform HttpURLConnection calls to the network service. Writes collect in an
 * in-memory body, and nothing is sent until some call needs the answer: response code, message,
 * streams or headers. That call goes through execute, which builds one Request, sends it and keeps
 * the Response. Every later call reads the kept Response. Header getters cannot throw, so they
 * treat a failed send as an answer with no headers.
 */
package com.dianping.nvnetwork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HttpURLConnection whose request goes through the network service: the body written to it is
 * kept, and the first read of the answer sends the request (execSync) with the method, the
 * request properties and the longer of the two timeouts. A request that gets no answer fails the
 * read with an IOException.
 */
class NVHttpCon extends HttpURLConnection {
    private final NVNetworkService service;
    private ByteArrayOutputStream body;
    /**
     * Set only by execute and never cleared, so a connection sends its request at most once.
     * headerList keeps the answer's headers in the map's iteration order for the position-based
     * getters.
     */
    private Response response;
    private List<Map.Entry<String, String>> headerList;

    NVHttpCon(URL url, NVNetworkService service) {
        super(url);
        this.service = service;
    }

    @Override
    public void connect() throws IOException {
        // Only marks the connection as connected; the network is not touched until an answer is
        // needed.
        connected = true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    /** The service's transport makes the TLS connection with its own settings. */
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    }

    /** The service's transport makes the TLS connection with its own settings. */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Once the answer is kept, the request has already gone out, so a body written now could
        // never be sent.
        if (response != null) {
            throw new ProtocolException("cannot write request body after response has been read");
        }
        if (body == null) {
            body = new ByteArrayOutputStream();
            doOutput = true;
            // A GET that is given a body is sent as POST; any other method set before, such as
            // PUT, stays.
            if ("GET".equals(method)) {
                method = "POST";
            }
        }
        return body;
    }

    private Response execute() throws IOException {
        if (response == null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Request headers hold one value per name, so only the first value of each property's
            // list is sent. Entries with a null key or an empty list are skipped.
            for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            // The longer timeout wins: connect 5000 and read 15000 give 15000 ms, and both left at
            // 0 give 0, the request's default.
            Request.Builder builder = new Request.Builder().url(url.toString()).method(method).headers(headers)
                    .timeout(Math.max(getConnectTimeout(), getReadTimeout())).isSync(true);
            if (body != null) {
                // The body is handed over as a new stream over a copy of the buffer, so the
                // service reads it from the start.
                builder.input(new ByteArrayInputStream(body.toByteArray()));
            }
            Response answer = service.execSync(builder.build());
            // A negative status means no answer. An IOException error is rethrown as is; any other
            // error is wrapped with its text. response stays null, so the next read sends the
            // request again.
            if (answer.statusCode() < 0) {
                Object error = answer.error();
                throw error instanceof IOException ? (IOException) error : new IOException(String.valueOf(error));
            }
            response = answer;
            connected = true;
            // A null header map leaves an empty list, so the getters below never need a null
            // check.
            headerList = new ArrayList<Map.Entry<String, String>>();
            if (answer.headers() != null) {
                headerList.addAll(answer.headers().entrySet());
            }
        }
        return response;
    }

    @Override
    public int getResponseCode() throws IOException {
        return execute().statusCode();
    }

    /** The service's answer carries no reason phrase. */
    @Override
    public String getResponseMessage() throws IOException {
        // Still sends the request, so this call fails the same way the other reads do when no
        // answer comes.
        execute();
        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        Response answer = execute();
        // A status of 400 or more throws FileNotFoundException; that body is then read through
        // getErrorStream. A null body reads as an empty stream.
        if (answer.statusCode() >= 400) {
            throw new FileNotFoundException(url.toString());
        }
        return new ByteArrayInputStream(answer.result() == null ? new byte[0] : answer.result());
    }

    @Override
    public InputStream getErrorStream() {
        // Never sends the request. It returns null before any answer, for a status under 400, or
        // when the body is null.
        if (response == null || response.statusCode() < 400 || response.result() == null) {
            return null;
        }
        return new ByteArrayInputStream(response.result());
    }

    /**
     * Lets the header getters, which cannot throw IOException, trigger the send. false means there
     * was no answer, and they then return null or an empty map.
     */
    private boolean answered() {
        try {
            execute();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getHeaderField(String key) {
        if (key == null || !answered()) {
            return null;
        }
        for (Map.Entry<String, String> e : headerList) {
            // Names match without regard to case, and the first match in list order wins. For
            // example, "Content-Type" finds "content-type".
            if (key.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    @Override
    public String getHeaderFieldKey(int position) {
        // headerList holds only headers, so position 0 is the first header. Positions out of
        // range, or no answer, give null.
        return answered() && position >= 0 && position < headerList.size() ? headerList.get(position).getKey() : null;
    }

    @Override
    public String getHeaderField(int position) {
        return answered() && position >= 0 && position < headerList.size() ? headerList.get(position).getValue() : null;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        if (answered()) {
            for (Map.Entry<String, String> e : headerList) {
                // Each name maps to a one-element list, since the answer keeps one value per name.
                fields.put(e.getKey(), Collections.singletonList(e.getValue()));
            }
        }
        // Read-only, and empty when the request got no answer.
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public int getContentLength() {
        // The header wins: " 42 " gives 42 and "abc" gives -1, without looking at the body. With
        // no header, the body's byte count is used, or -1 when there is no body. The header lookup
        // may send the request.
        String length = getHeaderField("content-length");
        if (length != null) {
            try {
                return Integer.parseInt(length.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return response != null && response.result() != null ? response.result().length : -1;
    }
}
