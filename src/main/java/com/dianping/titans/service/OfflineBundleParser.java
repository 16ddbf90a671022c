/*
 * Reads an unpacked offline bundle directory. bundle.json holds a JSON array of resource
 * descriptions, and every other file is an entry named by its index in that array. Each entry
 * whose description parses is tagged with the bundle name and version, passed to onBundleInfo and
 * collected as a ServiceConfig. onAllParsed then receives the whole list. An unlistable directory,
 * a missing bundle.json or a non-integer entry name throws.
 */
package com.dianping.titans.service;

import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class OfflineBundleParser {

    private static final String LOG_TAG = "knb_obpr";
    private static final String INFO_FILE_NAME = "bundle.json";

    static void parse(String bundleName, String bundleVersion, File bundleDir, ICallback callback) throws Exception {
        long now = System.currentTimeMillis();

        // listFiles returns null when the path is not a readable directory. An empty directory
        // gives an empty array and fails later with "no info" instead.
        File[] files = bundleDir.listFiles();
        if (files == null) {
            throw new RuntimeException("no entry");
        }

        FileInputStream infoFileInputStream = null;
        List<File> entries = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (INFO_FILE_NAME.equals(f.getName())) {
                infoFileInputStream = new FileInputStream(f);
            } else {
                entries.add(f);
            }
        }
        if (infoFileInputStream == null) {
            throw new RuntimeException("no info");
        }

        // 10240 bytes is only the starting buffer size, and the buffer grows as needed. The bytes
        // are decoded with the default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        FileUtil.copyStream(infoFileInputStream, baos);
        JSONArray info = new JSONArray(new String(baos.toByteArray()));

        if (KNBWebManager.isDebug()) Log.e(LOG_TAG, "info: " + info);

        List<ServiceConfig> configs = new ArrayList<>(info.length());

        for (int i = 0; i < entries.size(); i++) {
            File currentEntry = entries.get(i);
            // each entry file is named after its index in the info array
            int index = Integer.parseInt(currentEntry.getName());
            // An index past the end of the array, such as entry 5 with three descriptions, gives
            // an empty string from optString.
            String infoStr = info.optString(index);
            NetResult.OffBundleResInfo responseInfo = Util.fromJson(infoStr, NetResult.OffBundleResInfo.class);

            // An entry without a usable description gets no callback and no config.
            if (responseInfo == null) {
                continue;
            }

            // A stamp of 0 is taken as "not given" and replaced with the parse start time shared
            // by all entries.
            if (responseInfo.stamp == 0) {
                // fall back to the local time when no time was given
                responseInfo.stamp = now;
            }
            // Scope and group are overwritten with the bundle name and version before
            // toServiceConfig, so every config carries this bundle's values whatever the
            // description says.
            responseInfo.scope = bundleName;
            responseInfo.group = bundleVersion;
            configs.add(responseInfo.toServiceConfig());

            // Runs once per entry inside the loop, so every call comes before onAllParsed. An
            // exception from it ends parsing, and onAllParsed is then not called.
            callback.onBundleInfo(responseInfo, currentEntry);
        }

        callback.onAllParsed(configs);
    }

    interface ICallback {
        void onAllParsed(List<ServiceConfig> configs);

        void onBundleInfo(NetResult.OffBundleResInfo info, File entry);
    }
}
