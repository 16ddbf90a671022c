/*
 * Keeps Picasso JavaScript in DPCache as named groups of file records. Each record holds a name,
 * hashcode, timestamp and its text as either one content string or a list of pieces. JSFileBean
 * and JSFileGroup convert to and from DPObject, so a whole group is written and read as one cached
 * object. putSingleJS reads a node's group, appends the file while trimming the oldest once three
 * are held, and writes the group back; getSingleJS and getJSList read that same entry. Whole
 * groups are stored and read separately through putJsListByGroup and getJSListByGroup under the
 * "picasso_group" tag.
 */
package com.dianping.picasso.cache;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class PicassoCacheUtils {
    private static final int MAX_FILE_NUM = 3;
    private static final String TAG = PicassoCacheUtils.class.getSimpleName();

    /**
     * One cached script version; content and contentList are alternative ways to hold its text,
     * which stringFor64 joins back into one string.
     */
    static class JSFileBean {
        public String name;
        public String hashcode;
        public long time;
        public String content;
        public String[] contentList;

        // dpObject
        JSFileBean(DPObject obj) {
            this.name = obj.getString("name");
            this.time = obj.getLong("time");
            this.content = obj.getString("content");
            this.contentList = obj.getStringArray("contentList");
            this.hashcode = obj.getString("hashcode");
        }

        JSFileBean(String name, String hashcode, long time, String content) {
            this.name = name;
            this.time = time;
            this.content = content;
            this.hashcode = hashcode;
        }

        /**
         * Stores only one form of the text: a non-empty contentList wins and content stays null,
         * otherwise content is kept and contentList stays null.
         */
        JSFileBean(String name, String hashcode, long time, String content, String[] contentList) {
            this.name = name;
            this.time = time;
            if (contentList == null || contentList.length == 0) {
                this.content = content;
            } else {
                this.contentList = contentList;
            }
            this.hashcode = hashcode;
        }

        DPObject toDPObject() {
            return new DPObject().edit()
                    .put("name", this.name)
                    .put("time", this.time)
                    .put("hashcode", this.hashcode)
                    .put("content", this.content)
                    .put("contentList", this.contentList).build();
        }
    }

    static class JSFileGroup {
        String name;
        ArrayList<JSFileBean> jsFiles;

        JSFileGroup(DPObject obj) {
            this.name = obj.getString("name");
            this.jsFiles = new ArrayList<JSFileBean>();
            DPObject[] objs = obj.getArray("jsFiles");
            if (objs == null || objs.length == 0) {
                return;
            }
            for (DPObject dpObj: objs)
                jsFiles.add(new JSFileBean(dpObj));
        }

        JSFileGroup(String name) {
            this.name = name;
            this.jsFiles = new ArrayList<JSFileBean>();
        }

        JSFileGroup(String name, ArrayList<JSFileBean> jsFiles) {
            this.name = name;
            this.jsFiles = jsFiles;
        }

        /**
         * Sorts by time ascending so index 0 is the oldest, then drops that entry when three or
         * more are held, then appends. For times 10, 20 and 30 plus a new file at 40, the result
         * is 20, 30, 40. The new file is appended without re-sorting, so it sits last even if its
         * time is older.
         */
        void addJSFile(JSFileBean js) {
            Collections.sort(jsFiles, new Comparator<JSFileBean>() {
                @Override
                public int compare(JSFileBean lhs, JSFileBean rhs) {
                    return Long.compare(lhs.time, rhs.time);
                }
            });
            if (jsFiles.size() >= MAX_FILE_NUM) {
                jsFiles.remove(0);
            }
            jsFiles.add(js);
        }

        /**
         * Beans are written in list order, and the DPObject constructor reads them back in that
         * order, so the last-added file stays last for getSingleJS.
         */
        DPObject toDPObject() {
            ArrayList<DPObject> dpObjects = new ArrayList<DPObject>();
            for (JSFileBean js: jsFiles)
                dpObjects.add(js.toDPObject());
            return new DPObject().edit()
                    .put("name", this.name)
                    .put("jsFiles", dpObjects.toArray(new DPObject[dpObjects.size()]))
                    .build();
        }
    }

    /**
     * Holder idiom: the singleton is created only when instance() first touches Inner.
     */
    private static class Inner {
        private static PicassoCacheUtils sInstance = new PicassoCacheUtils();
    }

    public static PicassoCacheUtils instance() {
        return Inner.sInstance;
    }

    private PicassoCacheUtils() {
    }

    /**
     * Returns null when the cache call yields nothing for node; otherwise it rebuilds the group
     * from the stored object.
     */
    private JSFileGroup getFromCache(String node) {
        DPObject obj = DPCache.getInstance().a(node, "picasso", 31539600000L, DPObject.CREATOR);
        return obj == null ? null : new JSFileGroup(obj);
    }

    private void putToCache(String node, JSFileGroup fg) {
        DPCache.getInstance().a(node, "picasso", fg.toDPObject(), 31539600000L);
    }

    /**
     * Always returns a new list, empty when nothing is cached, so callers can change it without
     * touching the group.
     */
    List<JSFileBean> getJSList(String node) {
        List<JSFileBean> jsList = new ArrayList<JSFileBean>();
        JSFileGroup jsFileGroup = getFromCache(node);
        if (jsFileGroup != null)
            jsList.addAll(jsFileGroup.jsFiles);
        return jsList;
    }

    /**
     * Unlike getJSList, returns null rather than an empty list when nothing is cached for node, so
     * callers can tell a missing group from an empty one.
     */
    List<JSFileBean> getJSListByGroup(String node) {
        List<JSFileBean> jsList = new ArrayList<JSFileBean>();
        DPObject obj = DPCache.getInstance().a(node, "picasso_group", 31539600000L,
                DPObject.CREATOR);
        if (obj == null) {
            jsList = null;
        } else {
            JSFileGroup jsFileGroup = new JSFileGroup(obj);
            if (jsFileGroup != null)
                jsList.addAll(jsFileGroup.jsFiles);
        }
        return jsList;
    }

    /**
     * Never returns null. Non-empty content is returned as is; otherwise the pieces are joined in
     * order; otherwise the result is the empty string. For content null and contentList {"ab",
     * "cd"}, the result is "abcd".
     */
    public static String stringFor64(String content, String[] contentList) {
        String ret = content;
        if (TextUtils.isEmpty(ret)) {
            ret = "";
            if (contentList != null && contentList.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String s: contentList) {
                    stringBuilder.append(s);
                }
                ret = stringBuilder.toString();
            }
        }
        return ret;
    }

    String getSingleJS(String node, String hashCode, boolean defLast) {
        String ret = null;
        // Needs a non-empty node, and also a non-empty hashCode unless defLast allows the
        // fallback; otherwise null is returned without reading the cache.
        if (!TextUtils.isEmpty(node) && (defLast || !TextUtils.isEmpty(hashCode))) {
            JSFileGroup jsFileGroup = getFromCache(node);
            if (jsFileGroup != null) {
                List<JSFileBean> jsList = jsFileGroup.jsFiles;
                if (!TextUtils.isEmpty(hashCode)) {
                    for (JSFileBean js: jsList) {
                        if (hashCode.equals(js.hashcode)) {
                            ret = stringFor64(js.content, js.contentList);
                            break;
                        }
                    }
                }
                // With no hash match and defLast set, the last entry is used, which putSingleJS
                // leaves as the most recently added file.
                if (defLast && ret == null && jsList.size() > 0) {
                    ret = stringFor64(jsList.get(jsList.size() - 1).content, jsList.get(jsList.size() - 1).contentList);
                }
            }
        }
        return ret;
    }

    void putJsListByGroup(String node, JSFileGroup fg) {
        DPCache.getInstance().a(node, "picasso_group", fg.toDPObject(), 31539600000L);
    }

    /**
     * Read-modify-write of the node's group: a missing group starts empty and is named after node.
     */
    void putSingleJS(String node, JSFileBean js) {
        JSFileGroup jsFileGroup = getFromCache(node);
        if (jsFileGroup == null)
            jsFileGroup = new JSFileGroup(node);
        jsFileGroup.addJSFile(js);
        putToCache(node, jsFileGroup);
    }

}
