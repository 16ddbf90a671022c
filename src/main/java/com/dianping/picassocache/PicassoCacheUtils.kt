/*
 * Finds and records script text kept through DPCache: file groups are keyed by group name under
 * the "picasso" tag, and lists of group names under "picasso_group_new". Before a group or
 * group-name lookup, PicassoCachePreference is checked. When a sync is flagged, the version is
 * saved and the asset index (hashtojs.txt or groupindex.txt) is read, with each entry fed through
 * addFile or saveGroupNames. addFile reads a group, drops any entry with the same hash, trims the
 * oldest when full, appends the new file and writes the whole group back. findJSContent matches a
 * hash or falls back to the last entry, joining contentList when content is empty.
 */
package com.dianping.picassocache

import android.content.Context
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.cache.DPCache
import java.io.IOException
import java.io.InputStream
import org.json.JSONObject

object PicassoCacheUtils {
    private const val GROUP_INDEX_FILE_NAME = "groupindex.txt"
    private const val HASH_TO_JS_FILE_NAME = "hashtojs.txt"
    /**
     * Cap enforced in JSFileGroup.addFile: with three entries stored, the oldest is removed before
     * the new one is appended.
     */
    private const val MAX_FILES_PER_GROUP = 3

    /**
     * Each key of hashtojs.txt is both a group name and the asset file whose text becomes the
     * content, and the key's value is its hash. Each entry is stamped with the current time.
     */
    private fun loadHashIndex() {
        val context = PicassoCache.appContext!!
        val indexContent = readAssetFile(context, HASH_TO_JS_FILE_NAME)
        if (!TextUtils.isEmpty(indexContent)) {
            val parseObject = JSONObject(indexContent)
            val iterator = parseObject.keys()
            while (iterator.hasNext()) {
                val groupName = iterator.next()
                val content =
                    readAssetFile(PicassoCache.appContext!!, groupName)
                val hashcode = parseObject.optString(groupName)
                val time = System.currentTimeMillis()
                addFile(groupName, JSFileBean(groupName, hashcode, time, content, null))
            }
        }
    }

    /**
     * Passes the same "picasso" tag and number that loadGroup reads with, so both address the same
     * entry.
     */
    private fun saveGroup(name: String, group: JSFileGroup) {
        DPCache.getInstance().a(name, "picasso", group.toDPObject(), 31539600000L)
    }

    /**
     * Each key of groupindex.txt maps to a JSON array whose elements are copied into a string
     * array and passed to saveGroupNames under that key.
     */
    private fun loadGroupIndex() {
        val context = PicassoCache.appContext!!
        val indexContent = readAssetFile(context, GROUP_INDEX_FILE_NAME)
        if (!TextUtils.isEmpty(indexContent)) {
            val groupIndexJson = JSONObject(indexContent)
            val keyIter = groupIndexJson.keys()
            while (keyIter.hasNext()) {
                val key = keyIter.next()
                val arr = groupIndexJson.optJSONArray(key)
                val groupNames = Array(arr.length()) { "" }
                for (i in 0 until arr.length()) {
                    groupNames[i] = arr.optString(i)
                }
                saveGroupNames(key, JSGroupNames(groupNames))
            }
        }
    }

    private fun loadGroup(name: String): JSFileGroup? {
        // The version is saved before loadHashIndex runs; loadHashIndex re-enters loadGroup
        // through addFile, so this check runs again for every entry.
        if (PicassoCachePreference.isJsSyncNeeded(PicassoCache.appContext)) {
            PicassoCachePreference.saveJsVersion(PicassoCache.appContext)
            loadHashIndex()
        }

        val dpObject: DPObject? = DPCache.getInstance().a(
            name,
            "picasso",
            31539600000L,
            DPObject.CREATOR
        )
        return if (dpObject != null) JSFileGroup(dpObject) else null
    }

