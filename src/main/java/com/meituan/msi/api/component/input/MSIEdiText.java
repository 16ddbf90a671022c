/*
 * EditText subclass whose constructors pass straight through to EditText, plus one helper that
 * applies a provider-supplied typeface on a matching device brand.
 */
package com.meituan.msi.api.component.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MSIEdiText extends EditText {
    /**
     * Builds the view on the application context from MsiEnvironment, so it holds no reference to
     * an activity.
     */
    public MSIEdiText() {
        super(com.meituan.msi.MsiEnvironment.getContext());
    }

    public MSIEdiText(Context context) {
        super(context);
    }

    public MSIEdiText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MSIEdiText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyXiaomiTypeface() {
        // The brand match ignores case, and the typeface is set only when the provider returns a
        // non-null one.
        if (Build.BRAND.equalsIgnoreCase("xiaomi") && TypefaceProvider.getTypeface() != null) {
            setTypeface(TypefaceProvider.getTypeface());
        }
    }


}
