package com.meituan.msi.api.component.input;

import android.graphics.Typeface;

/**
 * The typeface input components are set in on phones that need their own (Xiaomi); none until the
 * host sets one.
 */
public final class TypefaceProvider {

    private static volatile Typeface typeface;

    private TypefaceProvider() {
    }

    public static void setTypeface(Typeface value) {
        typeface = value;
    }

    public static Typeface getTypeface() {
        return typeface;
    }
}
