package com.sankuai.android.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows on the OAuth share screen how many characters of a post are left once the comment is put
 * before the content.
 */
class CommentTextWatcher implements TextWatcher {
    static final int MAX_LENGTH = 140;

    private final AuthShareActivity activity;

    CommentTextWatcher(AuthShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = activity.getContentText();
        int used = s.length() + (content != null ? content.length() : 0);
        if (activity.limitView != null) {
            activity.limitView.setText(String.valueOf(MAX_LENGTH - used));
        }
    }
}
