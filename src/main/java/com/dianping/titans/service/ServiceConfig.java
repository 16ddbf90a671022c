/*
 * Describes one offline caching rule and decides two things for it: whether a request URL falls
 * under the rule, and whether a cached entry is still fresh. Gson fills the annotated fields from
 * JSON, or the Builder fills them in code. match() applies the noQuery and file options before it
 * tries the lazily compiled url pattern. isValid() compares a CacheInfo's timestamp against maxAge
 * and, when a hash is set, also compares the stored hash.
 */
package com.dianping.titans.service;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Keep
public final class ServiceConfig {

    @Expose
    @SerializedName("file")
    String file;
    @Expose
    @SerializedName("url")
    String urlRegular;
    @Expose
    @SerializedName("headers")
    Map<String, String> headers = new HashMap<>();
    @Expose
    @SerializedName("maxAge")
    int maxAge;
    @Expose
    @SerializedName("exclude")
    boolean exclude;
    @Expose
    @SerializedName("mime")
    String mime;
    @Expose
    @SerializedName("noQuery")
    boolean noQuery;
    @Expose
    @SerializedName("hash")
    String hash;

    /**
     * Holds the compiled form of urlRegular once getPattern() first builds it. It is never
     * rebuilt, so a change to urlRegular after the first match has no effect.
     */
    private Pattern mPattern;

    String scope;

    ServiceConfig() {
        // This is 2,592,000 seconds.
        maxAge = 30 * 24 * 3600; // 一个月
    }

    /**
     * Compiles lazily and returns null while urlRegular is empty, so such a rule can only match
     * through its file field.
     */
    private Pattern getPattern() {
        if (mPattern == null && !TextUtils.isEmpty(urlRegular)) {
            mPattern = Pattern.compile(urlRegular);
        }
        return mPattern;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public String getMime() {
        return mime;
    }

    public String getUrlRegular() {
        return urlRegular;
    }

    public boolean isExclude() {
        return exclude;
    }

    public boolean isNoQuery() {
        return noQuery;
    }

    /**
     * An entry is fresh only inside the open interval (stamp, stamp + maxAge seconds). A set hash
     * then further requires a case-insensitive match with the entry's hash.
     */
    boolean isValid(CacheInfo info) {
        boolean valid;

        long stamp = info.stamp;
        // A zero or negative maxAge turns caching off for the rule, since every entry then counts
        // as stale.
        if (maxAge <= 0) {
            valid = false;
            if (ServiceWorkerManager.debug) {
                Log.d("knb_sw", "cache valid: age invalid\ninfo: " + info.toString() +
                        "\nrule: " + toString());
            }
        } else {
            long now = System.currentTimeMillis();
            // The multiplication is done in long because the default of 2,592,000 × 1000 =
            // 2,592,000,000 already exceeds Integer.MAX_VALUE. Example: with maxAge 3600 and stamp
            // T, the entry is valid for T < now < T + 3,600,000 ms. A stamp in the future is never
            // valid.
            valid = now > stamp && now < stamp + (maxAge * 1000L);
            // The hash only narrows a result that is already valid. With no hash, the timestamp
            // check alone decides.
            if (valid && !TextUtils.isEmpty(hash)) {
                if (ServiceWorkerManager.debug) {
                    Log.d("knb_sw", "cache valid: hash check " +
                            hash.equalsIgnoreCase(info.hash) + "\ninfo: " +
                            info.toString() + "\nrule: " + toString());
                }
                valid = hash.equalsIgnoreCase(info.hash);
            } else if (ServiceWorkerManager.debug) {
                Log.d("knb_sw", "cache valid: stamp check " + valid + "\ninfo: " +
                        info.toString() + "\nrule: " + toString());
            }
        }
        return valid;
    }

    /**
     * Returns true on an exact file match or on a regex match. Any exception yields false, except
     * in KNB debug mode, where it is rethrown unchecked.
     */
    boolean match(String urlWithoutScheme) {
        try {
            // With noQuery the query string is dropped before both comparisons, so "a/b?x=1" is
            // tested as "a/b".
            if (noQuery) {
                urlWithoutScheme = UriUtil.stripQuery(urlWithoutScheme);
            }
            // The file comparison ignores case and runs on the URL with any scheme removed.
            if (!TextUtils.isEmpty(file)) {
                String strippedScheme = UriUtil.stripScheme(urlWithoutScheme);
                if (file.equalsIgnoreCase(strippedScheme)) {
                    return true;
                }
            }
            Pattern p = getPattern();
            // find() accepts a match anywhere in the URL, so the pattern is not anchored unless it
            // contains ^ or $ itself.
            return p != null && p.matcher(urlWithoutScheme).find();

        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return Util.toJson(this);
    }

    /**
     * build() hands back the same instance it has been filling, not a copy, so setter calls made
     * after build() still change that returned config.
     */
    public static final class Builder {
        private final ServiceConfig config = new ServiceConfig();

        public Builder setMaxAge(int maxAge) {
            config.maxAge = maxAge;
            return this;
        }

        public Builder setUrlRegular(String urlRegular) {
            config.urlRegular = urlRegular;
            return this;
        }

        /**
         * A null map is ignored. Keys already present are overwritten by the incoming values.
         */
        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null) {
                config.headers.putAll(headers);
            }
            return this;
        }

        public Builder setExclude(boolean exclude) {
            config.exclude = exclude;
            return this;
        }

        public ServiceConfig build() {
            return config;
        }

        public Builder setMime(String mime) {
            config.mime = mime;
            return this;
        }

        public Builder setNoQuery(boolean noQuery) {
            config.noQuery = noQuery;
            return this;
        }

        public Builder setHash(String hash) {
            config.hash = hash;
            return this;
        }

        public Builder setFile(String file) {
            config.file = file;
            return this;
        }
    }
}
