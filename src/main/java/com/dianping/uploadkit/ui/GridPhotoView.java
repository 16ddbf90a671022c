/*
 * Shows a grid of local photos behind a leading camera cell, and lets the user pick photos up to a
 * limit or, in single mode, exactly one. The outer view holds the photo list, the selected paths,
 * the limits and the listeners, and the inner adapter reads that shared state each time it binds a
 * cell. A tap on the camera cell checks the limit, or clears the single choice, before calling the
 * camera listener. A tap on a photo opens a preview through the photo listener. A tap on its
 * select mark checks that the file exists and is big enough, then flips the selection and reports
 * the whole selected list.
 */
package com.dianping.uploadkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.uploadkit.R;
import com.dianping.util.DisplayUtils;
import com.dianping.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 显示photos的GridView
 */
class GridPhotoView extends GridView {
    /**
     * The two sentinels are compared by identity: getView stores one as a cell's tag and reuses a
     * recycled view only when its tag matches, so a camera layout is never reused for a photo or
     * the other way round.
     */
    private static final Object cameraItem = new Object();//相机占位item
    private static final Object photoItem = new Object();//photo占位item

    /**
     * setPhotos stores the caller's list itself, not a copy, so changes the caller makes later
     * show up at the next adapter refresh.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Final so the adapter and listeners always share one list; setSelectedPhotos replaces its
     * contents rather than the list itself.
     */
    private final ArrayList<String> selectedPhotos = new ArrayList<>();

    private PhotoClickListener photoClickListener;
    private PhotoSelectListener selectListener;
    private CameraClickListener cameraListener;

    /**
     * Only the single-select path (selectMode 1 with maxCount 1) clears the old pick; any other
     * combination enforces maxCount as a count cap.
     */
    private int maxCount = 9;

    //0表示多选，1表示单选
    private int selectMode = 0;

    private int columnCount = 3;

    private PhotoAdapter adapter;

    public GridPhotoView(Context context) {
        super(context);
        initView();
    }

    public GridPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // Screens 720 pixels wide or narrower get 3 columns, wider ones get 4; this must run
        // before the adapter is built because its constructor reads columnCount.
        columnCount = DisplayUtils.getScreenWidth(getContext()) <= 720 ? 3 : 4;
        setNumColumns(columnCount);
        adapter = new PhotoAdapter(getContext());
        setAdapter(adapter);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setCameraListener(CameraClickListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setSelectListener(PhotoSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * A null argument keeps the current list but still refreshes the grid.
     */
    public void setPhotos(ArrayList<String> photos) {
        if (photos != null) {
            this.photos = photos;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike setPhotos, a null argument here clears the grid by swapping in an empty list.
     */
    public void resetPhotos(ArrayList<String> photos) {
        this.photos = photos;
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
    }

    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        this.selectedPhotos.clear();
        // Throws if selectedPhotos is null, since addAll is called on it without a check.
        this.selectedPhotos.addAll(selectedPhotos);
        adapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Holds the mark that was selected last, so in single-select mode it can be turned off
         * when another photo or the camera is chosen.
         */
        private View selectedView;//单选的情况，记录下选中的View
        private int itemWidth;
        private int itemHeight;

        public PhotoAdapter(Context context) {
            // Each cell is square: the screen width, minus the dp value columnCount*6+10 converted
            // through dp2px (28 dp for 3 columns), divided evenly among the columns.
            itemWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, columnCount * 6 + 10)) / columnCount;
            itemHeight = itemWidth;
        }

        private String getPhotoPath(int position) {
            return photos.get(position);
        }

        @Override
        public int getCount() {
            // One extra slot for the camera cell at position 0, so photo i appears at grid
            // position i+1.
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? cameraItem : photoItem;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Object item = getItem(position);

            View item_view = convertView;
            // A fresh view is inflated when there is nothing to recycle or the recycled view holds
            // the other kind of cell; layout params are set only on inflation because reused views
            // keep them.
            if (item_view == null || item_view.getTag() != item) {
                item_view = item == cameraItem
                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadkit_photo_camera, parent, false)
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadkit_photo_select_item, parent, false);
                item_view.setTag(item);
                item_view.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
            }

            if (item == cameraItem) {
                item_view.setOnClickListener(cameraClickListener);
            } else if (item == photoItem) {
                View select = item_view.findViewById(R.id.photo_select);
                ImageView imageView = (ImageView) item_view.findViewById(R.id.photo_view);
                // Subtracts 1 to skip the camera slot, so the holder's position is the index into
                // photos, and that index is what the listeners receive.
                final String photo = getPhotoPath(position - 1);
                final PhotoHolder photoHolder = new PhotoHolder();
                photoHolder.path = photo;
                photoHolder.selectView = select;
                photoHolder.imageView = imageView;
                photoHolder.position = position - 1;
                // The same holder is reachable from both click targets: under image_tag on the
                // image and as the plain tag on the select mark.
                imageView.setTag(R.id.image_tag, photoHolder);

                Glide.with(getContext()).load(photo).centerCrop().placeholder(R.color.uploadkit_placeholder_color).error(R.drawable.uploadkit_placeholder_error).into(imageView);
                imageView.setOnClickListener(previewClickListener);
                select.setVisibility(View.VISIBLE);
                select.setTag(photoHolder);
                select.setOnClickListener(selectClickListener);

                // The mark state is set again on every bind because recycled views keep whatever
                // selected state they had before.
                if (selectedPhotos.contains(photo)) {
                    select.setSelected(true);
                    selectedView = select;
                } else {
                    select.setSelected(false);
                }
            }

            return item_view;
        }

