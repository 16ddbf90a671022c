/*
 * Shows the photo paths that ShoppingMallManager keeps for one task and floor, sorted, in a grid
 * whose taps toggle each path in or out of a pick list. The grid adapter, the click handlers and
 * the reload all share the paths list and the picked list. Every change to either must be followed
 * by refresh so the grid's marks and the delete button match them. Delete asks for confirmation,
 * removes the picked entries from the manager's records and their files, then reloads from the
 * manager.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 橱窗图片编辑: the photos a mall task keeps for one floor (ShoppingMallManager, by path), as a grid.
 * A tap picks a photo; delete, shown while photos are picked, forgets the picked ones and deletes their files after a confirm.
 */
public class ShoppingPicFragment extends BaseFragment {
    /**
     * Read from the arguments bundle under PicEditLauncher's keys; they choose which floor's
     * photos loadData asks the manager for.
     */
    private String taskId;
    private String floor;
    /**
     * Grid rows in order; picked only holds paths from this list, because loadData trims it with
     * retainAll after every reload.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private PicAdapter adapter;
    private TextView deleteView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_pic, container, false);
        taskId = getArguments().getString(PicEditLauncher.taskIdKey);
        floor = getArguments().getString(PicEditLauncher.floorKey);
        ((TextView) view.findViewById(R.id.shopping_pic_title)).setText(getString(R.string.shopping_pic_title, floor));
        GridView grid = (GridView) view.findViewById(R.id.shopping_pic_grid);
        adapter = new PicAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String path = paths.get(position);
                // remove returns false when the path was not picked, so one tap adds it and the
                // next tap on the same cell removes it.
                if (!picked.remove(path)) {
                    picked.add(path);
                }
                refresh();
            }
        });
        deleteView = (TextView) view.findViewById(R.id.shopping_pic_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is formatted with the number of picked photos; only the confirm
                // callback goes on to delete.
                showConfirm("", getString(R.string.shopping_pic_delete_confirm, picked.size()), new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object object) {
                        deletePicked();
                    }
                });
            }
        });
        // Loaded before the view is returned so the grid and the delete button start in step with
        // the manager's data.
        loadData();
        return view;
    }

    /** The floor's kept photos, by path. */
    private void loadData() {
        paths.clear();
        Map<String, Object> infos = ShoppingMallManager.getInstance().getImageInfoMap(taskId, floor);
        if (infos != null) {
            paths.addAll(infos.keySet());
            Collections.sort(paths);
        }
        // Drops picks whose path is no longer kept, so a reload never leaves a pick without a
        // cell.
        picked.retainAll(paths);
        refresh();
    }

    private void deletePicked() {
        // The manager gets a copy, so clearing picked below does not empty the list it was handed;
        // the records go first, then each file by its path.
        ShoppingMallManager.getInstance().deleteLocalInfo(taskId, floor, new ArrayList<>(picked));
        for (String path : picked) {
            ShoppingMallManager.getInstance().deleteMallPhoto(path);
        }
        picked.clear();
        loadData();
    }

    private void refresh() {
        // Delete shows only while at least one photo is picked; notifyDataSetChanged redraws the
        // pick marks.
        deleteView.setVisibility(picked.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /** Back with photos picked drops the picks and stays on the page. */
    public boolean handleBackPressed() {
        // True tells the caller the press was used up; false lets normal back handling close the
        // page.
        if (picked.isEmpty()) {
            return false;
        }
        picked.clear();
        refresh();
        return true;
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell still shows its last path's marks, so both pick views are set for
            // every position, not only for picked ones.
            View item = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_pic, parent, false);
            String path = paths.get(position);
            Glide.with(ShoppingPicFragment.this).load(path)
                    .placeholder(R.color.color_ffffff)
                    .error(R.color.color_ffffff)
                    .into((android.widget.ImageView) item.findViewById(R.id.sweet_pic_iv));
            int pickedState = picked.contains(path) ? View.VISIBLE : View.GONE;
            item.findViewById(R.id.mask_iv).setVisibility(pickedState);
            item.findViewById(R.id.select_pic_iv).setVisibility(pickedState);
            return item;
        }
    }
}
