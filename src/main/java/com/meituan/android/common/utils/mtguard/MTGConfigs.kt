/*
 * Holds shared constants and builds, from one Context, the callback objects a device-fingerprint
 * component consumes. MTGInterfaces bundles a cypher, an info provider, an ID callback and an
 * environment checker. Their answers come from MTGuard static calls, detection processors,
 * constants or the captured context. The ID callback writes its result back into MTGuard.mDfpID,
 * so that shared field is where results land. MTG_CONFIG and KEY_LAST_ADD_PDD name the store and
 * key that MTGStore reads and writes.
 */
package com.meituan.android.common.utils.mtguard

import android.content.Context
import com.meituan.android.common.dfingerprint.DFPIdCallBack
import com.meituan.android.common.dfingerprint.DFPInfoProvider
import com.meituan.android.common.dfingerprint.collection.utils.AccessibilityUtils
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor
import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.wtscore.plugin.detection.Env
import com.meituan.android.common.mtguard.wtscore.plugin.detection.EnvCheck
import com.meituan.android.common.mtguard.wtscore.plugin.detection.uiautomator.Processor
import com.meituan.android.common.pmsprotector.PMSProtector
import com.meituan.android.common.proxydetection.ProxyDetectionProcessor
import com.meituan.android.common.rootdetection.RootDetectionProcessor
import com.meituan.android.common.runtimestatus.RuntimeDetectProcessor
import com.meituan.uuid.GetUUID

object MTGConfigs {
    const val mtgVN = "3.2.4.4"
    const val MTG_CONFIG = "sec_mtg_settings"
    const val PDD_KEY = "pdd"
    const val KEY_LAST_ADD_PDD = "pdd_lat"
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 milliseconds (seven days), which fits in an Int; a
     * span longer than about 24.8 days would overflow Int arithmetic.
     */
    const val PDD_TIME_GAP = 7 * 24 * 60 * 60 * 1000
    const val MTGURD = "MTGuard"

    /**
     * Each instance creates new anonymous implementations, and context stays captured by
     * dfpInfoProvider and additionalEnvChecker for as long as they live.
     */
    class MTGInterfaces(context: Context) {
        /**
         * Both directions build the key the same way and pass the same "AES" transformation, so
         * decrypt reverses encrypt for data produced here; a null from MTGuard is returned
         * unchanged.
         */
        val dfpCypher = object : ICypher {
            override fun encrypt(data: ByteArray): ByteArray? {
                val key = "aesKey".toByteArray()
                return MTGuard.encryptAES(data, key, "AES")
            }

            override fun decrypt(data: ByteArray): ByteArray? {
                val key = "aesKey".toByteArray()
                return MTGuard.decryptAES(data, key, "AES")
            }
        }

        /**
         * Only getUUID varies by device, through the captured context; push token, magic number
         * and dpid all return mtgVN, channel and source return MTGURD, and optional is always
         * null.
         */
        val dfpInfoProvider: DFPInfoProvider = object : DFPInfoProvider {
            override fun optional(): String? {
                return null
            }

            override fun getUUID(): String {
                return GetUUID.getInstance().getUUID(context)
            }

            override fun getPushToken(): String {
                return mtgVN
            }

            override fun getMagicNumber(): String {
                return mtgVN
            }

            override fun getChannel(): String {
                return MTGURD
            }

            override fun dpid(): String {
                return mtgVN
            }

            override fun business(): String {
                return "bus"
            }

            override fun source(): String {
                return MTGURD
            }
        }
        val dfpIdCallback: DFPIdCallBack = object : DFPIdCallBack {
            override fun onSuccess(dfp: String, time: Long, msg: String) {
                // The ID is stored only while the current clock has not passed time; a time
                // earlier than now causes the result to be dropped and leaves mDfpID unchanged.
                if (System.currentTimeMillis() <= time) MTGuard.mDfpID =
                    dfp
            }

            override fun onFailed(code: Int, msg: String) {

            }
        }
        /**
         * Each check delegates to a detection processor or MTGuard, and none of the values is
         * cached, so every call reads them again.
         */
        val additionalEnvChecker: IAdditionalEnvCheck = object : IAdditionalEnvCheck {
            override fun root(): Boolean {
                return MTGuard.isRoot()
            }

            override fun rom(): Boolean {
                // Infix and binds tighter than >, so this reads (mask and 4) > 0; rom, hook,
                // loader and sig test bits 4, 8, 16 and 1 of the same mask, e.g. a mask of 12
                // makes rom and hook true and loader and sig false.
                return RuntimeDetectProcessor.getIsUnsafe() and 4 > 0
            }

            override fun hook(): Boolean {
                return RuntimeDetectProcessor.getIsUnsafe() and 8 > 0
            }

            override fun loader(): Boolean {
                return RuntimeDetectProcessor.getIsUnsafe() and 16 > 0
            }

            override fun sig(): Boolean {
                return RuntimeDetectProcessor.getIsUnsafe() and 1 > 0
            }

            override fun hasMal(): Int {
                return RootDetectionProcessor.getHasMalWare()
            }

            override fun emu(): Boolean {
                return EmulatorDetectionProcessor.getIsEmulator() > 0
            }

            override fun isProxy(): Boolean {
                return ProxyDetectionProcessor.getIsProxy()
            }

            override fun debug(): Boolean {
                return false
            }

            override fun pms(): Boolean {
                return PMSProtector.pmsinfo > 0
            }

            override fun sandbox(): Boolean {
                // Because checkEnv returns 0 when the bridge gives null, a missing native answer
                // reads as not sandboxed.
                return EnvCheck.checkEnv(Env.VIRTUAL_APP) != 0

            }

            override fun accStatus(): Boolean {
                return AccessibilityUtils.isAccessibilityEnable(context)
            }

            override fun accInfos(): String {
                val accInfos: String? = MTGuard.getAccessibilityInfos()
                // A null from MTGuard becomes the literal "unknown", so callers always get a
                // non-null string.
                return accInfos ?: "unknown"
            }

            override fun uiAutomatorCounts(): Int {
                return Processor.getUiAutomatorClickCount()
            }
        }
    }
}
