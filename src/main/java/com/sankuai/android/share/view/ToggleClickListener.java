package com.sankuai.android.share.view;

import android.view.View;

/**
 * A tap on a row's toggle is a tap on the row: it goes to the row's own click listener.
 */
class ToggleClickListener implements View.OnClickListener {

    private final ShareOauthToggleView row;

    ToggleClickListener(ShareOauthToggleView row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (row.onClickListener != null) {
            row.onClickListener.onClick(row);
        }
    }
}
