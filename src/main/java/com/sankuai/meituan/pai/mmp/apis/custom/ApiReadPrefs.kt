/*
 * Serves the readPrefs call by returning one stored preference value under "data" in the success
 * JSON. With source "flutter" it reads the raw entry from the FlutterSharedPreferences file. It
 * then turns marker-prefixed strings back into a list, BigInteger or Double. With source "native"
 * it reads through SpUtils by valueType. Any other source, or an entry that is missing or not a
 * string, leaves the value as an empty string.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.util.SpUtils as SharedPrefsUtil
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONObject

class ApiReadPrefs : ApiFunction<ApiReadPrefs.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val key = params.key
        val valueType = params.valueType
        val source = params.source
        // Starts as an empty string so that an unknown source, an unmatched valueType or a
        // non-string Flutter entry still produces a "data" field.
        var value: Any? = ""
        if (source == "flutter") {
            val prefs: SharedPreferences = PaiApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Reads through prefs.all rather than a typed getter, so the stored type is not known
            // in advance; only String entries are decoded below, and any other type leaves the
            // default in place. A null key becomes "flutter.null" through string concatenation.
            val allValue = prefs.all[KEY_PREFIX + key]
            if (allValue is String) {
                val valueString = allValue
                // Each branch strips its marker before decoding; a string carrying no marker is
                // returned unchanged.
                if (valueString.startsWith(LIST_PREFIX)) {
                    value = deserializeList(valueString.substring(LIST_PREFIX.length))
                } else if (valueString.startsWith(BIG_INTEGER_PREFIX)) {
                    val bigIntegerString = valueString.substring(BIG_INTEGER_PREFIX.length)
                    // Parsed in radix 36, so for example "zz" becomes 35*36+35 = 1295.
                    value = BigInteger(bigIntegerString, 36)
                } else if (valueString.startsWith(DOUBLE_PREFIX)) {
                    val doubleStr = valueString.substring(DOUBLE_PREFIX.length)
                    // A tail that is not a valid number throws NumberFormatException out of
                    // onInvoke, and no callback is made.
                    value = doubleStr.toDouble()
                } else {
                    value = allValue
                }
            }
        } else if (source == "native") {
            // Native reads go by the requested valueType; a null or unrecognised valueType keeps
            // the empty-string default.
            if (valueType == "bool") {
                value = SharedPrefsUtil.getBoolean(PaiApplication.getInstance(), key)
            } else if (valueType == "int") {
                value = SharedPrefsUtil.getInt(PaiApplication.getInstance(), key)
            } else if (valueType == "long") {
                value = SharedPrefsUtil.getLong(PaiApplication.getInstance(), key)
            } else if (valueType == "string") {
                value = SharedPrefsUtil.getString(PaiApplication.getInstance(), key)
            }
        }
        val resultJson = JSONObject()
        // Lists are wrapped in a JSONArray explicitly so that "data" holds a JSON array of the
        // strings.
        if(value is List<*>){
            resultJson.put("data", JSONArray(value))
        }else{
            resultJson.put("data", value)
        }

        callback.onSuccess(resultJson)
    }

    // Decodes a Base64 string holding a Java-serialized list
    private fun deserializeList(listString: String): List<String?> {
        // The payload must be Base64 with flag 0 (Base64.DEFAULT) of a Java-serialized object.
        val listBytes = Base64.decode(listString, 0)
        val objectInputStream = ObjectInputStream(ByteArrayInputStream(listBytes))
        return try {
            // The cast does not check the element type. ClassNotFoundException is rethrown as
            // IOException, and the finally block closes the stream whether or not the read
            // succeeds.
            objectInputStream.readObject() as List<String?>
        } catch (e: ClassNotFoundException) {
            throw IOException(e)
        } finally {
            objectInputStream.close()
        }
    }

    class Param  : IApiParam {
        var key: String? = null
        var valueType: String? = null
        var source: String? = null
    }

    companion object {
        const val API_NAME = "readPrefs"
        /**
         * The file name and key prefix under which Flutter-side entries are looked up, so a key
         * "token" is read as "flutter.token".
         */
        const val PREFS_NAME = "FlutterSharedPreferences"
        const val KEY_PREFIX = "flutter."
        // Prefixes that mark encoded values stored by Flutter
        const val LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
        const val BIG_INTEGER_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy"
        const val DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu"
    }
}
