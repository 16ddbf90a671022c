/*
 * Performs one-time cleanup and encryption of plaintext values held in the wrapped store or in
 * plain DataBoard entries. Each action is gated by its DataboardPrefs switch and by a per-key
 * marker in DataBoard, so it runs at most once per key while that marker stays stored. Both
 * actions catch and log every Throwable, so callers never see a failure.
 */
package com.meituan.banma.databoard;

import android.text.TextUtils;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.databoard.crypto.CommonCryptoUtil;
import com.meituan.banma.databoard.crypto.CryptoKeyGenerator;

/**
 * 负责sp明文数据的清理和迁移：
 * 读取sp时，将其从sp中进行迁移+删除，此类便是实现该动作的工作类
 */
public class SpTransferUtil {

    private static final String logTag = "SpTransferUtil";

    /**
     * do the clean action for the deprecated sp key
     *
     * @param key sp key
     */
    public static void cleanSpKey(String key, ISharePreferences delegate) {
        try {
            // Skips while the switch reads true, which is its default.
            if (DataboardPrefs.isCleanSpEnabled()) {
                return;
            }

            // The marker is set before removal, so a failure during removal is not retried on
            // later reads.
            if (wasExecuted("clean", key)) {
                return;
            }
            LogUtils.info(logTag, "clean executed: " + key);

            DataBoard.getInstance().remove(key);
            delegate.remove(key);
        } catch (Throwable e) {
            LogUtils.debugObject(logTag, e);
        }
    }

    /**
     * do the transfer action for the deprecated unsafe sp data
     * <p>
     * 逻辑：
     * 1. 检测开关，步入流程
     * 2. 查重，防止多次迁移
     * 3. 判断待迁移数据是否存在于原未加密的cips或者sp中
     * 4. 最终迁移（写入cips加密存储）
     *
     * @param key sp key
     */
    public static void transferSpData(ISharePreferences delegate, String key) {
        try {
            if (DataboardPrefs.isTransferSpEnabled()) {
                LogUtils.debug("transfer prohibited");
                return;
            }

            if (wasExecuted("transfer", key)) {
                LogUtils.debug("transfer prohibited");
                return;
            }
            LogUtils.info(logTag, "transfer executed: " + key);

            // 新的加密cips key
            String newCipsKey = CryptoKeyGenerator.generate(key);
            // An existing encrypted entry means the key was already migrated, and it is not
            // overwritten with plaintext from before.
            if (DataBoard.getInstance().containsKey(newCipsKey)) {
                LogUtils.info(logTag, "already transferred: " + newCipsKey);
                return;
            }

            // 存储过的明文数据，来自未加密的cips或sp
            String safeData;
            // A plaintext DataBoard entry wins over the wrapped store.
            if (DataBoard.getInstance().containsKey(key)) {
                safeData = DataBoard.getInstance().getString(key, "");
            } else {
                safeData = delegate.getString(key, "");
            }

            // The marker is already set at this point, so a key with no data now is not
            // transferred later even if data appears.
            if (TextUtils.isEmpty(safeData)) {
                LogUtils.info(logTag, "not exist unsafe data: " + key);
                return;
            }

            // double check
            if (DataBoard.getInstance().containsKey(newCipsKey)) {
                LogUtils.info(logTag, "double check failed: " + newCipsKey);
                return;
            }

            // 加密
            String encryptedData = CommonCryptoUtil.encrypt(safeData);

            // 存入cips
            DataBoard.getInstance().putWithoutStorage(newCipsKey, encryptedData);

            LogUtils.info(logTag, "transfer executed, key is: " + newCipsKey);
        } catch (Throwable e) {
            LogUtils.debugObject(logTag, e);
        }
    }

    private static boolean wasExecuted(String action, String key) {
        // 根据操作+key作为记录执行了的操作key
        String executeKey = action + "_" + key + "_was_executed";
        // E.g. action "clean" and key "k" give marker "clean_k_was_executed": the first call sees
        // 0, stores 1 and returns false, and later calls return true.
        int executed = DataBoard.getInstance().getInt(executeKey, 0);
        if (executed == 0) {
            DataBoard.getInstance().putWithoutStorage(executeKey, 1);
        }
        return executed == 1;
    }
}
