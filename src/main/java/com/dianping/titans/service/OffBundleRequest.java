/*
 * Describes a request for one offline bundle, identified by its scope and key. Callers set scope,
 * key, force and listener through Builder; patch, size, cacheOnly and startTime are
 * package-private and have no setter here. Two requests are equal when scope and key match,
 * whatever their other fields, so requests for the same bundle collapse in hash-based collections.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

/**
 * 离线包请求
 */
public final class OffBundleRequest {

  public static class Builder {

    /**
     * build() returns this same instance, so later setter calls change the built request.
     */
    private OffBundleRequest request;

    public Builder() {
      request = new OffBundleRequest();
    }

    public Builder setScope(String scope) {
      request.scope = scope;
      return this;
    }

    /**
     * @param key 名称
     */
    public Builder setKey(String key) {
      request.key = key;
      return this;
    }

    public Builder setForce(boolean force) {
      request.force = force;
      return this;
    }

    public Builder setListener(IRequestListener listener) {
      request.listener = listener;
      return this;
    }

    public OffBundleRequest build() {
      return request;
    }
  }

  public interface IRequestListener {
    void onFailure(OffBundleRequest request, Throwable error);
  }

  String scope;
  String key;
  /**
   * The bundle is fetched as a diff against the installed one.
   */
  boolean patch;
  long size;

  boolean force;
  boolean cacheOnly;
  long startTime;

  IRequestListener listener;

  private OffBundleRequest() {
  }

  public String getScope() {
    return scope;
  }

  public String getKey() {
    return key;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof OffBundleRequest) {
      OffBundleRequest t = (OffBundleRequest) o;
      return (TextUtils.equals(scope, t.scope)
          && TextUtils.equals(key, t.key));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null and empty strings both add nothing. That stays consistent with equals, since equal
    // scope and key always give equal hashes. Example: scope "a" and key "b" give 97 * 31 + 98 =
    // 3105.
    int hash = 0;
    if (!TextUtils.isEmpty(scope)) {
      hash += scope.hashCode();
    }
    if (!TextUtils.isEmpty(key)) {
      hash = hash * 31 + key.hashCode();
    }
    return hash;
  }
}
