/*
 * Describes a request for an offline bundle identified by name and version, assembled through the
 * nested Builder, which sets name, version, listener and the force flag. Two requests are equal
 * when their names and versions match. Hash-based collections therefore treat two requests for the
 * same bundle as duplicates, whatever their listener, force flag or other fields.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

public final class OfflineBundleRequest {
    String name;
    String version;
    String scope;
    IRequestListener listener;
    long timestamp;
    boolean cancelled;
    boolean force;

    private OfflineBundleRequest() {
    }

    public interface IRequestListener {
        void onFailure(OfflineBundleRequest request, Throwable err);
    }

    public static class Builder {
        /**
         * The Builder fills this single instance and build returns it as is, so a setter called
         * after build changes the request already handed out.
         */
        private OfflineBundleRequest request = new OfflineBundleRequest();

        public Builder setName(String name) {
            request.name = name;
            return this;
        }

        public Builder setVersion(String version) {
            request.version = version;
            return this;
        }

        public Builder setListener(IRequestListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder setForce(boolean isForce) {
            request.force = isForce;
            return this;
        }

        public OfflineBundleRequest build() {
            return request;
        }

    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OfflineBundleRequest)) {
            return false;
        }

        OfflineBundleRequest o = (OfflineBundleRequest) obj;
        // TextUtils.equals treats two nulls as equal, so two requests with neither name nor
        // version are equal.
        return TextUtils.equals(name, o.name) && TextUtils.equals(version, o.version);
    }

    @Override
    public int hashCode() {
        // Null and empty strings add nothing. For name "a" with no version the result is 97;
        // adding version "1" gives 97*31 + 49 = 3056.
        int code = 0;
        if (!TextUtils.isEmpty(name)) {
            code += name.hashCode();
        }
        if (!TextUtils.isEmpty(version)) {
            code = code * 31 + version.hashCode();
        }
        return code;
    }
}
