/*
 * Builds a device-fingerprint payload and either uploads it to obtain an id or returns it as an
 * encoded string. collectInfo takes JSON from DfpInfoCollector and adds provider values, extra
 * key/values and the locally stored id. refresh optionally encrypts that text with cyhper,
 * Base64-encodes it, wraps it in ReqeustBody with mtgVersion and sends it through the reporter.
 * dfpUpload and getDfpID answer from EncStore unless the cached id is out of date or force is set.
 * cyhper, mtgVersion and additionalInfo are mutable and read on executor threads, so set them
 * before triggering work.
 */
package com.meituan.android.common.dfingerprint

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meituan.android.common.dfingerprint.bean.ReqeustBody
import com.meituan.android.common.dfingerprint.collection.utils.EncStore
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils
import com.meituan.android.common.dfingerprint.impl.DFPParser
import com.meituan.android.common.dfingerprint.impl.DFPReporter
import com.meituan.android.common.dfingerprint.impl.DfpInfoCollector
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.dfingerprint.interfaces.IDFP
import com.meituan.android.common.dfingerprint.network.ContentType
import com.meituan.android.common.utils.mtguard.ZipUtil
import com.sankuai.android.jarvis.Jarvis
import okhttp3.Interceptor
import java.util.Arrays

class DFPManager(context: Context, private val callback: DFPIdCallBack, private val provider: DFPInfoProvider, val envChecker: IAdditionalEnvCheck, private val interceptor: Interceptor) : IDFP {

    /**
     * Stored as the application context, so the manager holds no reference to an Activity passed
     * in.
     */
    val context: Context = context.applicationContext

    /**
     * When null, payloads are sent and returned unencrypted. When set, encrypt is applied to the
     * raw bytes in refresh and to the compressed bytes in getDfpData.
     */
    var cyhper: ICypher? = null

    private val reporter: DFPReporter

    /**
     * Sent next to the encoded payload in every ReqeustBody; it stays empty until assigned.
     */
    var mtgVersion = ""

    /**
     * Merged into the payload only by dfpUpload; getDfpID and getDfpData do not pass it.
     */
    var additionalInfo: Map<String, String>? = null

    init {
        // Response handling goes to a DFPParser built with the same callback, so network results
        // reach the callback through the reporter rather than through refresh's return value.
        reporter = DFPReporter.Builder().addInterceptor(interceptor).addResponseParser(DFPParser(context, callback)).build()
    }

    /**
     * Returns an empty string when the collector yields null or any step throws, for example on
     * JSON that is not an object. Provider values that are null become empty strings. Because
     * addProperty replaces existing keys, an additionalInfo entry such as "ch" overrides the
     * provider value, and localdfpid, added last, overrides both.
     */
    private fun collectInfo(force: Boolean = false, additionalInfo: Map<String, String>? = null): String {
        // force goes straight to the collector together with envChecker.
        val deviceInfo = DfpInfoCollector(this).collect(envChecker, force)
        var result: String
        try {
            if (deviceInfo != null) {
                val obj = JsonParser().parse(deviceInfo).asJsonObject
                obj.addProperty("dtk_token", StringUtils.returnEmptyIfNull(provider.pushToken))
                obj.addProperty("business", StringUtils.returnEmptyIfNull(provider.business()))
                obj.addProperty("dpid", StringUtils.returnEmptyIfNull(provider.dpid()))
                obj.addProperty("magic", StringUtils.returnEmptyIfNull(provider.magicNumber))
                obj.addProperty("ch", StringUtils.returnEmptyIfNull(provider.channel))
                obj.addProperty("df_uuid", StringUtils.returnEmptyIfNull(provider.uuid))
                obj.addProperty("source", StringUtils.returnEmptyIfNull(provider.source()))
                obj.addProperty("optional", StringUtils.returnEmptyIfNull(provider.optional()))
                if (additionalInfo != null) {
                    for (key in additionalInfo.keys) {
                        obj.addProperty(key, StringUtils.returnEmptyIfNull(additionalInfo.get(key)))
                    }
                }
                val encStore = EncStore.getInstance(this)
                if (encStore != null) {
                    obj.addProperty("localdfpid", StringUtils.returnEmptyIfNull(encStore.dfp))
                }
                result = obj.toString()
            } else {
                result = ""
            }
        } catch (e: Exception) {
            result = ""
        }

        return result
    }

