/*
 * An ImageView that carries a URL and a checked flag, with the flag shown on a separate checkbox
 * ImageView. setCheckedView must be called before setChecked, which writes straight to that view.
 */
package com.sankuai.meituan.pai.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sankuai.meituan.pai.R;

public class ImageViewPlus extends ImageView {
    private String url;
    /**
     * The field is public, so writing to it directly changes the flag without updating the
     * checkbox image.
     */
    public boolean checked = false;
    private ImageView checkedView;

    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Stores the flag, then switches the checkbox view to the matching checked or unchecked
     * drawable.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            checkedView.setImageResource(R.drawable.checkbox_checked);
        } else {
            checkedView.setImageResource(R.drawable.checkbox_unchecked);
        }
    }

    public ImageView getCheckedView() {
        return checkedView;
    }

    public void setCheckedView(ImageView checkedView) {
        this.checkedView = checkedView;
    }
}
