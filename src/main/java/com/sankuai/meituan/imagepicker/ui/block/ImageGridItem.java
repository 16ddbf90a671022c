package com.sankuai.meituan.imagepicker.ui.block;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.review.image.common.ImageInternalFetcher;

/**
 * A square cell of the picker's grid: a picture with its check box, or the camera entry.
 */
public class ImageGridItem extends FrameLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public interface OnGridClickListener {
        void onClick(View view, int position, long id, Uri uri);

        void onCheckedChanged(CompoundButton buttonView, int position, long id, Uri uri, boolean isChecked);
    }

    private final ImageView imageView;
    private final CheckBox checkBox;
    private OnGridClickListener listener;
    private boolean preventSelectListener;
    private int position;
    private long id;
    private Uri uri;

    public ImageGridItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.imagepicker_grid_item, this, true);
        imageView = (ImageView) findViewById(R.id.imagepicker_grid_image);
        checkBox = (CheckBox) findViewById(R.id.imagepicker_grid_check);
        imageView.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setListener(OnGridClickListener listener) {
        this.listener = listener;
    }

    /**
     * While set, a change of the box is not handed to the listener (a change the page itself
     * makes).
     */
    public void setPreventSelectListener(boolean prevent) {
        this.preventSelectListener = prevent;
    }

    /**
     * A picture at the grid's position (the camera entry, when shown, being 0); a null uri for a
     * file that is gone.
     */
    public void setData(ImageInternalFetcher fetcher, int position, long id, Uri uri, boolean checked) {
        this.position = position;
        this.id = id;
        this.uri = uri;
        checkBox.setVisibility(View.VISIBLE);
        setChecked(checked);
        if (uri != null) {
            fetcher.loadImage(uri, imageView);
        } else {
            imageView.setImageResource(R.drawable.imagepicker_deallist_default_image);
        }
    }

    /**
     * The camera entry, at position 0, with or without its check box.
     */
    public void setData(boolean showCheckBox) {
        this.position = 0;
        this.id = 0;
        this.uri = null;
        setChecked(false);
        checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_camera_selector);
    }

    private void setChecked(boolean checked) {
        boolean prevent = preventSelectListener;
        preventSelectListener = true;
        checkBox.setChecked(checked);
        preventSelectListener = prevent;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this, position, id, uri);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null && !preventSelectListener) {
            listener.onCheckedChanged(buttonView, position, id, uri, isChecked);
        }
    }
}
