/*
 * Classifies integer codes against two fixed tables, a primary one and a secondary one.
 * isSupportedCode accepts a code from either table. isSupportedCodeForCategory looks up the stored
 * result for a tag and ignores the secondary table when that result's category is "GROUP". Two
 * small predicates test for one fixed success code and for the NONE type.
 */
package com.meituan.android.yoda.config;

import com.meituan.android.yoda.data.Global;

public final class Strategy {

    public static final int NONE = 0;

    private static final int[] primaryCodes = {
            121001,
            121002,
            121003,
            121004,
            121005,
            121006,
            121007,
            121018,
            121044,
            121045,
            121049,
            121070,
            121071,
            121099,
            121000
    };

    private static final int[] secondaryCodes = {
            121009,
            121010,
            121011,
            121036,
            121040,
            121042,
            121043,
            121046,
            121050,
            121051,
            121052,
            121053,
            121055,
            121056,
            121057,
            121058,
            121061,
            121064,
            121065,
            121066,
            121067
    };

    /**
     * Scans the primary table and then the secondary one, so 121009, which is only in the second
     * table, still returns true.
     */
    public static boolean isSupportedCode(int code) {
        for (int sc : primaryCodes)
            if (sc == code)
                return true;
        for (int sc : secondaryCodes)
            if (sc == code)
                return true;
        return false;
    }

    /**
     * A primary match returns true whatever the tag. The secondary table is consulted only when
     * Global.get(mTag) and its result.data are non-null and the category is not "GROUP". A missing
     * category counts as non-GROUP. Example: 121009 under a GROUP category returns false, but
     * under no category it returns true.
     */
    public static boolean isSupportedCodeForCategory(int code, String mTag) {
        for (int sc : primaryCodes)
            if (sc == code)
                return true;
        //群组类别下不匹配次级错误码
        if (Global.get(mTag) != null && Global.get(mTag).result.data != null) {
            if (!"GROUP".equals((String) Global.get(mTag).result.data.get("category"))) {
                for (int sc : secondaryCodes)
                    if (sc == code)
                        return true;
            }
        }
        return false;
    }

    public static boolean isSuccessError(com.meituan.android.yoda.retrofit.Error error) {
        // A null error gives false, and so does any other code.
        return error != null && error.code == 1210000;
    }

    public static boolean isNoneType(int type) {
        return type == NONE;
    }

}
