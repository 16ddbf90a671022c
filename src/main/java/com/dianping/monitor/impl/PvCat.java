/*
 * Holds one page-view record and serializes it into a flat JSON string.
 */
package com.dianping.monitor.impl;

import java.util.HashMap;

import org.json.JSONObject;

class PvCat {
  String appVersion;
  String category;
  int durationMs;
  HashMap<String, String> extras;
  int retryCount;
  int statusCode;
  int sizeBytes;
  int startTime;
  int endTime;
  int sampleFlag;
  String network;
  HashMap<String, String> tags;
  String deviceId;
  String userId;
  String sessionId;
  String pageName;
  String module;
  String pageUrl;

  /**
   * Writes each field under a one-letter key, a through r, in a fixed order. org.json drops a key
   * whose value is null, so unset string fields are left out. The tags and extras maps are skipped
   * when null and are otherwise stored in their toString form, such as "{k=v}", not as nested
   * objects. If anything throws, including a null cat, the stack trace is printed and an empty
   * string is returned.
   */
  public static String toJson(PvCat cat) {
    StringBuilder builder = new StringBuilder();
    try {
      JSONObject json = new JSONObject();
      json.put("a", cat.module);
      json.put("b", cat.pageName);
      json.put("c", cat.category);
      json.put("d", cat.pageUrl);
      if (cat.tags != null) {
        json.put("e", cat.tags.toString());
      }
      json.put("f", cat.durationMs);
      json.put("g", cat.retryCount);
      json.put("h", cat.statusCode);
      json.put("i", cat.sizeBytes);
      if (cat.extras != null) {
        json.put("j", cat.extras.toString());
      }
      json.put("k", cat.endTime);
      json.put("l", cat.startTime);
      json.put("m", cat.sampleFlag);
      json.put("n", cat.network);
      json.put("o", cat.appVersion);
      json.put("p", cat.deviceId);
      json.put("q", cat.userId);
      json.put("r", cat.sessionId);
      builder.append(json.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return builder.toString();
  }
}
