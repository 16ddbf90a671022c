package com.meituan.passport;

/**
 * A host (activity or fragment) that asks its current child whether it takes a back press.
 */
public interface OnBackExtension {
    /** The child that is shown now; only its listener is asked. */
    void setTarget(Object target);

    void register(Object target, BackClickCompat.OnBackClicked listener);
}
