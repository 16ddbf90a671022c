/*
 * Stores one server override per backend in the private preferences file "network_domains", each
 * under its own key ("api", "mapi", "booking" and so on). Each getter reads its key on every call,
 * with "" as the default, so an unset backend reads as empty. Each setter writes at once through
 * apply(). The constructor is package-private, so instances are created only within this package.
 */
package com.sankuai.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server (scheme, host and port, e.g. "http://127.0.0.1:8080") chosen for each of the app's
 * backends; empty means a request keeps the server its URL names. Kept in the app's preferences.
 */
public class DomainConfig {
    private final SharedPreferences prefs;

    DomainConfig(Context context) {
        // MODE_PRIVATE limits the file to this app. Every DomainConfig shares the same file, since
        // Android caches SharedPreferences by name within a process.
        prefs = context.getSharedPreferences("network_domains", Context.MODE_PRIVATE);
    }

    public String getApiDomain() {
        return prefs.getString("api", "");
    }

    public void setApiDomain(String domain) {
        // A null domain is saved as "", so a later get never returns null, and a null value and a
        // cleared one read alike. apply() updates the in-memory value at once and writes the file
        // in the background, so a get right after this call already sees the new value.
        prefs.edit().putString("api", domain == null ? "" : domain).apply();
    }

    public String getMapiDomain() {
        return prefs.getString("mapi", "");
    }

    /**
     * Same pattern as the api pair. A getter and its setter must use the same key string, or a
     * value that was set would never be read back.
     */
    public void setMapiDomain(String domain) {
        prefs.edit().putString("mapi", domain == null ? "" : domain).apply();
    }

    public String getBookingDomain() {
        return prefs.getString("booking", "");
    }

    public void setBookingDomain(String domain) {
        prefs.edit().putString("booking", domain == null ? "" : domain).apply();
    }

    public String getTuanDomain() {
        return prefs.getString("tuan", "");
    }

    public void setTuanDomain(String domain) {
        prefs.edit().putString("tuan", domain == null ? "" : domain).apply();
    }

    public String getPayDomain() {
        return prefs.getString("pay", "");
    }

    public void setPayDomain(String domain) {
        prefs.edit().putString("pay", domain == null ? "" : domain).apply();
    }

    public String getMovieDomain() {
        return prefs.getString("movie", "");
    }

    public void setMovieDomain(String domain) {
        prefs.edit().putString("movie", domain == null ? "" : domain).apply();
    }

    public String getMembercardDomain() {
        return prefs.getString("membercard", "");
    }

    public void setMembercardDomain(String domain) {
        prefs.edit().putString("membercard", domain == null ? "" : domain).apply();
    }

    public String getTakeawayDomain() {
        return prefs.getString("takeaway", "");
    }

    public void setTakeawayDomain(String domain) {
        prefs.edit().putString("takeaway", domain == null ? "" : domain).apply();
    }

    public String getHuihuiDomain() {
        return prefs.getString("huihui", "");
    }

    public void setHuihuiDomain(String domain) {
        prefs.edit().putString("huihui", domain == null ? "" : domain).apply();
    }

    public String getBeautyDomain() {
        return prefs.getString("beauty", "");
    }

    public void setBeautyDomain(String domain) {
        prefs.edit().putString("beauty", domain == null ? "" : domain).apply();
    }

    public String getLocateDomain() {
        return prefs.getString("locate", "");
    }

    public void setLocateDomain(String domain) {
        prefs.edit().putString("locate", domain == null ? "" : domain).apply();
    }

    public String getConfigDomain() {
        return prefs.getString("config", "");
    }

    public void setConfigDomain(String domain) {
        prefs.edit().putString("config", domain == null ? "" : domain).apply();
    }

    public String getGaDomain() {
        return prefs.getString("ga", "");
    }

    public void setGaDomain(String domain) {
        prefs.edit().putString("ga", domain == null ? "" : domain).apply();
    }

    public String getMeituanDomain() {
        return prefs.getString("meituan", "");
    }

    /**
     * A new backend needs its own key, distinct from all those above, used in both its getter and
     * its setter.
     */
    public void setMeituanDomain(String domain) {
        prefs.edit().putString("meituan", domain == null ? "" : domain).apply();
    }
}
