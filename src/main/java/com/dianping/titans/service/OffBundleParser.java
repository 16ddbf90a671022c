/*
 * Reads a downloaded off-bundle zip in which bundle.json holds a JSON array of resource
 * descriptions and every other entry is named by its index in that array. parseBundle pairs each
 * entry with its description, stamps it with the given scope and group, and asks
 * ICallback.shouldAccept whether onResource should receive the entry's stream. A ServiceConfig is
 * collected for every described entry, accepted or not, and the list goes to onComplete after all
 * entries are handled. The zip is closed when parseBundle returns, so streams passed to onResource
 * must be read before then.
 */
package com.dianping.titans.service;

import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

final class OffBundleParser {

  private static final String LOG_TAG = "knb_obpr";

  interface ICallback {
    boolean shouldAccept(NetResult.OffBundleResInfo info);

    void onResource(NetResult.OffBundleResInfo info, InputStream input);

    void onComplete(List<ServiceConfig> configs);
  }

  /**
   * 解析离线包文件，先通过bundle.json来确定文件信息，然后根据返回值决定是否应该保存数据。
   *
   * @param scope    scope
   * @param group    group
   * @param target   离线包文件
   * @param callback 回调接口
   * @throws Exception 解析发生异常时抛出，调用代码需要进行处理
   */
  static void parseBundle(String scope, String group, File target, ICallback callback) throws Exception {
    ZipFile bundle = null;
    try {
      final long nowStamp = System.currentTimeMillis();
      bundle = new ZipFile(target);
      Enumeration<? extends ZipEntry> en = bundle.entries();
      if (en == null) {
        throw new RuntimeException("no entry");
      }

      ArrayList<ZipEntry> zipEntries = new ArrayList<ZipEntry>();
      InputStream bundleInfoInput = null;
      while (en.hasMoreElements()) {
        ZipEntry entry = en.nextElement();
        if ("bundle.json".equals(entry.getName())) {
          // If several entries are named bundle.json, the last one seen wins; the array is parsed
          // only after every entry has been listed.
          bundleInfoInput = bundle.getInputStream(entry);
        } else {
          zipEntries.add(entry);
        }
      }

      if (bundleInfoInput == null) {
        throw new RuntimeException("no info");
      } else {

        ByteArrayOutputStream baos = new ByteArrayOutputStream(FileUtil.MAX_INLINE_SIZE);
        FileUtil.copyStream(bundleInfoInput, baos);
        // Decoded with the platform default charset.
        JSONArray bundleInfos = new JSONArray(new String(baos.toByteArray()));
        if (KNBWebManager.isDebug()) {
          Log.e(LOG_TAG, "info: " + bundleInfos);
        }

        List<ServiceConfig> configs = new ArrayList<ServiceConfig>(bundleInfos.length());
        for (ZipEntry entry : zipEntries) {
          String entryName = entry.getName();
          // entry names are indexes into the bundle.json array
          NetResult.OffBundleResInfo info = Util.fromJson(
              bundleInfos.optString(Integer.parseInt(entryName)),
              NetResult.OffBundleResInfo.class);
          if (info != null) {
            // A missing stamp is replaced by the parse start time, so all such entries in one
            // bundle share the same stamp.
            if (info.stamp == 0) {
              info.stamp = nowStamp;
            }
            // The arguments override any scope or group given in bundle.json.
            info.scope = scope;
            info.group = group;
            // Added before shouldAccept, so rejected entries still produce a config.
            configs.add(info.toServiceConfig());
            if (!callback.shouldAccept(info)) {
              if (KNBWebManager.isDebug()) {
                Log.e(LOG_TAG, "dropped: " + entryName);
              }
            } else {
              callback.onResource(info, bundle.getInputStream(entry));
            }
          }
        }
        callback.onComplete(configs);
      }
    } finally {
      // Close errors are ignored; exceptions from the body still propagate to the caller.
      if (bundle != null) {
        try {
          bundle.close();
        } catch (Throwable ignored) {
        }
      }
    }
  }
}
