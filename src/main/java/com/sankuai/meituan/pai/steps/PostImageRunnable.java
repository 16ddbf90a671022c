package com.sankuai.meituan.pai.steps;

import android.text.TextUtils;

import com.sankuai.meituan.pai.util.ImageUtils;

/**
 * Shows the album's photo, the file at the launching intent's "path", once the view is laid out.
 */
class PostImageRunnable implements Runnable {
    private final AlbumActivity activity;

    PostImageRunnable(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = activity.getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            activity.photoView.setImageBitmap(ImageUtils.getimage(path));
        }
    }
}