        private OnClickListener cameraClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-select mode the current pick is dropped before the camera opens;
                // otherwise the camera is blocked with a toast once the count equals maxCount.
                if (selectMode == 1 && maxCount == 1) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        selectedView = null;
                    }
                    selectedPhotos.clear();
                } else {
                    if (selectedPhotos.size() == maxCount) {
                        Toast.makeText(getContext(), getContext().getString(R.string.uploadkit_toast_photo_meetmax, String.valueOf(maxCount)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (cameraListener != null) {
                    cameraListener.onCameraClick();
                }
            }
        };

        private OnClickListener previewClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.image_tag);
                if (tag instanceof PhotoHolder) {
                    PhotoHolder photoHolder = (PhotoHolder) tag;
                    if (photoClickListener != null) {
                        photoClickListener.onPhotoClick(photoHolder.position, photoHolder.path);
                    }
                }
            }
        };

        private OnClickListener selectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof PhotoHolder) {
                    PhotoHolder photoHolder = (PhotoHolder) tag;

                    // A null path or a file that no longer exists is rejected before any size
                    // check.
                    if (photoHolder.path == null || !(new File(photoHolder.path).exists())) {
                        Toast.makeText(getContext(), R.string.uploadkit_toast_photo_deleted, Toast.LENGTH_SHORT).show();
                    } else {
                        //判断图片尺寸是否合格
                        int[] imageSize = ImageUtils.getImageSize(photoHolder.path);
                        // A missing size, or -1 in either dimension, marks an unreadable image;
                        // otherwise an image under 100 pixels on either side is too small, so
                        // 80x1200 is refused while 100x100 passes.
                        if (imageSize == null || (imageSize.length == 2 && (imageSize[0] == -1 || imageSize[1] == -1))) {
                            Toast.makeText(getContext(), R.string.uploadkit_toast_photo_invalid, Toast.LENGTH_SHORT).show();
                        } else if (imageSize != null && imageSize.length == 2 && (imageSize[0] < 100 || imageSize[1] < 100)) {
                            Toast.makeText(getContext(), R.string.uploadkit_toast_photo_toosmall, Toast.LENGTH_SHORT).show();
                        } else {
                            // The select mark is cast to ImageView, so the layout's photo_select
                            // view must be an ImageView.
                            final ImageView view = (ImageView) v;
                            final boolean isSelected = view.isSelected();
                            if (isSelected) {
                                view.setSelected(false);
                                selectedPhotos.remove(photoHolder.path);
                            } else {
                                // Selecting in single mode unmarks the previous view and empties
                                // the list, so at most one path remains afterwards.
                                if (selectMode == 1 && maxCount == 1) {
                                    if (selectedView != null) {
                                        selectedView.setSelected(false);
                                    }
                                    selectedPhotos.clear();
                                } else {
                                    if (selectedPhotos.size() == maxCount) {
                                        Toast.makeText(getContext(), getContext().getString(R.string.uploadkit_toast_photo_meetmax, String.valueOf(maxCount)), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                view.setSelected(true);
                                selectedView = view;
                                // The contains check keeps the list free of duplicates when a path
                                // was already present, for example one passed in through
                                // setSelectedPhotos.
                                if (!selectedPhotos.contains(photoHolder.path)) {
                                    selectedPhotos.add(photoHolder.path);
                                }
                            }
                            if (selectListener != null) {
                                // Passes the new state (the inverse of the state before the tap)
                                // together with the live shared list, not a copy.
                                selectListener.onPhotoSelected(photoHolder.position, !isSelected, selectedPhotos);
                            }
                        }
                    }
                }
            }
        };
    }

    public interface CameraClickListener {
        void onCameraClick();
    }

    public interface PhotoClickListener {
        void onPhotoClick(int position, String photoPath);
    }

    public interface PhotoSelectListener {
        void onPhotoSelected(int position, boolean isSelected, ArrayList<String> selectedPhotos);
    }

    /**
     * Per-bind record tying a cell's views to its path and to its index in photos, which excludes
     * the camera slot.
     */
    private static class PhotoHolder {
        public String path;
        public int position;
        public View selectView;
        public ImageView imageView;
    }
}
