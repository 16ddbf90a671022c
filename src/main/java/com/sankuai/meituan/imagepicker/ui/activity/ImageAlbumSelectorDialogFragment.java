/*
 * Builds the folder list in one pass over the media store's images, sorted newest first. Each
 * folder's first picture seen becomes its cover, and the point where a folder first appears fixes
 * its place in the list. The "all" entry at position 0 collects every picture, and list positions
 * map straight onto the buckets list in both the adapter and the click handler. The activity hears
 * of a pick or a missing permission only if it implements the matching interface.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.review.image.common.ImageInternalFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's album list, over its grid: "all pictures", then each folder of pictures with its
 * newest picture and its count, newest folder first. A pick hands the folder to the picker, which
 * shows it; without the storage permission the picker takes the list away.
 */
public class ImageAlbumSelectorDialogFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key of the folder now shown, whose row gets the selection mark; a null id marks the
     * "all pictures" row, whose own id is null.
     */
    private static final String ARG_BUCKET_ID = "bucket_id";

    public interface OnImageBucketSelectedListener {
        void onImageBucketSelected(String bucketId, String bucketName);
    }

    public interface OnNoPermissionListener {
        void onNoPermission();
    }

    private final List<Bucket> buckets = new ArrayList<>();
    private String currentBucketId;

    public static ImageAlbumSelectorDialogFragment newInstance(String bucketId) {
        ImageAlbumSelectorDialogFragment fragment = new ImageAlbumSelectorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUCKET_ID, bucketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        currentBucketId = getArguments() == null ? null : getArguments().getString(ARG_BUCKET_ID);
        ListView listView = (ListView) inflater.inflate(R.layout.imagepicker_fragment_album_selector, container, false);
        listView.setOnItemClickListener(this);
        // A SecurityException from the media query means there is no read permission: the activity
        // is told, and the list is returned with no adapter.
        try {
            loadBuckets();
        } catch (SecurityException e) {
            if (getActivity() instanceof OnNoPermissionListener) {
                ((OnNoPermissionListener) getActivity()).onNoPermission();
            }
            return listView;
        }
        listView.setAdapter(new BucketAdapter(new ImageInternalFetcher(inflater.getContext(),
                getResources().getDimensionPixelSize(R.dimen.imagepicker_album_cover_size))));
        return listView;
    }

    private void loadBuckets() {
        // Cleared so that a recreated view doesn't list the folders twice.
        buckets.clear();
        Bucket all = new Bucket(null, getString(R.string.imagepicker_all_images));
        buckets.add(all);
        String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        // Only paths that contain a dot are queried. Rows are sorted by date added and then by id,
        // both newest first, so pictures with the same date keep a fixed order.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, "_data like '%.%' ", null,
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return;
        }
        // LinkedHashMap keeps first-seen order, which, with the newest-first sort, puts the folder
        // holding the newest picture first.
        Map<String, Bucket> byId = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows whose file no longer exists on disk are skipped, so they count nowhere and
                // can't become a cover.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String id = cursor.getString(0);
                Bucket bucket = byId.get(id);
                if (bucket == null) {
                    bucket = new Bucket(id, cursor.getString(1));
                    byId.put(id, bucket);
                }
                bucket.add(path);
                // Every kept picture also counts toward the "all" entry: two folders of 3 and 5
                // pictures give "all" a count of 8.
                all.add(path);
            }
        } finally {
            cursor.close();
        }
        buckets.addAll(byId.values());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes buckets directly, with 0 being "all pictures" and its null id.
        Bucket bucket = buckets.get(position);
        if (getActivity() instanceof OnImageBucketSelectedListener) {
            ((OnImageBucketSelectedListener) getActivity()).onImageBucketSelected(bucket.id, bucket.name);
        }
        // After a pick the list removes itself; commitAllowingStateLoss lets this happen even
        // after the activity has saved its state, but the removal can be lost if that state is
        // restored.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private static class Bucket {
        final String id;
        final String name;
        /**
         * Uri of the first path added, which, by the query's order, is the folder's newest
         * picture.
         */
        Uri cover;
        int count;

        Bucket(String id, String name) {
            this.id = id;
            this.name = name;
        }

        void add(String path) {
            if (cover == null) {
                cover = Uri.fromFile(new File(path));
            }
            count++;
        }
    }

    private class BucketAdapter extends BaseAdapter {
        private final ImageInternalFetcher fetcher;

        BucketAdapter(ImageInternalFetcher fetcher) {
            this.fetcher = fetcher;
            // Placeholder shown while a cover loads.
            fetcher.setLoadingImage(R.drawable.imagepicker_deallist_default_image);
        }

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list hands one back, so every field is set again below,
            // including the selection mark.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.imagepicker_album_item, parent, false);
            }
            Bucket bucket = buckets.get(position);
            ImageView cover = (ImageView) convertView.findViewById(R.id.imagepicker_album_cover);
            // Only "all" can lack a cover, when no picture was found; it then shows the
            // placeholder.
            if (bucket.cover != null) {
                fetcher.loadImage(bucket.cover, cover);
            } else {
                cover.setImageResource(R.drawable.imagepicker_deallist_default_image);
            }
            ((TextView) convertView.findViewById(R.id.imagepicker_album_name)).setText(bucket.name);
            ((TextView) convertView.findViewById(R.id.imagepicker_album_count)).setText(
                    getString(R.string.imagepicker_album_count, bucket.count));
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
            // marked.
            convertView.findViewById(R.id.imagepicker_album_selected).setVisibility(
                    TextUtils.equals(bucket.id, currentBucketId) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
