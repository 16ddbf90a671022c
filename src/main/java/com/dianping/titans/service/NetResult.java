/*
 * Gathers the JSON-mapped shapes of off-bundle data: a result with a code and a bundle list, each
 * bundle's metadata with an optional diff, and the per-resource entry read from bundle.json. Each
 * toString prints the object as JSON through Util.toJson.
 */
package com.dianping.titans.service;

import com.google.gson.annotations.Expose;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字段需要用{@link Expose}标注。
 */
final class NetResult {

  static class OffBundleResult {
    @Expose
    int code;

    @Expose
    List<OffBundle> bundles;

    @Override
    public String toString() {
      return Util.toJson(this);
    }
  }

  static class OffBundle {

    @Expose
    int type;

    @Expose
    String name;

    @Expose
    String version;

    @Expose
    String url;

    @Expose
    long size;

    @Expose
    String hash;

    @Expose
    String group;

    @Expose
    String extra;

    @Expose
    OffBundleDiff diff;

    @Override
    public String toString() {
      return Util.toJson(this);
    }
  }

  static class OffBundleDiff {
    @Expose
    String fromVersion;

    @Expose
    long size;

    @Expose
    String diffHash;

    @Expose
    String md5;

    @Expose
    String url;

    @Override
    public String toString() {
      return Util.toJson(this);
    }
  }

  static class OffBundleResInfo {
    @Expose
    String url;

    @Expose
    boolean ignoreQuery;

    @Expose
    long stamp;

    @Expose
    String scope;

    @Expose
    String group;

    @Expose
    final Map<String, String> headers = new HashMap<String, String>();

    /**
     * Headers go through setHeaders, so the hash is chosen from them. hitCount keeps its default
     * of 0.
     */
    CacheInfo toCacheInfo() {
      return new CacheInfo.Builder()
          .setKeyFromUrl(url, ignoreQuery)
          .setScope(scope)
          .setGroup(group)
          .setHeaders(headers)
          .setStamp(stamp)
          .build();
    }

    /**
     * Built from the same url, ignoreQuery flag and headers as toCacheInfo, so both objects
     * describe one resource.
     */
    ServiceConfig toServiceConfig() {
      return new ServiceConfig.Builder()
          .setFile(UriUtil.stripScheme(url))
          .setNoQuery(ignoreQuery)
          .addHeaders(headers)
          .build();
    }

    @Override
    public String toString() {
      return Util.toJson(this);
    }
  }
}
