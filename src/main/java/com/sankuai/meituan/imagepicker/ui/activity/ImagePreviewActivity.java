/*
 * Shows a full-screen, swipeable preview of local images and lets the user tick each one in or out
 * of the selection held in resultUris. Extras or saved state give a bucket, a start position and a
 * select mode. onPermissionGranted then either queries MediaStore through a loader, whose cursor
 * loadUrisFromCursor turns into file Uris, or previews resultUris directly. showImages builds the
 * pager adapter, and page changes keep position, the checkbox and the "n/total" counter in step.
 * Tapping a photo toggles the title and bottom bars, and the back and send buttons both call
 * finishWithResult(-1).
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.pai.base.widget.HackyViewPager;
import com.sankuai.meituan.imagepicker.util.HotfixCursorLoader;
import com.sankuai.meituan.review.common.ReviewUtils;
import com.sankuai.meituan.review.utils.ReviewImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewActivity extends ImagePickStoragePermissionCheckActivity
        implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PhotoViewAttacher.OnPhotoTapListener {

    public static final String EXTRA_BUCKET_ID = "bucket_id";
    public static final String EXTRA_BUCKET_NAME = "bucket_name";
    public static final String EXTRA_POS = "pos";
    public static final String EXTRA_SELECT_MODE = "select_mode";

    private ImageView backButton;
    private Button sendButton;
    private View titleView;
    private View bottomView;
    private TextView countView;
    private CompoundButton selectCheckBox;
    private HackyViewPager viewPager;
    private String bucketId;
    private String bucketName;
    private int position = 0;                   //当前预览的图片的位置index
    private boolean selectMode = false;         //是否可选
    /**
     * Set while the code itself changes selectCheckBox, so that onCheckedChanged does not treat
     * the change as a user toggle.
     */
    private boolean ignoreCheckChange;
    private Picasso picasso;
    /**
     * Copy of the list passed to showImages; the pager adapter reads this same list object.
     */
    private ArrayList<Uri> previewUris;
    /**
     * Display size in pixels, used to scale each loaded bitmap before it is shown.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picasso = Picasso.with(this.getApplicationContext());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Saved state takes precedence over the launch intent, and both are read with the same
        // keys. When the key is absent, select mode defaults to true, but if neither bundle exists
        // the field stays false.
        if (savedInstanceState == null) savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null) {
            bucketId = savedInstanceState.getString(EXTRA_BUCKET_ID);
            bucketName = savedInstanceState.getString(EXTRA_BUCKET_NAME);
            position = savedInstanceState.getInt(EXTRA_POS, 0);
            selectMode = savedInstanceState.getBoolean(EXTRA_SELECT_MODE, true);
        }
        setContentView(R.layout.imagepicker_fragment_image_preview);
        backButton = (ImageView) findViewById(R.id.back);
        countView = (TextView) findViewById(R.id.count);
        selectCheckBox = (CompoundButton) findViewById(R.id.select);
        sendButton = (Button) findViewById(R.id.send);
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        titleView = findViewById(R.id.title);
        bottomView = findViewById(R.id.bottom);
        // The top padding equals the status bar height, so the title bar sits below the status
        // bar; the bottom padding is 14dp.
        titleView.setPadding(0, getStatusBarHeight(this), 0, ReviewUtils.dpToPx(this, 14));
        this.requestStoragePermission();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        // && binds tighter than ||, so the loader runs when both bucket id and name are set, or
        // whenever selectMode is false. Only select mode without a bucket previews resultUris
        // directly.
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(bucketName) || !selectMode)
            getSupportLoaderManager().initLoader(0, null, this);
        else
            showImages(resultUris); //预览已选中的图片
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        this.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_BUCKET_ID, bucketId);
        outState.putString(EXTRA_BUCKET_NAME, bucketName);
        outState.putInt(EXTRA_POS, position);
        outState.putBoolean(EXTRA_SELECT_MODE, selectMode);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selectColumn[] = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        // Keeps only rows whose file path contains a dot.
        String selection = "_data like '%.%' ";
        String[] selectionArgs = null;
        // With a bucket, rows are limited to that bucket; otherwise the whole external image store
        // is queried. The sort order is newest first, with ties broken by the larger _ID.
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(bucketName)) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=? AND " + "_data like '%.%' ";
            selectionArgs = new String[]{bucketId};
        }
        return new HotfixCursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectColumn, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC" /* order by */);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadUrisFromCursor(loader, (Cursor) data);
    }

    public void loadUrisFromCursor(Loader<Cursor> loader, Cursor data) {
        if (data == null) return;
        ArrayList<Uri> images = new ArrayList<>(data.getCount());
        // Rewinds before iterating, so every row is read no matter where the cursor was left.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            File fp = new File(data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA)));
            // Rows whose file no longer exists on disk are skipped, so the page count can be lower
            // than the cursor count.
            if (fp.exists()) images.add(Uri.fromFile(fp));
        }
        showImages(images);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the
        // result is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * The label is the pick text alone when nothing is selected; otherwise the count is appended,
     * e.g. 3 selected gives the pick text followed by (3).
     */
    private void updateSendButton() {
        if (resultUris.size() == 0)
            this.sendButton.setText(R.string.imagepicker_image_pick);
        else
            this.sendButton.setText(getString(R.string.imagepicker_image_pick) + "(" + resultUris.size() + ")");
    }

    private void showImages(ArrayList<Uri> images) {
        // A null or empty list leaves the screen untouched, so no listeners or adapter are
        // attached.
        if (CollectionUtils.isEmpty(images)) return;
        previewUris = new ArrayList<>(images);
        updateSendButton();
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // A new adapter is set on every call so the pages always show the current previewUris.
        viewPager.setAdapter(new ImagePreviewAdapter(previewUris));
        viewPager.setCurrentItem(position, false);
        viewPager.addOnPageChangeListener(this);
        // The guard keeps a restored position past the end of a shorter list from throwing. The
        // checkbox is set before its listener is attached, so this initial state does not count as
        // a user toggle.
        if (position < images.size()) {
            selectCheckBox.setChecked(resultUris.contains(previewUris.get(position)));
        }
        selectCheckBox.setOnCheckedChangeListener(this);
        // The counter is 1-based, e.g. position 0 of 12 images shows 1/12.
        countView.setText(String.format("%d/%d", position + 1, viewPager.getAdapter().getCount()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChange) return;
        if (buttonView.getId() == R.id.select) {
            // getUri returns null for an out-of-range position, and that null is what isValidImage
            // then receives.
            Uri uri = ((ImagePreviewAdapter) viewPager.getAdapter()).getUri(position);
            if (isValidImage(uri)) {
                // When updateSelection returns false, the box is flipped back under
                // ignoreCheckChange, so the revert does not re-enter this method or change the
                // selection.
                if (!updateSelection(uri, isChecked)) {
                    ignoreCheckChange = true;
                    selectCheckBox.setChecked(!isChecked);
                    ignoreCheckChange = false;
                }
                updateSendButton();
            } else {
                // An invalid image cannot stay checked. This call re-enters the method with
                // isChecked false, and the box is already unchecked at that point.
                buttonView.setChecked(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the page so that onCheckedChanged and onSaveInstanceState use it. The checkbox is
        // synced under ignoreCheckChange, so the selection itself is not changed.
        this.position = position;
        ignoreCheckChange = true;
        selectCheckBox.setChecked(resultUris.contains(((ImagePreviewAdapter) viewPager.getAdapter()).getUri(position)));
        ignoreCheckChange = false;
        countView.setText(String.format("%d/%d", position + 1, viewPager.getAdapter().getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Both bars toggle together, based on the title bar's current visibility.
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and send take the same path and pass the same result code.
        if (id == R.id.back || id == R.id.send) {
            finishWithResult(-1);
        }
    }

    /**
     * Pager adapter that inflates a fresh page for each position and removes it on destroy; no
     * page views are reused.
     */
    private class ImagePreviewAdapter extends PagerAdapter {

        private final ArrayList<Uri> uris;

        private ImagePreviewAdapter(ArrayList<Uri> uris) {
            this.uris = uris;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return uris == null ? 0 : uris.size();
        }

        public View createPageView(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.imagepicker_image_preview_layout, container, false);
            // A page is attached to the container only when its position has a Uri; otherwise the
            // inflated view is returned unattached.
            if (uris != null && position < uris.size()) {
                Uri uri = uris.get(position);
                PhotoView image = (PhotoView) view.findViewById(R.id.review_image_preview_photo_view);
                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progress);
                image.setOnPhotoTapListener(ImagePreviewActivity.this);
                // A new target is created for each page, holding that page's PhotoView and
                // spinner.
                picasso.load(uri).placeholder(R.drawable.imagepicker_deallist_default_image).into(new ImagePreviewTarget(image, progressbar));
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is identified by its view, because instantiateItem returns the view itself as
            // the key.
            return view == object;
        }

        private Uri getUri(int position) {
            // Returns null instead of throwing for any position outside the list.
            return uris != null && position >= 0 && position < uris.size() ? uris.get(position) : null;
        }
    }

    /**
     * Picasso target that fits the decoded bitmap to the screen size before showing it in a
     * PhotoView and hiding the spinner.
     */
    private class ImagePreviewTarget implements Target {

        private final PhotoView photoView;

        private final ProgressBar progressBar;

        private ImagePreviewTarget(PhotoView photoView, ProgressBar progressBar) {
            this.photoView = photoView;
            this.progressBar = progressBar;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            bitmap = ReviewImageUtils.scaleBitmap(bitmap, screenWidth, screenHeight);
            photoView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }
}
