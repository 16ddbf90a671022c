/*
 * Builds cache keys and resolves script contents, either for a named group of scripts or for
 * individual script names, using helper functions that store files and group member lists. Both
 * entry points apply the same precedence: a group name wins over a single script name, which wins
 * over a name array. When none of the three is set, both entry points log an error and return an
 * empty map. The initialize method sets up the DPCache library and keeps the application context.
 */
package com.dianping.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.cache.DPCache
import com.dianping.picassocache.PicassoCacheUtils.JSFileBean
import com.dianping.picassocache.PicassoCacheUtils.JSGroupNames
import com.dianping.picassocache.PicassoCacheUtils.addFile
import com.dianping.picassocache.PicassoCacheUtils.findJSContent
import com.dianping.picassocache.PicassoCacheUtils.getJSFiles
import com.dianping.picassocache.PicassoCacheUtils.getLatestJSFile
import com.dianping.picassocache.PicassoCacheUtils.joinNames
import com.dianping.picassocache.PicassoCacheUtils.loadGroupNames
import com.dianping.picassocache.PicassoCacheUtils.saveGroupNames

@SuppressLint("StaticFieldLeak")
object PicassoCache {

    /**
     * Holds the application context captured by initialize and stays null until then; keeping the
     * application context rather than the given one means this singleton does not hold an
     * Activity.
     */
    var appContext: Context? = null

    /**
     * build cache key
     */
    fun buildCacheKey(params: PicassoCacheParameters): HashMap<String, String> {
        val sb = StringBuilder()
        val names: Array<out String?>
        if (!TextUtils.isEmpty(params.groupName) ||
            !TextUtils.isEmpty(params.jsName) ||
            params.names != null
        ) {

            // In the group form, each member contributes name:hashcode of its latest file, falling
            // back to its own name and 0 when no file is found; for example, group g with members
            // a and b, where only a is stored as h1, gives a:h1|b:0;g.
            if (!TextUtils.isEmpty(params.groupName)) {

                loadGroupNames(params.groupName!!)?.run {
                    if (isNotEmpty()) {
                        this.forEach {
                            val file = getLatestJSFile(it)
                            sb.append(file?.name ?: it).append(":").append(file?.hashcode ?: "0").append("|")
                        }
                        // Drops the trailing separator; the group suffix is still appended when
                        // the group has no stored members, giving just ;g.
                        sb.deleteCharAt(sb.length - 1)
                    }
                }
                sb.append(";${params.groupName}")
            } else {
                names = if (!TextUtils.isEmpty(params.jsName)) {
                    arrayOf(params.jsName)
                } else {
                    params.names!!
                }

                // Each name lists the hashcodes of all its stored files, or 0 if none; for
                // example, a with h1,h2 and b with no files gives a:h1,h2|b:0.
                names.forEach {
                    sb.append(it).append(":")
                    val files: List<JSFileBean> = getJSFiles(it!!)
                    if (files.isNotEmpty()) {
                        files.forEach { file ->
                            sb.append(file.hashcode).append(",")
                        }
                        sb.deleteCharAt(sb.length - 1)
                    } else {
                        sb.append("0")
                    }
                    sb.append("|")
                }
                if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
            }

        } else {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }

        // The whole key string is returned under the single entry picasso.
        val map = HashMap<String, String>()
        map["picasso"] = sb.toString()

        return map
    }

    /**
     * @param params            cache parameters
     * @param matchedJSContents contents to resolve; when null, cached contents are used
     * @param recordGroupName   record group name
     *
     * @return map key js filename，value js filecontent
     */
    fun resolveContents(
        params: PicassoCacheParameters,
        matchedJSContents: Array<PicassoJSContent>?,
        recordGroupName: Boolean = true
    ): HashMap<String, String> {

        val res = HashMap<String, String>()

        if (!TextUtils.isEmpty(params.groupName) ||
            !TextUtils.isEmpty(params.jsName) ||
            params.names != null
        ) {

            val jsGroupNames = ArrayList<String>()
            val jsNames = ArrayList<String>()

            // Only the first non-empty selector applies. Stored group members are preloaded only
            // when recordGroupName is false, so the saved list is extended with newly matched
            // names instead of being replaced by them.
            when {
                !TextUtils.isEmpty(params.groupName) -> {
                    if (!recordGroupName) {
                        loadGroupNames(params.groupName!!)?.run {
                            if (isNotEmpty()) jsGroupNames.addAll(this)
                        }
                    }
                }
                !TextUtils.isEmpty(params.jsName) -> {
                    jsNames.add(params.jsName!!)
                }
                else -> {
                    // Duplicate names are dropped while keeping their first order.
                    params.names?.forEach { e ->
                        if (!jsNames.contains(e)) jsNames.add(e)
                    }
                }
            }

            matchedJSContents?.run {
                forEach {
                    // The file name must be listed in jsNames unless a group is given.
                    if (!TextUtils.isEmpty(it.name) &&
                        ((!TextUtils.isEmpty(params.groupName)) || jsNames.contains(it.name))
                    ) {

                        val key = it.name
                        val value = it.hashcode

                        // When joinNames gives a non-empty string, it is stored as a new file
                        // stamped with the current time and returned; otherwise the content is
                        // looked up in the store by name and hashcode.
                        val joinResult = joinNames(it.content, it.contentList)
                        val jsResult: String?

                        if (!TextUtils.isEmpty(joinResult)) {

                            jsResult = joinResult

                            val now = System.currentTimeMillis()
                            val newFileBean = JSFileBean(
                                key!!,
                                value,
                                now,
                                it.content,
                                it.contentList
                            )
                            addFile(key, newFileBean)
                            res[key] = jsResult
                        } else {
                            // The non-null assertion throws if nothing is found for that name and
                            // hashcode.
                            jsResult = findJSContent(key!!, value, false)!!
                            res[key] = jsResult
                        }

                        // Matched names are recorded for the group and removed from jsNames, so
                        // the final loop only reads names the caller did not supply content for.
                        if (!jsGroupNames.contains(key)) jsGroupNames.add(key)
                        jsNames.remove(key)
                    }
                }

                // The group's member list is saved once, after every supplied content has been
                // handled.
                if (!TextUtils.isEmpty(params.groupName)) {
                    saveGroupNames(params.groupName!!, JSGroupNames(jsGroupNames.toTypedArray()))
                }

            } ?: apply {
                // With no supplied contents, every stored member of the group is read back, and
                // empty results are skipped.
                if (!TextUtils.isEmpty(params.groupName)) {
                    loadGroupNames(params.groupName!!)?.forEach { es ->
                        findJSContent(es, null, true)?.apply {
                            if (!TextUtils.isEmpty(this)) res[es] = this
                        }
                    }
                }
            }

            // Remaining requested names are read from the store without a hashcode; names with
            // missing or empty content are left out of the result.
            jsNames.forEach {
                findJSContent(it, null, true)?.let { content ->
                    if (!TextUtils.isEmpty(content)) res[it] = content
                }
            }

        } else {
            Log.e("PicassoCache", "params error")
        }

        return res
    }

    fun initialize(context: Context) {
        DPCache.init(context)
        appContext = context.applicationContext
    }

}