    /**
     * Sizes the buffer from available() and decodes with the platform default charset. Any
     * exception is printed and an empty string is returned, which callers read as "no index"
     * through TextUtils.isEmpty.
     */
    fun readAssetFile(context: Context, fileName: String): String {
        var inputStream: InputStream? = null
        try {
            inputStream = context.resources.assets.open(fileName)
            val len = inputStream.available()
            val buffer = ByteArray(len)
            inputStream.read(buffer)
            return String(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * 查找JS文件的内容
     * @param latest 是否获取最新的JS文件
     * @return null 没找到
     */
    fun findJSContent(groupName: String?, hashcode: String?, latest: Boolean): String? {
        if (TextUtils.isEmpty(groupName)) {
            return null
        }
        // Without latest, a hash is required. With latest, an empty hash skips matching and goes
        // straight to the last entry.
        if (!latest && TextUtils.isEmpty(hashcode)) {
            return null
        }
        val jsFileGroup = loadGroup(groupName!!) ?: return null
        val fileBeans = jsFileGroup.jsFiles
        // An exact hash match wins even when latest is true: with hashes [a, b, c], hashcode a and
        // latest, a's text is returned.
        if (!TextUtils.isEmpty(hashcode)) {
            for (file in fileBeans) {
                if (hashcode == file.hashcode) {
                    return joinNames(file.content, file.contentList)
                }
            }
        }

        // The last element is the one most recently added, because addFile sorts before appending.
        if (latest && fileBeans.size > 0) {
            val file = fileBeans[fileBeans.size - 1]
            return joinNames(file.content, file.contentList)
        }

        return null
    }

    /**
     * content takes priority. Otherwise the pieces are concatenated in order, so content "" with
     * ["x", "y"] gives "xy"; with neither, the result is an empty string.
     */
    fun joinNames(content: String?, contentList: Array<String?>?): String {
        return if (!TextUtils.isEmpty(content)) {
            content!!
        } else if (contentList != null && contentList.isNotEmpty()) {
            val sb = StringBuilder()
            for (name in contentList) {
                sb.append(name)
            }
            sb.toString()
        } else {
            ""
        }
    }

    /**
     * Read-modify-write of the whole group: a missing group starts empty, and the updated group
     * replaces the stored one.
     */
    fun addFile(name: String, file: JSFileBean) {
        var jsFileGroup = loadGroup(name)
        if (jsFileGroup == null) {
            jsFileGroup = JSFileGroup(name)
        }
        jsFileGroup.addFile(file)
        saveGroup(name, jsFileGroup)
    }

    /**
     * Uses the same "picasso_group_new" tag and number as loadGroupNames.
     */
    fun saveGroupNames(groupName: String, file: JSGroupNames) {
        DPCache.getInstance().a(
            groupName,
            "picasso_group_new",
            file.toDPObject(),
            31539600000L
        )
    }

    /**
     * Follows the same save-then-reload order as loadGroup. Returns null when nothing is stored
     * for groupName.
     */
    fun loadGroupNames(groupName: String): Array<String>? {
        if (PicassoCachePreference.isGroupSyncNeeded(PicassoCache.appContext)) {
            PicassoCachePreference.saveGroupVersion(PicassoCache.appContext)
            loadGroupIndex()
        }

        val dpObject: DPObject? = DPCache.getInstance().a(
            groupName,
            "picasso_group_new",
            31539600000L,
            DPObject.CREATOR
        )
        return if (dpObject != null) JSGroupNames(dpObject).names else null
    }

    /**
     * Copies into a new list, so callers cannot change the group's own list. A missing group gives
     * an empty list.
     */
    fun getJSFiles(name: String): List<JSFileBean> {
        val result = ArrayList<JSFileBean>()
        val group = loadGroup(name)
        group?.let {
            result.addAll(it.jsFiles)
        }
        return result
    }

    /**
     * Null when the group is missing or has no entries.
     */
    fun getLatestJSFile(name: String): JSFileBean? {
        val group = loadGroup(name)
        if (group != null) {
            return group.jsFiles.lastOrNull()
        }
        return null
    }


    class JSFileGroup {
        var name: String = ""
        var jsFiles: ArrayList<JSFileBean>

        constructor(name: String) {
            this.name = name
            this.jsFiles = ArrayList()
        }

        constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
            this.name = name
            this.jsFiles = jsFiles
        }

        fun addFile(jsFileBean: JSFileBean) {
            // Removing a same-hash entry first makes a re-added hash replace the old one rather
            // than take a second slot.
            val found = jsFiles.findLast { TextUtils.equals(jsFileBean.hashcode, it.hashcode) }
            if (found != null) {
                jsFiles.remove(found)
            }
            // The parameters are named in swapped order, but the first is still compared with the
            // second, so this sorts by ascending time and index 0 is the oldest.
            jsFiles.sortWith(Comparator { o2, o1 -> o2.time.compareTo(o1.time) })
            // Example: times [10, 20, 30] plus a new file: 10 is removed, leaving [20, 30, new].
            if (jsFiles.size >= MAX_FILES_PER_GROUP) {
                jsFiles.removeAt(0)
            }
            jsFiles.add(jsFileBean)
        }

        /**
         * Rebuilds entries from the "jsFiles" array. A missing or empty array gives an empty
         * group.
         */
        constructor(dpObject: DPObject) {
            this.name = dpObject.getString("name")
            this.jsFiles = ArrayList()
            val array = dpObject.getArray("jsFiles")
            if (array != null && array.isNotEmpty()) {
                for (obj in array) {
                    this.jsFiles.add(JSFileBean(obj))
                }
            }
        }

        fun toDPObject(): DPObject {
            val array = ArrayList<DPObject?>()
            for (file in jsFiles) {
                array.add(file.toDPObject())
            }

            return DPObject().c().b("name", name).b("jsFiles", array.toTypedArray()).a()
        }

    }

    class JSFileBean {
        var name: String = ""
        var time: Long = 0
        var hashcode: String = ""
        var content: String?
        var contentList: Array<String?>?

        constructor(name: String, hashcode: String, time: Long, content: String?, contentList: Array<String?>?) {
            this.name = name
            this.time = time
            this.content = content
            // An empty contentList is stored as null, so "no pieces" has a single form.
            this.contentList =
                if (contentList != null && contentList.isNotEmpty()) contentList else null
            this.hashcode = hashcode
        }

        /**
         * Reads back the keys written by toDPObject.
         */
        constructor(dpObject: DPObject) {
            this.name = dpObject.getString("name")
            this.time = dpObject.getLong("time")
            this.content = dpObject.getString("content")
            this.contentList = dpObject.getStringArray("contentList")
            this.hashcode = dpObject.getString("hashcode")
        }

        fun toDPObject(): DPObject {
            return DPObject().c()
                .b("name", name)
                .d("time", time)
                .b("hashcode", hashcode)
                .b("content", content)
                .a("contentList", contentList)
                .a()
        }
    }

    /**
     * Wraps the list of group names stored under the DPObject key "groupName".
     */
    class JSGroupNames {
        var names: Array<String>?

        constructor(names: Array<String>) {
            this.names = names
        }

        constructor(dpObject: DPObject) {
            names = dpObject.getStringArray("groupName")
        }

        fun toDPObject(): DPObject {
            return DPObject().c()
                .a("groupName", names)
                .a()
        }
    }
}
