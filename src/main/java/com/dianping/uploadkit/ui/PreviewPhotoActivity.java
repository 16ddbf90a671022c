/*
 * Shows the photo paths passed in the intent's "photos" string array as full-screen swipeable
 * pages on a black background, and closes when any photo is tapped. The activity copies the paths,
 * builds the pager in code and sets it as the whole content view. The pager subclass catches
 * IllegalArgumentException during touch handling and reports the event as unhandled. The adapter
 * copies the list again and builds one image view per page.
 */
package com.dianping.uploadkit.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dianping.uploadkit.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PreviewPhotoActivity extends android.support.v7.app.AppCompatActivity {
    private final ArrayList<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPhotos();
        setupPager();
    }

    private void loadPhotos() {
        if (getIntent() != null) {
            String[] photos = getIntent().getStringArrayExtra("photos");
            // A missing or empty extra leaves the list empty, and the pager then shows no pages.
            if (photos != null && photos.length > 0) {
                this.photos.addAll(Arrays.asList(photos));
            }
        }
    }

    private void setupPager() {
        final SafeViewPager pager = new SafeViewPager(this);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PhotoPagerAdapter(photos));
        // Keeps up to five pages on each side of the current one alive, so nearby images stay
        // loaded while swiping.
        pager.setOffscreenPageLimit(5);
        pager.setBackgroundResource(R.color.uploadkit_black);
        setContentView(pager);
    }

    private static class SafeViewPager extends ViewPager {

        public SafeViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Starts at false so a touch that throws is treated as not consumed.
            boolean result = false;
            try {
                result = super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Same handling as onTouchEvent: if the check throws, the event is not intercepted and
            // goes on to the children.
            boolean result = false;
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    private static class PhotoPagerAdapter extends PagerAdapter {
        /**
         * Static and shared by every page; it closes only when the tapped view's context is an
         * Activity.
         */
        private static View.OnClickListener finishClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            }
        };

        /**
         * A private copy, so later changes to the list passed in do not alter the page count the
         * pager already knows about.
         */
        private final ArrayList<String> photos = new ArrayList<>();

        public PhotoPagerAdapter(ArrayList<String> photos) {
            if (photos != null) {
                this.photos.addAll(photos);
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView as its key, so the key and the view are
            // the same object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view itself, which is why it can be cast and removed directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // fitCenter scales the whole image to fit inside the page without cropping.
            Glide.with(container.getContext()).load(photos.get(position)).fitCenter().into(imageView);
            imageView.setOnClickListener(finishClickListener);
            container.addView(imageView);
            return imageView;
        }
    }
}
