package com.sankuai.meituan.android.knb;

/**
 * Makes the container facade; the mode picks the delegate (see KNBWebCompatDelegate.createDelegate).
 */
public final class KNBWebCompactFactory {

    private KNBWebCompactFactory() {
    }

    public static KNBWebCompat create(int compatMode) {
        return new KNBWebCompat(compatMode);
    }
}
