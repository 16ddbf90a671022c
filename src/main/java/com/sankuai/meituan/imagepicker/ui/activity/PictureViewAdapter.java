/*
 * Backs a grid of picked photos that ends with "add" cells. With no photos, the first cell is a
 * camera tile and the rest are plus tiles; otherwise the photos come first, followed by plus
 * tiles. getCount adds up to three extra cells but never exceeds maxCount, and getUriAt maps each
 * position to a photo Uri or to one of two marker Uris. createItemView builds each cell from that
 * Uri and records the view in itemViews by position.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.review.common.ReviewUtils;
import com.sankuai.meituan.review.image.common.ImageInternalFetcher;
import com.sankuai.meituan.review.image.common.ImageQualityUtil;
import com.sankuai.meituan.review.utils.ReviewImageUtils;
import com.sankuai.meituan.review.widget.BasicGridLayoutAdapter;
import com.sankuai.meituan.review.widget.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PictureViewAdapter extends BasicGridLayoutAdapter {
    private static final String THUMBNAIL_SUFFIX = "/200.200/";
    /**
     * Number of extra cells shown after the photos, still capped by maxCount.
     */
    private static final int ADDITIONAL_COUNT = 3;
    /**
     * Marker Uris for the non-photo cells; they are only compared with equals and are never
     * loaded.
     */
    private static final Uri CAMERA_URI = Uri.parse("additional://camera"), PLUS_URI = Uri.parse("additional://plus");
    private Picasso picasso;
    private int itemSize = 0;
    private List<View> itemViews = new ArrayList<View>();

    private View.OnClickListener deleteListener;

    private int maxCount;

    @Override
    public Object getItem(int position) {
        return getUriAt(position);
    }

    public PictureViewAdapter(Context context, List<Uri> uris, View.OnClickListener deleteListener, int itemSize, int maxCount) {
        super(context, uris);
        picasso = Picasso.with(context.getApplicationContext());
        this.deleteListener = deleteListener;
        // A non-positive size falls back to 90dp.
        this.itemSize = itemSize <= 0 ? ReviewUtils.dpToPx(context, 90) : itemSize;
        this.maxCount = maxCount;
    }

    @Override
    public View createItemView(final int position) {
        // Inflated without a parent, so the root layout params from the XML are not applied; the
        // size is set explicitly below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.imagepicker_take_picture_image, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
        imageView.setLayoutParams(params);
        ImageView delButton = (ImageView) itemView.findViewById(R.id.btn_delete);
        // The shared listener can tell photos apart by the Uri tag set below. Marker cells keep a
        // null tag and an invisible button.
        delButton.setOnClickListener(deleteListener);
        delButton.setPadding(0, 5, 5, 0);
        delButton.setImageResource(R.drawable.imagepicker_ic_del_for_camera);
        CircularProgressBar progressbar = (CircularProgressBar) itemView.findViewById(R.id.image_progress);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
        lp.width = ReviewUtils.dpToPx(context, 40);
        lp.height = ReviewUtils.dpToPx(context, 40);
        progressbar.setLayoutParams(lp);
        Uri uri = getUriAt(position);
        hideProgress(itemView);
        delButton.setVisibility(View.INVISIBLE);
        delButton.setTag(null);
        if (CAMERA_URI.equals(uri)) {
            imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_camera_selector);
        } else if (PLUS_URI.equals(uri)) {
            // The plus tile in the last allowed slot gets its own drawable, e.g. position 8 when
            // maxCount is 9.
            if (position == (maxCount - 1)) {
                imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_add_last_selector);
            } else {
                imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_add_selector);
            }
        } else if (uri != null) {
            // Only photo cells get a tagged, visible delete button and an image load at itemSize.
            delButton.setTag(uri);
            delButton.setVisibility(View.VISIBLE);
            ImageQualityUtil.loadImage(new ImageInternalFetcher(context, itemSize), uri, imageView, R.drawable.imagepicker_deallist_default_image, ReviewImageUtils.getQualityOption(uri), null);
        }
        // Replaces the stored view for a position already seen; otherwise it appends the view at
        // the end of the list.
        if (position < itemViews.size()) {
            itemViews.set(position, itemView);
        } else {
            itemViews.add(itemView);
        }
        return itemView;
    }

    @Override
    public View getView(int index, View oldView, ViewGroup viewGroup) {
        // Views are never recycled; every call inflates a new cell and stores it in itemViews by position.
        return createItemView(index);
    }

    public Uri getUriAt(int position) {
        // Example with 2 photos and maxCount 9: the count is 5, positions 0 and 1 return the
        // photos, and positions 2 to 4 return PLUS_URI. With no photos, position 0 is CAMERA_URI
        // and positions 1 and 2 are PLUS_URI.
        int size = getUriCount();
        if (size == 0) {
            if (position == 0)
                return CAMERA_URI;
            else
                return PLUS_URI;
        }
        if (position < size) {
            return items.get(position);
        }
        return PLUS_URI;
    }

    @Override
    public int getCount() {
        // For example, 7 photos with maxCount 9 gives min(10, 9) = 9, so only two plus tiles show.
        return Math.min(getUriCount() + ADDITIONAL_COUNT, maxCount);
    }

    private int getUriCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Hides both the spinner and the failure marker in the given cell.
     */
    private void hideProgress(View item) {
        item.findViewById(R.id.image_progress).setVisibility(View.GONE);
        item.findViewById(R.id.update_failed).setVisibility(View.GONE);
        item.findViewById(R.id.image_progress).setVisibility(View.GONE);
    }

    /**
     * Shows the failure marker and hides the spinner in the given cell.
     */
    private void showUpdateFailed(View item) {
        item.findViewById(R.id.image_progress).setVisibility(View.GONE);
        item.findViewById(R.id.update_failed).setVisibility(View.VISIBLE);
        item.findViewById(R.id.image_progress).setVisibility(View.GONE);
    }
}