    /**
     * Only schedules the upload; when no executor exists nothing is sent. A null deviceInfo throws
     * at the !! and, like an encryption failure, is caught and reported as onFailed(-1, "internal
     * error").
     */
    private fun refresh(deviceInfo: String?): Boolean {
        var ret = false
        val executor = Jarvis.getExecutor()
        if (executor != null) {
            executor.execute {
                try {
                    val data = if (cyhper == null) {
                        deviceInfo!!.toByteArray()
                    } else {
                        cyhper!!.encrypt(deviceInfo!!.toByteArray())
                    }
                    // Base64.DEFAULT wraps its output with newlines; removing them leaves a
                    // single-line string for the JSON field.
                    val cyhperString = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "")
                    val body = ReqeustBody(cyhperString, mtgVersion)
                    val gson = Gson()
                    ret = reporter.report(gson.toJson(body), ContentType.application_json)
                } catch (e: Exception) {
                    callback.onFailed(-1, "internal error")
                }
            }
        }
        // Read right after scheduling, before the upload has run
        return ret
    }

    /**
     * Returns true once work is queued and false only when there is no executor; the id or error
     * arrives later through the callback. On the refresh path the collector is always called with
     * force = true, whatever the caller passed.
     */
    override fun dfpUpload(force: Boolean): Boolean {
        var ret = false
        val executor = Jarvis.getExecutor()
        if (executor != null) {
            executor.execute {
                val encstore = EncStore.getInstance(this)
                if (encstore != null && !encstore.isOutDate && !force) {
                    val id = encstore.dfp
                    val expireTime = encstore.expireTime
                    // A stored id with a negative expiry is reported as -100 and does not fall
                    // back to a network refresh.
                    if (id != null && expireTime >= 0L) {
                        callback.onSuccess(id, expireTime, "get dfp from local store")
                    } else {
                        callback.onFailed(-100, "enc store is not valid")
                    }
                } else {
                    val deviceInfo = collectInfo(true, additionalInfo)
                    refresh(deviceInfo)
                }
            }
            ret = true
        }
        return ret
    }

    /**
     * Runs synchronously on the calling thread and yields "unknown" on failure; otherwise it
     * returns a fixed prefix followed by single-line Base64.
     */
    override fun getDfpData(): String {
        var dfpData = ""
        val deviceInfo = collectInfo()
        val deviceInfoArray = deviceInfo.toByteArray()
        val compressedData = ZipUtil.compress(deviceInfoArray)
        // Compressed bytes that equal the input bytes are treated as a failed compression, just
        // like null or empty output.
        if (compressedData != null && !Arrays.equals(compressedData, deviceInfo.toByteArray()) && compressedData.size > 0) {
            val cyhperData = if (cyhper != null) cyhper!!.encrypt(compressedData) else compressedData
            if (cyhperData != null) {
                dfpData = StringUtils.returnEmptyIfNull(Base64.encodeToString(cyhperData, Base64.DEFAULT)).replace("\n", "")
                dfpData = "dfp_1.4.0.0_" + dfpData
            } else {
                dfpData = "unknown"
            }
        } else {
            dfpData = "unknown"
        }
        return dfpData
    }

    /**
     * The parameter shadows the constructor callback, so results go only to this DFPDataCallBack,
     * and the "unknown" marker is mapped to onFailed(-1).
     */
    fun getDfpDataAsync(callback: DFPDataCallBack) {
        Jarvis.getExecutor().execute {
            val dfpData = getDfpData()
            if (dfpData == "unknown") {
                callback.onFailed(-1, "internal error")
            } else {
                callback.onSuccess(dfpData)
            }
        }
    }

    /**
     * Same flow as dfpUpload, except that a fresh collection carries no additionalInfo.
     */
    override fun getDfpID(force: Boolean): Boolean {
        var ret = false
        val executor = Jarvis.getExecutor()
        if (executor != null) {
            executor.execute {
                val encstore = EncStore.getInstance(this)
                if (encstore != null && !encstore.isOutDate && !force) {
                    val id = encstore.dfp
                    val expireTime = encstore.expireTime
                    if (id != null && expireTime >= 0L) {
                        callback.onSuccess(id, expireTime, "get dfp from local store")
                    } else {
                        callback.onFailed(-100, "enc store is not valid")
                    }
                } else {
                    val deviceInfo = collectInfo(true)
                    refresh(deviceInfo)
                }
            }
            ret = true
        }
        return ret
    }

    /**
     * A missing store counts as out of date, so this returns true before any id has been saved.
     */
    fun isOutDate(): Boolean {
        val encstore = EncStore.getInstance(this)
        return encstore == null || encstore.isOutDate
    }
}
