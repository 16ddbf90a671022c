/*
 * Wraps an Android TypedArray so that reading styled attributes never throws. Each getter calls
 * the matching TypedArray method inside a try block and, if that call fails, returns the caller's
 * default, or null for drawables. The static obtain overloads build the array through
 * Context.obtainStyledAttributes and pass zero for the default style attribute and style resource
 * unless the caller gives them. Callers call recycle once they have read their values.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;

public class SafeTypedArray {

    /**
     * Set once in the constructor; every getter and recycle go through it.
     */
    private TypedArray typedArray;

    private SafeTypedArray(Context context, AttributeSet attrs, @StyleableRes int[] attrSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        this.typedArray = context.obtainStyledAttributes(attrs, attrSet, defStyleAttr, defStyleRes);
    }

    public static SafeTypedArray obtain(Context context, AttributeSet attrs, @StyleableRes int[] attrSet) {
        return new SafeTypedArray(context, attrs, attrSet, 0, 0);
    }

    /**
     * With no AttributeSet the values come only from the context's theme, which is how
     * ToolbarHelper reads theme-level attributes.
     */
    public static SafeTypedArray obtain(Context context, @StyleableRes int[] attrSet) {
        return new SafeTypedArray(context, null, attrSet, 0, 0);
    }

    public static SafeTypedArray obtain(Context context, AttributeSet attrs, @StyleableRes int[] attrSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        return new SafeTypedArray(context, attrs, attrSet, defStyleAttr, defStyleRes);
    }

    public void recycle() {
        typedArray.recycle();
    }

    /**
     * Returns null when the attribute is unset or when reading it throws.
     */
    public Drawable getDrawable(@StyleableRes int index) {
        Drawable drawable = null;
        try {
            drawable = typedArray.getDrawable(index);
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * The "" start value only survives when the lookup throws; an unset attribute gives
     * TypedArray's own null result.
     */
    public String getString(@StyleableRes int index) {
        String string = "";
        try {
            string = typedArray.getString(index);
        } catch (Exception e) {
        }
        return string;
    }

    /**
     * defValue doubles as the result: it is overwritten only after a successful read, so a thrown
     * exception hands back the caller's default unchanged. Every getter below follows the same
     * pattern.
     */
    public int getDimensionPixelOffset(@StyleableRes int index, int defValue) {
        try {
            defValue = typedArray.getDimensionPixelOffset(index, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public float getDimension(@StyleableRes int index, float defValue) {
        try {
            defValue = typedArray.getDimension(index, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public int getColor(@StyleableRes int index, int defValue) {
        try {
            defValue = typedArray.getColor(index, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public int getInt(@StyleableRes int index, int defValue) {
        try {
            defValue = typedArray.getInt(index, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public boolean getBoolean(@StyleableRes int index, boolean defValue) {
        try {
            defValue = typedArray.getBoolean(index, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public int getResourceId(@StyleableRes int index, int defValue) {
        try {
            defValue = typedArray.getResourceId(index, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }
}
