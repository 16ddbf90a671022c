/*
 * A vertical LinearLayout that builds a simple dialog body in code. Message text views go in at
 * the top and tappable text buttons are added at the bottom. Each add method returns the layout,
 * so calls can be chained. Buttons use the theme color read at construction, while messages use a
 * fixed color, 16sp text and padding from dimension resources.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.utils.Utils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class VerticalButtonDialog extends LinearLayout {
    private int buttonTextColor;

    public VerticalButtonDialog(Context context) {
        super(context);

        init();
    }

    public VerticalButtonDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Both constructors funnel here. buttonTextColor is read once, so every button added later
     * uses the theme color as it was at construction time.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        buttonTextColor = Utils.getThemeColor(getContext());
    }

    /**
     * Looks up the string resource and hands it to the String overload; an unknown id makes
     * Resources.getString throw.
     */
    public VerticalButtonDialog addMessage(@StringRes int resId) {
        return addMessage(getContext().getResources().getString(resId));
    }

    public VerticalButtonDialog addButton(@StringRes int resId, OnClickListener listener) {
        return addButton(getContext().getResources().getString(resId), listener);
    }

    /**
     * Each message is inserted at index 0, so it lands above every existing child. If "A" is added
     * and then "B", the order is B, A, followed by any buttons.
     */
    public VerticalButtonDialog addMessage(String message) {
        TextView textView = new TextView(getContext());
        textView.setText(message);
        textView.setTextColor(getResources().getColor(R.color.passport_black2));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.passport_dialog_left_right_padding),
                getResources().getDimensionPixelOffset(R.dimen.passport_dialog_message_top_padding),
                getResources().getDimensionPixelOffset(R.dimen.passport_dialog_left_right_padding),
                getResources().getDimensionPixelOffset(R.dimen.passport_dialog_message_bottom_padding));
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textView, 0);
        return this;
    }

    /**
     * Buttons are appended at the end, so they stack downward in call order below all messages.
     * Each has a fixed height from a dimension resource and right-aligned text with only right
     * padding.
     */
    public VerticalButtonDialog addButton(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(buttonTextColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.RIGHT);
        button.setPadding(0, 0,
                getResources().getDimensionPixelOffset(R.dimen.passport_dialog_button_right_padding), 0);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.passport_dialog_button_height));
        button.setLayoutParams(layoutParams);

        button.setOnClickListener(listener);
        addView(button);
        return this;
    }
}
