/*
 * Shows the device's external-storage images as a checkable grid, newest first, optionally
 * narrowed to one album, and lets the user pick up to the inherited limit. Nothing is queried
 * until the storage permission base class calls onPermissionGranted, which adds the album button
 * and starts loader 0. onCreateLoader builds the query, and onLoadFinished hands the cursor to
 * updateGrid, which records missing files and feeds the adapter. Checking a cell goes through the
 * inherited isValidImage and updateSelection, both working on resultUris, which the buttons, the
 * preview screen and finishWithResult all read. When takePhotoEnabled is set, grid cell 0 is a
 * camera entry and every image cell sits one past its cursor row.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;
import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.imagepicker.ui.block.ImageGridItem;
import com.sankuai.meituan.imagepicker.util.HotfixCursorLoader;
import com.sankuai.meituan.review.image.common.ImageInternalFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面
 */
public class ImagePickActivity extends ImagePickStoragePermissionCheckActivity
        implements LoaderManager.LoaderCallbacks, View.OnClickListener,
                   ImageAlbumSelectorDialogFragment.OnImageBucketSelectedListener,
                   ImageAlbumSelectorDialogFragment.OnNoPermissionListener {
    /**
     * Action of the implicit intent built by createPickIntent.
     */
    public static final String ACTION_PICK_REVIEW_PHOTO ="com.meituan.android.intent.action.pick_review_photo";
    /**
     * Request code matched in onActivityResult to take back the selection edited in
     * ImagePreviewActivity.
     */
    private static final int REQUEST_CODE_PREVIEW = 1;

    private GridView gridView;
    private TextView previewButton;
    private TextView completeButton;
    private LinearLayout progressContainer;
    private ImageGridAdapter gridAdapter;
    /**
     * Album filter for onCreateLoader; it applies only when both bucketId and albumName are
     * non-empty, and onImageBucketSelected sets both together.
     */
    private String bucketId;

    private String albumName;

    /**
     * Rebuilt on every load by updateGrid and read by the cell click handler to turn a grid
     * position into a preview position.
     */
    private List<Integer> missingCounts = new ArrayList<>();

    /**
     * Handed to every grid cell in bindView; built in onCreate with the thumbnailSize chosen by
     * the base class.
     */
    public ImageInternalFetcher imageFetcher;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks interface is used without a type argument, so the data arrives as Object;
        // the only loader made here is the cursor loader from onCreateLoader.
        updateGrid(loader, (Cursor) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first and fills limit, resultUris, thumbnailSize and the other
        // inherited fields read below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_image_pick);
        findViews();


        // The empty view is set on every creation, including when the activity is recreated from
        // saved state.
        gridView.setEmptyView(getLayoutInflater().inflate(R.layout.imagepicker_empty_image_view, null));

        // thumbnailSize is 500, or 1000 when the high-quality extra was set.
        imageFetcher = new ImageInternalFetcher(this, thumbnailSize);
        imageFetcher.setLoadingImage(R.drawable.imagepicker_deallist_default_image);

        completeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        // The initial button state reflects any selection restored from the intent or saved state.
        updatePreviewButton();
        updateCompleteButton();

        // Kept last: when the permission is already held this calls onPermissionGranted at once,
        // which starts the loader whose results need gridView and progressContainer already found.
        requestStoragePermission();
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        setupAlbumButton();
        // initLoader reuses an existing loader with id 0 across recreation rather than querying
        // again; album changes use restartLoader instead.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        // Without storage access there is nothing to show, so the picker closes with no result
        // set.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the preview screen are taken; a cancelled preview leaves the current
        // selection untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PREVIEW && data != null) {
            // The preview screen's list replaces the whole working selection; notifyDataSetChanged
            // then rebinds the cells so their check marks follow resultUris.contains in bindView.
            resultUris = data.getParcelableArrayListExtra(EXTRA_RESULTS);

            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }

            updateCompleteButton();
            updatePreviewButton();
        }
    }

    private void findViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        previewButton = (TextView) findViewById(R.id.btn_preview);
        completeButton = (TextView) findViewById(R.id.btn_complete);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
    }

    /**
     * The album button toggles the album selector fragment in the R.id.album container: a tap
     * removes it when it is present and otherwise adds a new one with the current bucketId.
     * commitAllowingStateLoss lets the toggle run even after state has been saved. Without a
     * support action bar the button is built but never shown.
     */
    private void setupAlbumButton() {
        View albumButtonLayout = getLayoutInflater().inflate(R.layout.imagepicker_layout_image_album, null);
        Button albumButton = (Button) albumButtonLayout.findViewById(R.id.text);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment albumFrag = getSupportFragmentManager().findFragmentById(R.id.album);

                if (albumFrag instanceof ImageAlbumSelectorDialogFragment) {
                    getSupportFragmentManager().beginTransaction().remove(albumFrag).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().add(
                            R.id.album, ImageAlbumSelectorDialogFragment.newInstance(bucketId)).commitAllowingStateLoss();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(albumButtonLayout, new ActionBar.LayoutParams(Gravity.RIGHT));
    }

    /**
     * Stores the chosen album, shows its name on the action bar button, and restarts loader 0 so
     * onCreateLoader runs again with the new filter.
     */
    @Override
    public void onImageBucketSelected(String bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.albumName = bucketName;
        if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
            Button albumButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.text);
            albumButton.setText(bucketName);
        }
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Closes the album selector when it reports that it lacks permission.
     */
    @Override
    public void onNoPermission() {
        Fragment allFragment = getSupportFragmentManager().findFragmentById(R.id.album);
        if (allFragment instanceof ImageAlbumSelectorDialogFragment) {
            getSupportFragmentManager().beginTransaction().remove(allFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only _ID and DATA are read, which is all that bindView and updateGrid use.
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Keeps only rows whose file path contains a dot somewhere.
        final String WHERE = "_data like '%.%' ";
        String where = WHERE;
        String[] whereArgs = null;
        // With an album chosen, the selection becomes bucket_id=? AND _data like '%.%' with
        // bucketId bound to the placeholder; otherwise every image on external storage is listed.
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(albumName)) {
            where = MediaStore.Images.Media.BUCKET_ID + "=? AND " + WHERE;
            whereArgs = new String[]{bucketId};
        }

        // Sorted by DATE_ADDED newest first, with _id descending breaking ties, so row order is
        // stable between loads.
        return new HotfixCursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, where, whereArgs, MediaStore.Images.Media.DATE_ADDED + " DESC, _id DESC");
    }

    /**
     * Called on the main thread from onLoadFinished; it checks the file of every row before the
     * grid shows it.
     */
    public void updateGrid(final Loader<Cursor> loader, final Cursor cursor) {
        if (cursor == null) {
            return;
        }
        /*
         * missingCounts 的下标为游标位置，值为到该位置为止（含）文件已不存在的照片个数，
         * 用于把界面位置换算成预览页中的位置
         */
        int countMiss = 0;
        missingCounts.clear();
        // Rewinds before the first moveToNext so the scan starts at row 0 whatever position an
        // earlier reader left.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String pathTemp = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(pathTemp);
            if (!file.exists()) {
                countMiss++;
            }
            // Example: rows whose files are present, missing, present, missing, present give
            // missingCounts 0, 1, 1, 2, 2.
            missingCounts.add(countMiss);
        }


        if (gridAdapter == null) {
            gridAdapter = new ImageGridAdapter(this, cursor);
            gridView.setAdapter(gridAdapter);
        } else {
            // swapCursor, unlike changeCursor, leaves the previous cursor open rather than closing
            // it.
            gridAdapter.swapCursor(cursor);
        }

        // Hidden on every finished load, including an empty one, where the grid's empty view shows
        // instead.
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaching the cursor keeps the adapter from reading a cursor the loader is releasing.
        if (gridAdapter != null) {
            gridAdapter.swapCursor(null);
        }

        progressContainer.setVisibility(View.GONE);
    }

    private void updateCompleteButton() {
        // Example: with 3 selected the button reads "(3)" followed by completionText; with none it
        // reads completionText alone and is disabled.
        String countText = CollectionUtils.isEmpty(resultUris) ? "" : "(" + resultUris.size() + ")";
        completeButton.setText(countText + completionText);
        completeButton.setEnabled(!CollectionUtils.isEmpty(resultUris));

        completeButton.setTextColor(!CollectionUtils.isEmpty(resultUris) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.black3));
    }

    private void updatePreviewButton() {
        previewButton.setEnabled(!CollectionUtils.isEmpty(resultUris));

        previewButton.setTextColor(!CollectionUtils.isEmpty(resultUris) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.black3));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The preview button shows only the selected images, starting from the first.
        if (id == R.id.btn_preview) {
            startPreview(0, true);
        } else if (id == R.id.btn_complete) {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    /**
     * 启动图片预览页面
     * 
     * @param position
     *            预览开始页码
     * @param onlySelected
     *            是否只预览已选中
     */
    private void startPreview(int position, boolean onlySelected) {
        // Passes the limit, alert text and format and size rules so the preview screen receives
        // the same checks.
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("select_mode", onlySelected);
        intent.putExtra(EXTRA_SELECTED, resultUris);
        intent.putExtra(EXTRA_LIMIT, limit);
        intent.putExtra(EXTRA_ALERT_TEXT, alertText);
        intent.putExtra(EXTRA_CUSTOM_SIZE, maxSizeBytes);
        intent.putExtra(EXTRA_CUSTOM_FORMAT_LIST, customFormats);

        // In whole-album mode the album and start position are added too; in selected-only mode
        // they are left out.
        if (!onlySelected) {
            intent.putExtra("bucket_id", bucketId);
            intent.putExtra("bucket_name", albumName);
            intent.putExtra("pos", position);
        }

        // Restricting the intent to this app's package keeps it from resolving to another app.
        intent.setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * 图片网格列表适配器
     */
    private class ImageGridAdapter extends CursorAdapter {

        public ImageGridAdapter(Context context, Cursor cursor) {
            // false turns off auto-requery, so new data only arrives through the loader.
            super(context, cursor, false);
        }

        /**
         * Maps grid positions to cursor rows. When takePhotoEnabled is set, cell 0 is the camera
         * entry and cell n shows row n-1: 10 images give 11 cells, and cell 3 shows row 2.
         * Otherwise cell n shows row n.
         */
        @Override
        public int getCount() {
            return takePhotoEnabled ? super.getCount() + 1 : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The camera cell is bound with a null cursor, which bindView turns into
            // setData(false).
            if (position <= 0 && takePhotoEnabled) {
                if (convertView == null) {
                    convertView = newView(mContext, mCursor, parent);
                }
                bindView(convertView, mContext, null);
            } else {
                // If the row no longer exists, a fresh unbound cell is returned and convertView is
                // not reused.
                if (!mCursor.moveToPosition(takePhotoEnabled?position - 1:position)) {
                    return newView(mContext, mCursor, parent);
                }

                if (convertView == null) {
                    convertView = newView(mContext, mCursor, parent);
                }
                bindView(convertView, mContext, mCursor);
            }

            return convertView;
        }

        /**
         * Each cell gets its own listener that captures gridItem, so snackbars and listener flags
         * act on the cell that was tapped.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final ImageGridItem gridItem = new ImageGridItem(context);
            gridItem.setListener(new ImageGridItem.OnGridClickListener() {
                @Override
                public void onClick(View view, int position, long id, Uri uri) {
                    // Starts the camera screen with FLAG_ACTIVITY_FORWARD_RESULT, so its result
                    // goes straight to whoever started this picker, then finishes this screen.
                    if (position <= 0 && takePhotoEnabled) {
                        Intent intent = TakePhotoActivity.createIntent(limit, completionText,
                                selectedUris, resultUris);
                        intent.putExtra(EXTRA_CUSTOM_FORMAT_LIST, customFormats);
                        intent.putExtra(EXTRA_CUSTOM_SIZE, maxSizeBytes);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.setPackage(getPackageName());
                        ImagePickActivity.this.startActivity(intent);
                        finish();
                    } else {
                        // The file is checked again at tap time, since it may be gone since the
                        // cell was bound. position is the cursor row + 1 (set in bindView), so
                        // position - 1 is the row; example: row 2 with missingCounts 0, 1, 1 opens
                        // preview index 1.
                        if (uri != null && new File(uri.getPath()).exists()) {
                            // 减去前面已不存在的照片数，得到预览页中的位置
                            startPreview(position - 1 - missingCounts.get(position-1), false);
                        } else {
                            new SnackbarBuilder(gridItem, getString(R.string.imagepicker_image_can_not_load),
                                    -1).show();
                        }
                    }
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, int position, long id, Uri uri, boolean isChecked) {
                    // A null uri marks a cell whose file was missing at bind time.
                    if (uri != null) {
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            // On a rejected format or size, isValidImage has already shown the
                            // reason, and the box is unchecked.
                            if (!isValidImage(uri)) {
                                buttonView.setChecked(false);
                                return;
                            }
                            // 无法添加到选择列表，需要更新状态
                            if (!updateSelection(uri, isChecked)) {
                                gridItem.setPreventSelectListener(true);
                                buttonView.setChecked(!isChecked);
                                gridItem.setPreventSelectListener(false);
                            }

                            // Runs after every accepted or reverted toggle so both buttons track
                            // resultUris.
                            updatePreviewButton();
                            updateCompleteButton();
                        }
                    } else {
                        buttonView.setChecked(false);
                        new SnackbarBuilder(gridItem, getString(R.string.imagepicker_image_can_not_load),
                                -1).show();
                    }
                }
            });

            return gridItem;
        }

        /**
         * Sets each cell's position to the cursor row + 1 whatever takePhotoEnabled is, and the
         * click handler depends on that offset. The check mark comes from resultUris, matched by
         * file Uri.
         */
        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            if (cursor != null) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String pathTemp = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(pathTemp);
                // A missing file gets id 0, a null uri and no check mark, which the click and
                // check handlers treat as unloadable.
                if (file.exists()) {
                    Uri imageUri = Uri.fromFile(file);
                    ((ImageGridItem)view).setData(imageFetcher, cursor.getPosition() + 1, id, imageUri, resultUris.contains(imageUri));
                } else {
                    ((ImageGridItem) view).setData(imageFetcher,
                            cursor.getPosition() + 1,
                            0L,
                            null,
                            false);
                }

            } else {
                ((ImageGridItem)view).setData(false);
            }
        }

    }

    /**
     * Builds an implicit intent carrying the limit, button text and both lists; when results is
     * null, the base onCreate starts the working selection from selected.
     */
    public static Intent createPickIntent(int limit, String completionText,
                                          ArrayList<Uri> selected, ArrayList<Uri> results) {
        Intent intent = new Intent(ACTION_PICK_REVIEW_PHOTO);
        intent.putExtra(EXTRA_LIMIT, limit);
        intent.putExtra(EXTRA_COMPLETION_TEXT, completionText);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra(EXTRA_RESULTS, results);
        return intent;
    }
}
