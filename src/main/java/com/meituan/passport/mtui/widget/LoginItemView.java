/*
 * Compound view that shows an icon and a text line taken from XML attributes. Every constructor
 * chains to the three-argument one, which first reads textContent and imageSrc into fields, then
 * inflates passport_item_login into this layout and hands those values to its image and desc
 * children.
 */
package com.meituan.passport.mtui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.mtui.R;

public class LoginItemView extends LinearLayout {

    /**
     * Filled by parseAttributes and read once by initView; nothing shown changes them afterward.
     */
    private Drawable icon;
    private String text;

    private ImageView iconView;
    private TextView descView;

    public LoginItemView(Context context) {
        // Chains with null attributes, so both text and icon end up null.
        this(context, null);
    }

    public LoginItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initView, which reads text and icon; in the other order both views would
        // be set to null values.
        parseAttributes(context, attrs);
        initView();
    }

    private void initView() {
        // With attachToRoot true the returned view is this layout, so the lookups search the
        // inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.passport_item_login, this, true);
        iconView = (ImageView) view.findViewById(R.id.image);
        descView = (TextView) view.findViewById(R.id.desc);

        descView.setText(text);
        iconView.setImageDrawable(icon);
    }

    private void parseAttributes(Context context, AttributeSet attrs)
    {
        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.LoginItemView);
            // A missing attribute leaves the field null, giving empty text or no image.
            text = ta.getString(R.styleable.LoginItemView_textContent);
            icon = ta.getDrawable(R.styleable.LoginItemView_imageSrc);
        } finally {
            if (ta != null) {
                // Recycled in finally so the TypedArray is released even if reading throws.
                ta.recycle();
            }
        }
    }
}
