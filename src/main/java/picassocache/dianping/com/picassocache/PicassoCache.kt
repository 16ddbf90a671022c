/*
 * Builds the request parameter that reports which JS file hashcodes are present on the device. It
 * takes either a group name or one or more file names. File data comes from PicassoCacheUtils,
 * which reads the cache and falls back to the bundled assets. The result is a map holding one
 * "picasso" entry.
 */
package picassocache.dianping.com.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log

@SuppressLint("StaticFieldLeak")
object PicassoCache {

    /**
     * Must be set before any cache miss reaches the assets fallback, because readAssetFile is
     * called with context!!.
     */
    var context: Context? = null


    /**
     * With cache misses, group "groupName" gives "abc.js:hashcodebc|bcd.js:hashcodebc;groupName",
     * name "abc.js" gives "abc.js:hashcodebc", and an unknown name "x" gives "x:0".
     */
    fun buildCacheKey(params: PicassoCacheParamters): HashMap<String, String> {
        var builder = StringBuilder()

        // If none of the three inputs is set, an empty map is returned instead of an entry with an
        // empty value.
        if (TextUtils.isEmpty(params.groupName)
                && TextUtils.isEmpty(params.name)
                && params.names == null) {
            Log.e("PicassoCache", "params error")
            return hashMapOf()
        }
        if (!TextUtils.isEmpty(params.groupName)) {
            val groupNames = PicassoCacheUtils.getGroupNames(params.groupName!!)
            groupNames.let {
                if (it.isNullOrEmpty().not()) {
                    groupNames?.forEach {
                        //组内循环取到每个文件,获取第一个版本,拼装为 name:hashcode
                        val firstFileBean = PicassoCacheUtils.getFirstFileBean(it)
                        builder.append(firstFileBean?.name ?: it).append(":").append(firstFileBean?.hashcode ?: "0").append("|")
                    }
                    // Removes the trailing "|". This only runs when at least one file was
                    // appended.
                    builder.deleteCharAt(builder.length - 1)
                }
            }

            // The group name is appended even when the group resolved to no files, which gives
            // just ";groupName".
            builder.append(";" + params.groupName)
        } else {
            //name传了就转为数组来处理了
            var nameList: Array<out String?>? = null
            if (!TextUtils.isEmpty(params.name)) {
                nameList = arrayOf(params.name)
            } else if (params.names != null) {
                nameList = params.names
            }
            // Safe here, because the early return ensures that either name or names is set when
            // groupName is empty.
            nameList!!.forEach {
                builder.append(it).append(":")
                val fileBeans = PicassoCacheUtils.getFileBeans(it!!)
                if (fileBeans.isNotEmpty()) {
                    fileBeans.forEach {
                        // Every cached version's hashcode is listed, separated by commas, unlike
                        // the group path, which uses only the first bean.
                        builder.append(it.hashcode).append(",")
                    }
                    //取出最后一个","
                    builder.deleteCharAt(builder.length - 1)
                } else {
                    builder.append("0")
                }
                builder.append("|")
            }
            if (builder.isNotEmpty()) {
                builder.deleteCharAt(builder.length - 1)
            }
        }
        val params = HashMap<String, String>()
        params["picasso"] = builder.toString()

        return params

    }


}
