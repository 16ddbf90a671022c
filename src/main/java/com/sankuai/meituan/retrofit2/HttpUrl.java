/*
 * Wraps a java.net.URI that parse accepts only when the scheme is http or https and a host is
 * present, and offers its host, raw path and decoded query parameters. The nested Builder joins
 * scheme, host, an optional port, path segments and a raw query into one string and parses it with
 * URI.create.
 */
package com.sankuai.meituan.retrofit2;

import java.net.URI;

/**
 * An http or https URL, parsed or built from its parts.
 */
public final class HttpUrl {
    private final URI uri;

    private HttpUrl(URI uri) {
        this.uri = uri;
    }

    /** The URL, or null when it is not an http or https URL. */
    public static HttpUrl parse(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // && binds tighter than ||, so this rejects any scheme other than http or https and
            // any URI without a host. A missing scheme is rejected too, since
            // equalsIgnoreCase(null) is false. Syntax errors land in the catch below.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) || uri.getHost() == null) {
                return null;
            }
            return new HttpUrl(uri);
        } catch (Exception e) {
            return null;
        }
    }

    public URI uri() {
        return uri;
    }

    public String host() {
        return uri.getHost();
    }

    public String encodedPath() {
        return uri.getRawPath();
    }

    /** The first value of the query parameter, decoded, or null. */
    public String queryParameter(String name) {
        String query = uri.getRawQuery();
        if (query == null) return null;
        // Keys are compared still encoded and only the value is decoded. For the query
        // "a=1&b=x%20y", queryParameter("b") gives "x y". A bare key such as "flag" gives the
        // empty string.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                try {
                    return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public static final class Builder {
        private String scheme = "http";
        private String host;
        private int port = -1;
        private final StringBuilder path = new StringBuilder();
        private String query;

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        /** Appends the segments of a path such as "a/b/c". */
        public Builder addPathSegments(String segments) {
            // Empty pieces are dropped, so "a//b/" appends "/a/b". Segments are appended as given,
            // not encoded.
            for (String segment : segments.split("/")) {
                if (!segment.isEmpty()) path.append('/').append(segment);
            }
            return this;
        }

        /** Sets the encoded query (without '?'); null for none. */
        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public HttpUrl build() {
            StringBuilder sb = new StringBuilder(scheme).append("://").append(host);
            // The default port of -1, and any value up to 0, adds no port. An empty path becomes
            // "/".
            if (port > 0) sb.append(':').append(port);
            sb.append(path.length() == 0 ? "/" : path.toString());
            if (query != null) sb.append('?').append(query);
            return new HttpUrl(URI.create(sb.toString()));
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
