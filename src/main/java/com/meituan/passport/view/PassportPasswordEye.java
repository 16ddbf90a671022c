/*
 * An image view that switches a linked EditText between masked and plain text on each click. The
 * current state is kept in the view's tag as hiddenState or visibleState. The click listener,
 * togglePasswordVisible and setPasswordVisible each write the tag and then call
 * updateTransformation, which reads it back, sets this view's selected state to match and applies
 * the matching transformation to the field. setControlerView attaches the field and applies the
 * current state at once.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PassportPasswordEye extends AppCompatImageView {
    private static final int hiddenState = 0;
    private static final int visibleState = 1;

    /**
     * Field being controlled; until setControlerView is called, updateTransformation only changes
     * this view's selected state.
     */
    EditText editText;

    public PassportPasswordEye(Context context) {
        this(context, null);
    }

    public PassportPasswordEye(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassportPasswordEye(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onEyeClicked(view);
                    }
                }
        );

        // The view starts hidden, so the first click makes the text visible.
        this.setTag(hiddenState);
    }

    private void updateTransformation() {

        Integer tag = (Integer) this.getTag();
        // A missing tag is treated as hidden.
        if(null == tag) {
            tag = hiddenState;
        }
        switch (tag) {
            case hiddenState:
                this.setSelected(false);
                if (null != editText) {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // After switching, the cursor is moved to the end of the text; this is skipped
                    // when the field is empty.
                    if (!TextUtils.isEmpty(editText.getText())) {
                        editText.setSelection(editText.getText().length());
                    }
                }
                break;
            case visibleState:
                this.setSelected(true);
                if (null != editText) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    if (!TextUtils.isEmpty(editText.getText())) {
                        editText.setSelection(editText.getText().length());
                    }
                }
                break;
            default:
                break;
        }
    }

    public void togglePasswordVisible() {
        // Any tag other than hiddenState, including visibleState, switches back to hidden.
        if((Integer)getTag() == hiddenState) {
            this.setTag(visibleState);
        } else {
            this.setTag(hiddenState);
        }

        updateTransformation();
    }

    void onEyeClicked(View v) {
        togglePasswordVisible();
    }

    public void setPasswordVisible(boolean visible) {
        if (visible) {
            this.setTag(visibleState);
        } else {
            this.setTag(hiddenState);
        }
        updateTransformation();
    }

    /**
     * The current tag is applied as soon as the field is attached, so a field bound after
     * setPasswordVisible(true) shows plain text at once.
     */
    public void setControlerView(EditText editText) {
        this.editText = editText;
        updateTransformation();
    }
}
