package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

/**
 * What one request code carries through its verification: the caller's listener and the page
 * data that the server gave for it.
 */
public class CallerPackage {
    public IFragmentSwitchListener listener;
    public YodaResult result;
    private TypeChecker typeChecker;

    /**
     * The verification methods of the page data ("type", groups split by '|', methods by ','),
     * parsed on first use.
     */
    public TypeChecker getTypeChecker() {
        if (typeChecker == null) {
            Object types = result == null || result.data == null ? null : result.data.get("type");
            typeChecker = TypeChecker.create(types == null ? null : types.toString());
        }
        return typeChecker;
    }
}
