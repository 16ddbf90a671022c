/*
 * Extends the support Toolbar so that its title can live in a TextView supplied by a creator. Once
 * setTitleCreator has been called, getTitle and setTitle read and write that TextView instead of
 * the toolbar's own title.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meituan.android.yoda.interfaces.ICreator;

public class YodaToolbar extends Toolbar {

    private ICreator<TextView> titleCreator;

    public YodaToolbar(Context context) {
        super(context);
    }

    public YodaToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YodaToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YodaToolbar setTitleCreator(ICreator<TextView> creator) {
        this.titleCreator = creator;
        return this;
    }

    @Override
    public CharSequence getTitle() {
        // The creator is asked for the TextView on every get and set; without a creator, the
        // Toolbar's own title is used.
        return titleCreator != null ? titleCreator.createObject().getText() : super.getTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleCreator != null) {
            titleCreator.createObject().setText(title);
        } else {
            super.setTitle(title);
        }
    }

}
