package com.meituan.android.cipstorage;

/**
 * Where a storage keeps its files: shared by all users or kept per user, among the app's files or
 * among its cache files.
 */
public final class CIPStorageConfig {
    public static final CIPStorageConfig DEFAULT_CONFIG = new CIPStorageConfig(false, false);

    final boolean userRelated;
    final boolean cache;

    private CIPStorageConfig(boolean userRelated, boolean cache) {
        this.userRelated = userRelated;
        this.cache = cache;
    }

    String group() {
        return userRelated ? CIPConstant.USER_DIR : CIPConstant.COMMON_DIR;
    }
}
