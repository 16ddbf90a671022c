/*
 * Describes one cached resource record: its key, scope, group, hit count, content hash, timestamp
 * and response headers, each mapped to a JSON name for Gson. Records are built through the nested
 * Builder, which fills one CacheInfo in place and returns that same object from build().
 * setHeaders merges headers into the record and may pick the hash from them. A later setHash
 * therefore replaces that choice, while an earlier setHash is replaced only when one of the three
 * hash headers has a non-empty value.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public final class CacheInfo {

  @Expose
  @SerializedName("key")
  String key = "";

  @Expose
  @SerializedName("scope")
  String scope = "";

  @Expose
  @SerializedName("group")
  String group = "";

  @Expose
  @SerializedName("hitCount")
  int hitCount = 0;

  /**
   * 首选hash：x-titansx-hash，其次etag，再次last-modified
   */
  @Expose
  @SerializedName("hash")
  String hash = "";

  /**
   * 时间戳
   */
  @Expose
  @SerializedName("stamp")
  long stamp;

  @Expose
  @SerializedName("headers")
  final Map<String, String> headers = new HashMap<String, String>();

  CacheInfo() {
  }

  /**
   * Merges the given headers into the stored map, skipping null, then scans the whole merged map
   * case-insensitively, so headers from earlier calls also count. Example: with ETag "abc" and
   * Last-Modified present but no x-titansx-hash, hash becomes "abc". If none of the three has a
   * non-empty value, hash keeps its previous value. If one name appears twice in different case,
   * which value wins follows HashMap iteration order.
   */
  private void updateHashFromHeaders(Map<String, String> headers) {
    if (headers != null) {
      this.headers.putAll(headers);
    }
    String titans = null;
    String etag = null;
    String lastModified = null;
    for (Map.Entry<String, String> item : this.headers.entrySet()) {
      String key = item.getKey();
      if ("x-titansx-hash".equalsIgnoreCase(key)) {
        titans = item.getValue();
      } else if ("etag".equalsIgnoreCase(key)) {
        etag = item.getValue();
      } else if ("last-modified".equalsIgnoreCase(key)) {
        lastModified = item.getValue();
      }
    }
    if (!TextUtils.isEmpty(titans)) {
      this.hash = titans;
    } else if (!TextUtils.isEmpty(etag)) {
      this.hash = etag;
    } else if (!TextUtils.isEmpty(lastModified)) {
      this.hash = lastModified;
    }
  }

  @Override
  public String toString() {
    return Util.toJson(this);
  }

  /**
   * obtain cache info builder.
   */
  public final static class Builder {

    /**
     * The single instance that every setter mutates; build() hands it out without a copy, so
     * setter calls on the same Builder after build() still change the returned object.
     */
    private final CacheInfo info;

    public Builder() {
      info = new CacheInfo();
    }

    Builder setKey(String key) {
      info.key = key;
      return this;
    }

    /**
     * set cache key according to url and query config.
     *
     * @param url     request url
     * @param noQuery whether perform key generation without query parameters
     * @return builder
     */
    public Builder setKeyFromUrl(String url, boolean noQuery) {
      // The key is authority, path and sorted query pairs unless noQuery is set, then encoded; see
      // FileUtil.scopeKey.
      info.key = FileUtil.scopeKey(url, noQuery);
      return this;
    }

    public Builder setScope(String scope) {
      info.scope = scope;
      return this;
    }

    public Builder setGroup(String group) {
      info.group = group;
      return this;
    }

    public Builder setHash(String hash) {
      info.hash = hash;
      return this;
    }

    public Builder setStamp(long stamp) {
      info.stamp = stamp;
      return this;
    }

    public Builder setHeaders(Map<String, String> headers) {
      info.updateHashFromHeaders(headers);
      return this;
    }

    public CacheInfo build() {
      return info;
    }
  }
}
