/*
 * Shows a full-screen, swipeable preview of a list of photos with a row of dot indicators, and
 * tells its caller whether the user chose to select or delete the photo on screen. A caller starts
 * it through start, startFromFragment or startFromFragmentWithId, which pack the list, a starting
 * index and optionally an image id into the intent. onCreate reads those extras on a fresh start,
 * or the saved bundle after recreation, and then setupViews builds the dots and the pager. The
 * pager listener writes checkedId on each page change, and both result paths read it, so the
 * result names the page last swiped to. Tapping a photo closes the screen without a result.
 */
package com.sankuai.meituan.pai.taskinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.CustomAlertDialog;
import com.sankuai.meituan.pai.base.widget.TakePhotoView.ImageInfo;
import com.sankuai.meituan.pai.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

    public static final String PICTURE_URL = "pictureUrl";
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE_OK = -1;
    public static final String PARAM_IMAGE_LIST = "param_image_list";
    public static final String PARAM_CHECKED_IMAGE_ID = "param_checked_image_id";

    public static final String PARAM_IMAGE_TYPE = "param_image_type";
    public static final String PARAM_IMAGE_ID = "param_image_Id";


    /**
     * Extras of the result intent; confirmSelection and the delete dialog both fill in all four.
     */
    public static final String RESULT_KEY_ACTION = "result_key_action";
    public static final String RESULT_KEY_CHECKED_ID = "result_key_checked_id";
    public static final String RESULT_KEY_IMAGE_TYPE = "result_key_image_type";
    public static final String RESULT_KEY_IMAGE_ID = "result_key_image_id";

    /**
     * Values for RESULT_KEY_ACTION; only ACTION_SELECT and ACTION_DELETE are sent from this class.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_REPLACE = 1;
    public static final int ACTION_SELECT = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * Photos to show, possibly with null entries; a null gets no dot and no page. It is replaced
     * by an empty list when the extra or saved entry is missing.
     */
    private ArrayList<ImageInfo> imageList;

    /**
     * Index of the shown photo: it starts as the caller's index, then follows the pager on each
     * page change, and is returned under RESULT_KEY_CHECKED_ID.
     */
    private int checkedId;

    /**
     * Caller's image id, -1 when the intent carries none; it is echoed back unchanged under
     * RESULT_KEY_IMAGE_ID.
     */
    private long imageId;
    /** The caller's kind of photo (PARAM_IMAGE_TYPE), answered back with the action. */
    private int imageType;


    /**
     * Falls back to 0 for any index outside [0, max): clampIndex(5, 3) and clampIndex(-1, 3) both
     * give 0, and with max 0 every input gives 0.
     */
    private int clampIndex(int position, int max) {
        return position < 0 || position >= max ? 0 : position;
    }

    /**
     * Builds the launch intent, or returns null when there is no activity or no photo, and callers
     * then skip starting. An out-of-range checkedId becomes 0. An ArrayList is put as it is, and
     * any other List is first copied into a new ArrayList.
     */
    @Nullable
    private static Intent buildIntent(Activity activity, List<ImageInfo> imageList, int checkedId) {
        if (activity == null || imageList == null || imageList.isEmpty()) {
            return null;
        }
        if (checkedId < 0 || checkedId >= imageList.size()) {
            checkedId = 0;
        }
        ArrayList<ImageInfo> list;
        if (imageList instanceof ArrayList) {
            list = (ArrayList<ImageInfo>) imageList;
        } else {
            list = new ArrayList<>();
            for (ImageInfo info : imageList) {
                list.add(info);
            }
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(PARAM_IMAGE_LIST, list);
        intent.putExtra(PARAM_CHECKED_IMAGE_ID, checkedId);
        return intent;
    }

    /**
     * Same checks and packing as buildIntent, plus the caller's imageId under PARAM_IMAGE_ID.
     * Neither builder puts PARAM_IMAGE_TYPE, so a start through them leaves imageType at -1.
     */
    @Nullable
    private static Intent buildIntentWithId(Activity activity, List<ImageInfo> imageList, int checkedId,long imageId) {
        if (activity == null || imageList == null || imageList.isEmpty()) {
            return null;
        }
        if (checkedId < 0 || checkedId >= imageList.size()) {
            checkedId = 0;
        }
        ArrayList<ImageInfo> list;
        if (imageList instanceof ArrayList) {
            list = (ArrayList<ImageInfo>) imageList;
        } else {
            list = new ArrayList<>();
            for (ImageInfo info : imageList) {
                list.add(info);
            }
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(PARAM_IMAGE_LIST, list);
        intent.putExtra(PARAM_CHECKED_IMAGE_ID, checkedId);
        intent.putExtra(PARAM_IMAGE_ID,imageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // A fresh start reads the caller's extras; after recreation the saved bundle wins, so
        // checkedId keeps the page the user had reached.
        if (savedInstanceState == null) {
            loadFromIntent(getIntent());
        } else {
            restoreState(savedInstanceState);
        }
        // Must run after the fields are loaded, because it builds one dot and one page per photo
        // in imageList.
        setupViews();
    }

    private void setupViews() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;

        final RadioGroup group = (RadioGroup) findViewById(R.id.group);
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);

        TextView textViewReplace = (TextView) findViewById(R.id.textView_replace);
        TextView textViewDelete = (TextView) findViewById(R.id.textView_delete);

        // Numbers the dots 0, 1, 2… over non-null photos only, the same positions the adapter
        // uses, so it ends equal to the page count.
        int count = 0;
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 4dp horizontal gap on each side of a dot, turned into pixels by screen density: 8px at
        // density 2.0.
        params.setMargins((int) (4 * density), (int) (0 * density), (int) (4 * density), (int) (0 * density));
        for (final ImageInfo info : imageList) {
            if (info == null) {
                continue;
            }
            final RadioButton button = new RadioButton(this);
            button.setTag(count++);
            button.setButtonDrawable(R.drawable.selector_album_radio_indicator);
            // Dots only mirror the pager; tapping one does not change the page.
            button.setClickable(false);
            group.addView(button, params);
        }
        updateIndicator(group, checkedId);


        pager.setAdapter(new ImagePagerAdapter(imageList));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the indicator in sync with the shown page
            @Override
            public void onPageSelected(int position) {
                checkedId = position;
                updateIndicator(group, position);
            }
        });
        // Opens on the caller's page if it exists: with photos [a, null, b] count is 2, so a
        // checkedId of 2 falls back to page 0.
        pager.setCurrentItem(clampIndex(checkedId, count));

        // The replace view ends the screen through confirmSelection, which sends ACTION_SELECT.
        textViewReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // Deleting asks for confirmation before anything is returned.
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * Returns ACTION_SELECT with the shown index and the echoed image id and type. RESULT_CODE_OK
     * equals Activity.RESULT_OK (-1), so the caller's onActivityResult sees success.
     */
    private void confirmSelection() {
        Intent result = new Intent();
        result.putExtra(RESULT_KEY_ACTION, ACTION_SELECT);
        result.putExtra(RESULT_KEY_CHECKED_ID, checkedId);
        result.putExtra(RESULT_KEY_IMAGE_ID, imageId);
        result.putExtra(RESULT_KEY_IMAGE_TYPE, imageType);
        setResult(RESULT_CODE_OK,result);
        finish();
    }

    /**
     * Only the positive button ends the screen, sending ACTION_DELETE with the same extras as
     * confirmSelection. The negative button just closes the dialog and leaves the preview open.
     */
    private void showDeleteDialog() {

        new CustomAlertDialog.Builder(this)
                .setMessageText("照片一旦删除便无法找回，确认删除吗？")
                .setPositiveButtonText("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent result = new Intent();
                        result.putExtra(RESULT_KEY_ACTION, ACTION_DELETE);
                        result.putExtra(RESULT_KEY_CHECKED_ID, checkedId);
                        result.putExtra(RESULT_KEY_IMAGE_ID, imageId);
                        result.putExtra(RESULT_KEY_IMAGE_TYPE, imageType);
                        setResult(RESULT_CODE_OK,result);
                        finish();
                        dialog.dismiss();
                    }
                }).setNegativeButtonText("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Finds the dot whose tag equals the clamped position and checks it by its view id; when no
     * dot matches, NO_ID clears the check. Tags are boxed Integers set in setupViews, and
     * findViewWithTag compares them with equals.
     */
    private void updateIndicator(RadioGroup group, int position) {
        if (group == null) {
            return;
        }
        View indicator = group.findViewWithTag(clampIndex(position, group.getChildCount()));
        group.check(indicator != null ? indicator.getId() : View.NO_ID);
    }


    /**
     * Starts the preview for a result under requestCode. It does nothing when buildIntent returns
     * null, for example for an empty list.
     */
    public static void start(Activity activity, int requestCode, List<ImageInfo> imageList, int checkedId) {
        Intent intent = buildIntent(activity, imageList, checkedId);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starting through the fragment sends the result to the fragment's onActivityResult. A null
     * fragment, or one whose getActivity() is null, starts nothing.
     */
    public static void startFromFragment(Fragment fragment, int requestCode, List<ImageInfo> imageList,
                                         int checkedId) {
        if (fragment == null) {
            return;
        }
        Intent intent = buildIntent(fragment.getActivity(), imageList, checkedId);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Like startFromFragment, but also passes imageId so the result can name the photo.
     */
    public static void startFromFragmentWithId(Fragment fragment, int requestCode, List<ImageInfo> imageList,
                                         int checkedId,long imageId) {
        if (fragment == null) {
            return;
        }
        Intent intent = buildIntentWithId(fragment.getActivity(), imageList, checkedId,imageId);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * ListUtil converts the raw parcelable list, and a null result becomes an empty list. Missing
     * values default to 0 for checkedId and to -1 for imageId and imageType.
     */
    private void loadFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList list = intent.getParcelableArrayListExtra(PARAM_IMAGE_LIST);
        imageList = new ListUtil<ImageInfo>().convertToSubclassArrayList(list, ImageInfo.class);
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        checkedId = intent.getIntExtra(PARAM_CHECKED_IMAGE_ID, 0);
        imageId = intent.getLongExtra(PARAM_IMAGE_ID, -1);
        imageType = intent.getIntExtra(PARAM_IMAGE_TYPE, -1);
    }

    /**
     * Reads the keys written by onSaveInstanceState, with the same fallbacks as loadFromIntent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        imageList = savedInstanceState.getParcelableArrayList(BUNDLE_IMAGE_ARRAY_LIST_KEY);
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        checkedId = savedInstanceState.getInt(BUNDLE_CHECKED_ID_KEY, 0);
        imageId= savedInstanceState.getLong(BUNDLE_IMAGE_ID_KEY,-1);
        imageType = savedInstanceState.getInt(BUNDLE_IMAGE_TYPE_KEY, -1);

    }

    private static final String BUNDLE_IMAGE_ARRAY_LIST_KEY = "mImageArrayList";
    private static final String BUNDLE_CHECKED_ID_KEY = "mCheckedId";
    private static final String BUNDLE_IMAGE_ID_KEY = "mImageId";
    private static final String BUNDLE_IMAGE_TYPE_KEY = "mImageType";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four fields must be saved, because after recreation onCreate reads only this
        // bundle, not the intent.
        outState.putParcelableArrayList(BUNDLE_IMAGE_ARRAY_LIST_KEY, imageList);
        outState.putInt(BUNDLE_CHECKED_ID_KEY, checkedId);
        outState.putLong(BUNDLE_IMAGE_ID_KEY, imageId);
        outState.putInt(BUNDLE_IMAGE_TYPE_KEY, imageType);
    }


    /**
     * Creates pages on demand as ImageViews, one per non-null photo, each loaded by Glide from the
     * photo's URL.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<ImageInfo> images;

        public ImagePagerAdapter(ArrayList<ImageInfo> images) {
            this.images = images;
        }

        // Page count: number of non-null images
        @Override
        public int getCount() {
            if (images == null || images.isEmpty()) {
                return 0;
            }
            int count = 0;
            for (ImageInfo info : images) {
                count = (info == null) ? count : count + 1;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A bad position yields null instead of an exception; null entries are skipped, so
            // position counts only non-null images.
            if (images == null
                    || images.isEmpty()
                    || position < 0
                    || position >= images.size()) {
                return null;
            }
            ImageInfo info = null;
            for (ImageInfo candidate : images) {
                // position-- compares before it decrements, and only for non-null entries. With
                // [a, null, b] and position 1, a leaves position at 0, null is skipped, and b
                // matches.
                if (candidate != null && position-- == 0) {
                    info = candidate;
                    break;
                }
            }
            if (info == null) {
                return null;
            }
            String url = info.getUrl();
            ImageView imageView = new ImageView(container.getContext());
            // Loading and failed images both show the same color resource instead of a picture.
            Glide.with(container.getContext()).load(url)
                    .placeholder(R.color.color_777777).error(R.color.color_777777).into(imageView);
            // Tapping a page closes the preview without setting a result, so the caller gets
            // RESULT_CANCELED.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page fills the whole pager.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        // Removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
