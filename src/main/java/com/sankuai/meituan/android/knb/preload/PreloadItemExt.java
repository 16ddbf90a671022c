/*
 * Adds the config chain and the query that a preload was built with, so later levels can run and
 * the same preload can be created again.
 */
package com.sankuai.meituan.android.knb.preload;

import java.util.List;

import org.json.JSONObject;

class PreloadItemExt extends PreloadItem {
    List<PreloadEntity.PreloadConfigItem> configItems;
    JSONObject query;
}
