/*
 * Backs a three-column grid of image file paths, where each cell shows a centre-cropped thumbnail
 * loaded by Glide and a check box. Only the check box listener edits the selection list; cell taps
 * just set the box, and they refuse to add a path once the list has reached
 * ImageShowConfig.maxSize. Every change hands the whole list to the registered
 * OnSelectImageListener. Paths arrive one at a time through addItem, and the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.sankuai.meituan.pai.imagebrowser;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件 (图片) 列表显示的Adapter
 */

public class ImageListAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> paths;
    private LayoutInflater inflater;
    /**
     * Cell side length in pixels, a third of the screen width: 360 on a display 1080 pixels wide.
     */
    private int itemWidth;

    /**
     * 缩略图加载尺寸
     */
    private int itemSpacing;

    /**
     * The selection in the order it was picked. The listener receives this same list object rather
     * than a copy, so whoever keeps it sees every later change.
     */
    private List<String> selectedPaths = new ArrayList<>();

    private ImageShowListActivity.OnSelectImageListener selectListener;

    public void setOnSelectImageListener(ImageShowListActivity.OnSelectImageListener listener) {
        this.selectListener = listener;
    }

    public ImageListAdapter(Activity act, List<String> paths) {
        // The list is kept by reference, so addItem also appends to the caller's list.
        this.paths = paths;
        inflater = LayoutInflater.from(act);
        this.activity = act;

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //每行显示3张图片
        itemWidth = dm.widthPixels / 3;
        // On the same 1080-pixel display this is 135, so thumbnails are decoded at 135x135 and
        // shown in 360-pixel cells.
        itemSpacing = dm.widthPixels / 8;
    }

    class ViewHolder {
        ImageView thumbnail;
        CheckBox checkBox;
    }

    public void addItem(String path) {
        // Observers are not notified here, so the grid redraws only after notifyDataSetChanged.
        paths.add(path);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_gridview_item, viewGroup, false);

            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.image_file_path);
            // 网格图片重绘
            viewHolder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));

            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_box);

            final ViewHolder checkedHolder = viewHolder;
            // This listener is attached once per inflated cell and reads the path from the check
            // box tag when it fires. A recycled cell therefore acts on the path it currently
            // shows.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    String tag = (String) checkedHolder.checkBox.getTag();
                    if (isChecked) {
                        // The contains checks matter for recycled cells: restoring the box state
                        // for a new path can fire this listener with a state the list already
                        // holds.
                        if (!selectedPaths.contains(tag)) {
                            selectedPaths.add(tag);
                        }
                    } else {
                        if (selectedPaths.contains(tag)) {
                            selectedPaths.remove(tag);
                        }
                    }

                    // 通知监听者选中了那些图片
                    if (selectListener != null) {
                        selectListener.onImagesSelected(selectedPaths);
                    }
                }
            });
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final String path = (String) getItem(i);

        // 选择框状态恢复
        viewHolder.checkBox.setTag(path);
        viewHolder.checkBox.setChecked(selectedPaths.contains(path));

        //设置图片
        Glide.with(activity)
                .load(new File(path))
                .centerCrop().override(itemSpacing, itemSpacing).into(viewHolder.thumbnail);

        final ViewHolder clickHolder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选中先置为false
                if (selectedPaths.contains(path)) {
                    clickHolder.checkBox.setChecked(false);
                } else {
                    // ImageShowConfig.maxSize holds the max_size extra. With 3 and three already picked,
                    // a fourth pick is refused with a toast.
                    if (selectedPaths.size() >= ImageShowConfig.maxSize) {
                        Toast.makeText(activity, "只能选取 " + ImageShowConfig.maxSize + " 张图片",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        clickHolder.checkBox.setChecked(true);
                    }
                }
            }
        });
        return view;
    }
}
