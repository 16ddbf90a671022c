/*
 * Writes one key/value pair into SharedPreferences for the writePrefs call, choosing the store by
 * source. For "flutter" it writes into the FlutterSharedPreferences file under a
 * "flutter."-prefixed key. In that store big integers, doubles and string lists are saved as
 * prefixed strings, following the Flutter shared_preferences layout noted below. For "native" it
 * hands each type to SpUtils. All outcomes feed one success flag, so an unknown source or
 * valueType gets the same "sp commit fail" reply as a failed commit.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.util.Base64
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.util.SpUtils as SharedPrefsUtil
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.math.BigInteger

class ApiWritePrefs : ApiFunction<ApiWritePrefs.Param, Empty>() {

    companion object {
        const val apiName = "writePrefs"
    }

    class Param  : IApiParam {
        var key: String? = null
        var value: Any? = null
        var valueType: String? = null
        var source: String? = null
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (ApiWritePrefs.apiName != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val key = params.key
        val value = params.value
        val valueType = params.valueType
        val source = params.source
        // The flag stays false unless a branch sets it from a write result, so any unmatched
        // source or valueType ends in the failure reply.
        var success = false
        when (source) {
            "flutter" -> {
                val sharedPrefs =
                    PaiApplication.getInstance().getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
                // The caller passes the bare key and the stored key gets the "flutter." prefix, so
                // "token" becomes "flutter.token". A null key becomes "flutter.null".
                val keyWithoutSp = "flutter.$key"
                when (valueType) {
                    "bool" -> {
                        // The value must already be a Boolean, and any other type throws
                        // ClassCastException out of onInvoke.
                        success = commitEditor(sharedPrefs.edit().putBoolean(keyWithoutSp, value as Boolean))
                    }
                    "int" -> {
                        // 参考flutter shared_preferences，若value是BigInterger，需要用string方式存储，string前缀需特殊处理
                        val number = value as Number
                        // Values that fit a long are stored with putLong, and a non-integral
                        // Number such as 3.7 is truncated to 3 by toLong. A BigInteger is stored
                        // instead as the prefix plus its base-36 digits, so 35 would be written as
                        // the prefix followed by "z".
                        if (number is BigInteger) {
                            val prefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy";
                            success = commitEditor(sharedPrefs.edit().putString(keyWithoutSp, prefix + number.toString(36)))
                        } else {
                            success =
                                commitEditor(sharedPrefs.edit().putLong(keyWithoutSp, number.toLong()))
                        }
                    }
                    "double" -> {
                        // shared_preferences也用string方式存储double，string前缀需特殊处理
                        val prefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
                        // Any Number is widened to double first, so an int 2 is stored as the
                        // prefix followed by "2.0".
                        val strValue = (value as Number).toDouble().toString()
                        success = commitEditor(sharedPrefs.edit().putString(keyWithoutSp, prefix + strValue))
                    }
                    "string" -> {
                        success =
                            commitEditor(sharedPrefs.edit().putString(keyWithoutSp, value as String))
                    }
                    "stringList" -> {
                        // The list is Java-serialized and Base64-encoded by encodeList before the
                        // prefix is attached.
                        val prefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
                        success =
                            commitEditor(sharedPrefs.edit()
                                .putString(keyWithoutSp, prefix + encodeList(value as List<String>)))
                    }
                    else -> {
                        success = false
                    }
                }
            }
            "native" -> {
                // Native writes go through SpUtils, whose boolean result becomes the success flag.
                // "int" and "long" require that exact boxed type, so an Int sent as "long" throws
                // ClassCastException.
                when (valueType) {
                    "bool" -> {
                        success = SharedPrefsUtil.putBoolean(PaiApplication.getInstance(), key, value as Boolean)
                    }
                    "int" -> {
                        success = SharedPrefsUtil.putInt(PaiApplication.getInstance(), key, value as Int)
                    }
                    "long" -> {
                        success = SharedPrefsUtil.putLong(PaiApplication.getInstance(), key, value as Long)
                    }
                    "string" -> {
                        success = SharedPrefsUtil.putString(PaiApplication.getInstance(), key, value as String)
                    }
                    else -> {
                        success = false
                    }
                }
            }
            else -> {
                success = false
            }
        }
        if (success) {
            callback.onSuccess(codeJson(0, "call success"))
        } else {
            callback.onFail(codeJson(-1, "sp commit fail"))
        }
    }

    /**
     * commit blocks until the write finishes and returns whether it worked, and that result
     * becomes the success flag reported to the caller.
     */
    private fun commitEditor(editor: SharedPreferences.Editor) : Boolean {
        return editor.commit()
    }

    /**
     * Serializes the list with ObjectOutputStream and returns it as Base64 text using
     * Base64.DEFAULT, which inserts line breaks into long output. The stream is closed in finally
     * even when writeObject throws, and the exception still propagates to onInvoke.
     */
    private fun encodeList(list: List<String?>): String? {
        var os: ObjectOutputStream? = null
        try {
            val baos = ByteArrayOutputStream()
            os = ObjectOutputStream(baos)
            os.writeObject(list)
            os.flush()
            val retVal = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            return retVal
        } finally {
            os?.close()
        }
    }
}
