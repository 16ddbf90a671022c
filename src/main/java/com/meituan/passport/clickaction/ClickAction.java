package com.meituan.passport.clickaction;

import android.view.View;

/**
 * The work that a passport button does when it is clicked.
 */
public interface ClickAction extends View.OnClickListener {
    @Override
    void onClick(View view);
}
