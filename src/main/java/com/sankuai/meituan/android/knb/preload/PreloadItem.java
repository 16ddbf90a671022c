/*
 * Public view of a preloaded page: the level reached, the chain of page names, the web container
 * that holds it, and the persistent flag set through obtainPreloadItem.
 */
package com.sankuai.meituan.android.knb.preload;

import com.sankuai.meituan.android.knb.KNBWebCompat;

import java.util.List;

public abstract class PreloadItem {
    public int level;
    public List<String> names;
    public KNBWebCompat webCompat;
    public boolean persistent;

}
