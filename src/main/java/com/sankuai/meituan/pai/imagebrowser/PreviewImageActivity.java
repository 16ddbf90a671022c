/*
 * Shows a full-screen pager of images whose URLs arrive in the "images" string-list extra, with a
 * row of radio buttons as a position indicator. One indicator is made for each non-null entry, and
 * the pager gets a copy of the list with nulls removed, so indicator tags 0 to n-1 line up with
 * page positions. A page change updates currentPosition and checks the matching indicator through
 * updateIndicator. The back view finishes the activity.
 */
package com.sankuai.meituan.pai.imagebrowser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;

public class PreviewImageActivity extends BaseActivity {
    private RelativeLayout backView;
    private TextView titleView;
    private HackyViewPager viewPager;
    private RadioGroup indicatorGroup;

    /**
     * This is the index of the selected page; it starts at 0 and changes only when the pager
     * reports a page selection.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        initViews();
    }

    private void initViews() {
        float density = this.getResources().getDisplayMetrics().density;
        backView = (RelativeLayout) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title_tv);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        indicatorGroup = (RadioGroup) findViewById(R.id.group);

        titleView.setText("");

        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        if (images != null && images.size() > 0) {
            RadioGroup.LayoutParams radioLayout = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are converted from dp to px, so a density of 2.0 gives 8 px on the left and
            // right; the vertical space is always 0.
            int radioMargin = (int)(4.0f * density);
            int space = (int)(0 * density);
            radioLayout.setMargins(radioMargin, space, radioMargin, space);
            // Tags count only non-null entries, so ["a", null, "b"] gives tags 0 and 1, matching
            // the pager positions once nulls are removed.
            int tag = 0;
            for (String image : images) {
                if (image == null) {
                    continue;
                }
                RadioButton indicator = new RadioButton(this);
                indicator.setTag(tag++);
                indicator.setButtonDrawable(R.drawable.selector_album_radio_indicator);
                // The indicators are not clickable, so only paging can move the selection.
                indicator.setClickable(false);
                indicatorGroup.addView(indicator, radioLayout);
            }
            // This checks the first indicator before any page event arrives.
            updateIndicator(indicatorGroup, currentPosition);
            // The pager works on a copy, so the list in the intent is left unchanged; removeAll
            // drops every null and keeps the order the indicators were built in.
            ArrayList<String> pages = new ArrayList<String>(images);
            pages.removeAll(Collections.singleton(null));
            viewPager.setAdapter(new ImagePagerAdapter(pages));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    updateIndicator(indicatorGroup, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateIndicator(RadioGroup group, int position) {
        if (group == null) {
            return;
        }
        int childCount = group.getChildCount();
        // The position is clamped first, and the boxed int matches the Integer tags set in
        // initViews; when no child has that tag, check(-1) clears the selection.
        View childView = group.findViewWithTag(clampIndex(position, childCount));
        int viewId = childView != null ? childView.getId() : -1;
        group.check(viewId);
    }

    /**
     * An index out of range falls back to 0, not to the nearest end: with 3 children, both -1 and
     * 3 become 0.
     */
    private int clampIndex(int position, int childCount) {
        return (position < 0 || position >= childCount) ? 0 : position;
    }

    public class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;

        public ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // The count is 0 for both a null and an empty list.
            return (images == null || images.isEmpty()) ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object returned by instantiateItem is the ImageView itself, so a view
            // matches only itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For a position out of range or an empty URL, no view is added and null is returned.
            if (images == null || images.isEmpty() || position < 0 || position >= images.size()) {
                return null;
            }
            if (TextUtils.isEmpty(images.get(position))) {
                return null;
            }
            String image = images.get(position);
            ImageView imageView = new ImageView(container.getContext());
            // Glide loads the image asynchronously and uses the same grey colour resource while
            // loading and on error.
            Glide.with(container.getContext())
                    .load(image)
                    .placeholder(R.color.color_777777)
                    .error(R.color.color_777777)
                    .into(imageView);
            // The view is attached to the container at full size before it is returned as the page
            // key.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the ImageView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
