/*
 * Loads JS file records and group member lists from DPCache and falls back to AssetsFile data and
 * the bundled asset contents when the cache returns null. JSFileGroup and JSFileBean are built
 * either from cached DPObject fields or directly from asset values.
 */
package picassocache.dianping.com.picassocache

import android.content.Context
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.cache.DPCache
import java.io.IOException
import java.io.InputStream

object PicassoCacheUtils {

    /**
     * Returns null when there is no cache entry and AssetsFile has no hashcode for the name. In
     * that case getFileBeans gives an empty list and getFirstFileBean gives null.
     */
    private fun loadFileGroup(name: String): JSFileGroup? {
        var jsFileGroup: JSFileGroup? = null
        val fromFile = DPCache.getInstance().a(name, "picasso", 31539600000L, DPObject.CREATOR)
        if (fromFile == null) {
            //缓存中没有时,取assets中的默认文件
            val hashcode = AssetsFile.fileHashcodes[name]

            if (!TextUtils.isEmpty(hashcode)) {
                val content = readAssetFile(PicassoCache.context!!, name)
                // A fallback bean always gets time 0 and no content list.
                val jsFileBeans = arrayListOf<JSFileBean>(
                        JSFileBean(name, hashcode!!, 0, content, null)
                )
                jsFileGroup = JSFileGroup(name, jsFileBeans)
            }
        } else {
            jsFileGroup = JSFileGroup(fromFile)
        }
        return jsFileGroup
    }

    /**
     * Reads the whole asset in a single read sized by available() and decodes it as UTF-8. It
     * returns "" if opening or reading throws.
     */
    fun readAssetFile(context: Context, fileName: String): String {
        var inputStream: InputStream? = null
        var content: String? = null
        try {
            inputStream = context.getResources().getAssets().open(fileName)
            val available = inputStream!!.available()
            val buffer = ByteArray(available)
            inputStream!!.read(buffer)
            content = String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return content!!
    }

    /**
     * On a cache miss it returns the AssetsFile entry, or null if that entry is absent or empty.
     * On a hit it returns the "groupName" string array from the cached object.
     */
    fun getGroupNames(groupName: String): Array<String>? {
        val fromFile = DPCache.getInstance().a(groupName, "picasso_group_new", 31539600000L, DPObject.CREATOR)
        if (fromFile == null) {
            val strings = AssetsFile.groupFiles.get(groupName)
            if (strings == null || strings.isEmpty()) {
                return null
            }
            return strings
        }
        return JSGroupNames(fromFile).groupNames
    }

    /**
     * Always returns a new list, which is empty when loadFileGroup returns null, so callers never
     * need a null check.
     */
    fun getFileBeans(name: String): List<JSFileBean> {
        var source = ArrayList<JSFileBean>()
        val loadFileGroup = loadFileGroup(name)
        if (loadFileGroup != null) {
            source.addAll(loadFileGroup.jsFiles)
        }
        return source
    }

    /**
     * Returns the first bean in stored order. For the assets fallback that is the only bean.
     */
    fun getFirstFileBean(name: String): JSFileBean? {
        val loadFileGroup = loadFileGroup(name) ?: return null
        return loadFileGroup.jsFiles.firstOrNull()
    }

    class JSGroupNames(dpObject: DPObject) {
        var groupNames: Array<String>? = dpObject.getStringArray("groupName")
            private set

    }

    /**
     * Built either from a cached DPObject, whose "jsFiles" array is converted element by element,
     * or from a name and an existing list that is stored as given.
     */
    class JSFileGroup {
        private var name: String
        var jsFiles: ArrayList<JSFileBean>
            private set

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            jsFiles = ArrayList()
            val files = dpObject.getArray("jsFiles")
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    jsFiles.add(JSFileBean(file))
                }
            }
        }

        constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
            this.name = name
            this.jsFiles = jsFiles
        }
    }

    /**
     * A stored time is read as an int from the DPObject and widened to Long.
     */
    class JSFileBean {
        var name: String
            private set
        var hashcode: String
            private set
        var time: Long
            private set
        private var content: String?
        private var contentList: Array<String>? = null

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            hashcode = dpObject.getString("hashcode")
            time = dpObject.getInt("time").toLong()
            content = dpObject.getString("content")
            contentList = dpObject.getStringArray("contentList")
        }

        /**
         * content is always stored. contentList is kept only when it is non-empty, and otherwise
         * stays null.
         */
        constructor(name: String, hashcode: String, time: Long, content: String?, contentList: Array<String>?) {
            this.name = name
            this.time = time
            this.content = content
            //内容列表为空时不保存
            if (contentList != null && contentList.isNotEmpty()) {
                this.contentList = contentList
            } else {
                this.content = content
            }
            this.hashcode = hashcode
        }
    }


}
