/*
 * Shows a full-screen, auto-advancing carousel of home-page banner images. The images come from
 * the launching intent's "homepagepics" parcel, or are fetched again near the device location when
 * the user taps the error view. showPics filters the items and creates one BannerItem slot and one
 * indicator radio button per picture. It then hands the same list to a ViewPager adapter that pads
 * it with a copy of the last picture at page 0 and of the first at page count+1, so swiping wraps
 * around. The page-change listener maps pager pages back to picture indices and keeps
 * currentChecked, the indicator and the auto-scroll message in step. Each page's image load
 * records a loading, normal or error state in its slot, and a tap either retries a failed image or
 * opens the picture's target URL.
 */
package com.sankuai.meituan.pai.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.home.api.HomePagePicsApi;
import com.sankuai.meituan.pai.network.api.model.HomePagePics;
import com.sankuai.meituan.pai.base.widget.HackyViewPager;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动图片Banner的查看器
 */
public class BannerActivity extends Activity {

    private RelativeLayout rootContent;
    private HackyViewPager viewPager;
    private RadioGroup indicatorGroup;
    private RelativeLayout progressLayout;
    private RelativeLayout errorLayout;

    private HomePagePics pics;
    /**
     * Index of the selected picture in the unpadded list, starting at 0. It is kept across
     * recreation under "mCurrentChecked", and autoScrollNext computes the next pager page from it.
     */
    private int currentChecked;
    /**
     * One slot per displayed picture, indexed like the adapter's real pages. initItemSlots
     * pre-fills it with nulls so that putItemState can set entries by index.
     */
    private ArrayList<BannerItem> items;

    /**
     * Must exist before showPics runs, because showPics schedules the first auto-scroll message
     * through it.
     */
    private BannerHandler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        rootContent = (RelativeLayout) findViewById(R.id.root_content);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        indicatorGroup = (RadioGroup) findViewById(R.id.group);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        errorLayout = (RelativeLayout) findViewById(R.id.layout_error);
        ImageView finishImage = (ImageView) findViewById(R.id.image_finish);

        // The listener removes itself first so that restoreState runs only once, at the first
        // frame after layout. Returning true lets that frame draw.
        rootContent.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rootContent.getViewTreeObserver().removeOnPreDrawListener(this);
                        restoreState(savedInstanceState);
                        return true;
                    }
                });

        errorLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the error view retries by fetching the pictures from the server
                        // instead of using intent extras.
                        loadPics();
                    }
                }
        );

        finishImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
        );

        if (savedInstanceState != null) {
            // After recreation the saved selection is restored; a fresh start selects the first
            // picture.
            currentChecked = savedInstanceState.getInt("mCurrentChecked", 0);
        } else {
            setCurrentChecked(0);
        }

        handler = new BannerHandler(this);

        // Without extras there is nothing to show, so the progress view is replaced by the error
        // view, which offers the retry.
        if (getIntent() == null || getIntent().getExtras() == null) {
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            pics = getIntent().getExtras().getParcelable("homepagepics");
            showPics(pics);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending auto-scroll message so that the handler does not keep advancing a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("mCurrentChecked", currentChecked);
        }
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    /**
     * The position is the real picture index, not the pager page. A failed image is reloaded into
     * the tapped view, a loaded one opens its target URL, and a click while still loading does
     * nothing.
     */
    private void onBannerClicked(View v, int position) {
        BannerItem item = getItemState(position);
        if (item != null) {
            int state = item.getState();
            if (Consts.STATE_ERROR == state) {
                loadBannerImage(v, position);
            } else if (Consts.STATE_NORMAL == state) {
                HomePagePics.HomePagePicItem picItem = item.getPicItem();
                if (picItem != null && !TextUtils.isEmpty(picItem.getTargetUrl())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(picItem.getTargetUrl())));
                        // The viewer closes once the link has been handed off. If no app handles
                        // it, the exception skips finish and the viewer stays open.
                        finish();
                    } catch (ActivityNotFoundException e) {
                        // No app can open this link; the viewer stays open.
                    }
                }
            }
        }
    }

    private void showPics(HomePagePics pics) {
        ArrayList<HomePagePics.HomePagePicItem> list = pics.getList();
        // An empty or missing list leaves the progress view showing.
        if (list == null || list.isEmpty()) return;
        ArrayList<HomePagePics.HomePagePicItem> picItems = new
                ArrayList<HomePagePics.HomePagePicItem>();
        // Only non-null items with a picture URL are kept, so every slot, indicator and adapter
        // page has an image to load.
        for (HomePagePics.HomePagePicItem item : list) {
            if (item != null && !TextUtils.isEmpty(item.getPicUrl())) {
                picItems.add(item);
            }
        }
        // 1.初始化Item状态
        initItemSlots(picItems);
        // The number of real pictures, captured for the listener below. Its modulo and range
        // checks depend on it matching the adapter's unpadded list.
        final int count = getItemCount();
        // 2.建立指示器
        buildIndicators(indicatorGroup, picItems);
        checkIndicator(indicatorGroup, getCurrentChecked());

        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // 3.设置Pager适配器
        viewPager.setAdapter(new BannerPagerAdapter(picItems));

        // 4.设置页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembered for onPageScrollStateChanged, which is not given the page position.
            private int lastPosition = 0;

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // 根据偏移计算实际的指示器选中位置
                int itemIndex = (position - Consts.FIRST_ITEM_INDEX + count) % count;
                // Only real pages, 1 through count, update the selection and restart the timer;
                // the copy pages are corrected once scrolling settles. With 3 pictures, page 3
                // maps to (3 - 1 + 3) % 3 = 2, the last picture.
                if (position > 0 && position <= count) {
                    setCurrentChecked(itemIndex);
                    checkIndicator(indicatorGroup, itemIndex);
                    scheduleAutoScroll();
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling stops on a copy page, the pager jumps without animation to the
                // real page it mirrors. With 3 pictures, page 0 becomes page 3 and page 4 becomes
                // page 1, so swiping can continue in either direction.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = lastPosition;
                    if (position == 0) {
                        viewPager.setCurrentItem(count, false);
                    } else if (position > count) {
                        viewPager.setCurrentItem(Consts.FIRST_ITEM_INDEX, false);
                    }
                }
            }
        });

        // 位置0是最后一张图片的副本，从第一张真实图片开始
        viewPager.setCurrentItem(Consts.FIRST_ITEM_INDEX, false);
        // 5.启动定时播放
        scheduleAutoScroll();
    }

    private float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Adds one non-clickable radio button per picture and also creates each picture's BannerItem
     * slot in the loading state. initItemSlots must already have sized the slot list, or
     * putItemState ignores the index.
     */
    private void buildIndicators(RadioGroup group, List<HomePagePics.HomePagePicItem> items) {
        if (items == null || items.isEmpty()) return;
        // Margins are given in dp and scaled to pixels. At density 2.0, the 4 dp horizontal margin
        // becomes 8 px and the vertical margin stays 0.
        float density = getDensity();
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        //将dp转换为px
        lp.setMargins(
                (int) (Consts.INDICATOR_PADDING_HORIZONTAL * density),
                (int) (Consts.INDICATOR_PADDING_VERTICAL * density),
                (int) (Consts.INDICATOR_PADDING_HORIZONTAL * density),
                (int) (Consts.INDICATOR_PADDING_VERTICAL * density));
        // Equal weights share the indicator row evenly. The one LayoutParams instance is reused
        // for every button.
        lp.weight = 1;

        int index = 0;
        for (HomePagePics.HomePagePicItem item : items) {
            if (item != null) {
                if (group != null) {
                    //初始化每个指示器为RadioButton
                    RadioButton rb = new RadioButton(this);
                    //给每个RadioButton设置一个tag，为了将RadioGroup中的checkedId映射到RadioButton上
                    rb.setTag(index);
                    rb.setButtonDrawable(R.drawable.selector_home_banner_radio_indicator);
                    //设置每个RadioButton不能被点击
                    rb.setClickable(false);
                    // Because the buttons are not clickable, the selection changes only through
                    // checkIndicator.
                    group.addView(rb, lp);
                }
                BannerItem bannerItem = new BannerItem();
                bannerItem.setPicItem(item);
                bannerItem.setState(Consts.STATE_LOADING);
                // The index counts only non-null items, so tags and slot positions match the
                // adapter's real-page indices.
                putItemState(index, bannerItem);
                index++;
            }
        }
    }

    /**
     * Looks up the button by its Integer tag and checks it through its view id, since
     * RadioGroup.check takes an id.
     */
    private void checkIndicator(RadioGroup group, int tag) {
        if (group != null) {
            int count = group.getChildCount();
            // An out-of-range tag falls back to the first button. With an empty group no view is
            // found and NO_ID clears the selection.
            int normalizeTag = (tag < 0 || tag >= count) ? 0 : tag;
            View childAt = group.findViewWithTag(normalizeTag);
            group.check(childAt != null ? childAt.getId() : View.NO_ID);
        }
    }

    private void scheduleAutoScroll() {
        Message msg = Message.obtain();
        msg.what = Consts.MSG_AUTO_SCROLL;
        // Cancelling first leaves at most one pending auto-scroll. Each real-page selection
        // therefore restarts the full interval rather than stacking timers.
        handler.removeMessages(Consts.MSG_AUTO_SCROLL);
        handler.sendMessageDelayed(msg, Consts.AUTO_SCROLL_INTERVAL);
    }

    /**
     * Converts the current picture index to its pager page, adds one, and scrolls there with
     * animation. With 3 pictures and currentChecked 2, step is 3 and next is 4 % 5 = 4. That is
     * the first picture's copy, which the idle handler then swaps for page 1.
     */
    private void autoScrollNext() {
        int total = getItemCount();
        // A single picture has no padded pages, so no scroll is made and the timer is not
        // rescheduled.
        if (total <= 1) return;
        int currentItem = getCurrentChecked();
        int step = currentItem + Consts.FIRST_ITEM_INDEX;
        int nextMax = step + Consts.FIRST_ITEM_INDEX;
        // currentChecked is at most total - 1, so nextMax is at most total + 1 and the modulo
        // never wraps below that.
        int next = nextMax % (total + Consts.FIRST_ITEM_INDEX * 2);
        viewPager.setCurrentItem(next);
    }

    /**
     * Does nothing for an empty slot or an index outside the slot list.
     */
    private void setItemState(int position, int state) {
        BannerItem item = getItemState(position);
        if (item != null) {
            item.setState(state);
            putItemState(position, item);
        }
    }

    /**
     * Fills the slot list with one null per picture, reusing the existing list if there is one.
     * The null entries are what let putItemState later set slots by index.
     */
    private void initItemSlots(List<HomePagePics.HomePagePicItem> items) {
        int count = items == null ? 0 : items.size();
        if (this.items == null) {
            this.items = new ArrayList<BannerItem>();
        } else {
            this.items.clear();
        }
        for (int i = 0; i < count; i++) {
            this.items.add(null);
        }
    }

    private BannerItem getItemState(int position) {
        // Out-of-range positions and unfilled slots both yield null, which callers treat as "no
        // state".
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    private void putItemState(int position, BannerItem item) {
        // Writes outside the current slot range are ignored, not appended.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        items.set(position, item);
    }

    private int getItemCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    /**
     * Loads the slot's picture URL into the view as a center-cropped bitmap with placeholder and
     * error drawables. The result is recorded in the slot so that onBannerClicked can choose
     * between retrying and opening the link. Views that are not ImageViews, and empty slots, are
     * skipped.
     */
    private void loadBannerImage(View target, final int position) {
        if (target != null && target instanceof ImageView) {
            BannerItem item = getItemState(position);
            if (item != null) {
                HomePagePics.HomePagePicItem pic = item.getPicItem();
                if (pic != null) {
                    String imageUrl = pic.getPicUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Glide.with(this).load(imageUrl)
                            .asBitmap().centerCrop()
                            .placeholder(R.drawable.img_banner_place_holder)
                            .error(R.drawable.img_banner_error)
                            .listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String s,
                                                           Target<Bitmap> target, boolean isFirstResource) {
                                    setItemState(position, Consts.STATE_ERROR);
                                    // Returning false lets Glide go on to show the error drawable;
                                    // the slot is marked for a tap-to-retry.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String s,
                                                               Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    setItemState(position, Consts.STATE_NORMAL);
                                    // Returning false passes the bitmap on to the target below;
                                    // the slot becomes clickable through to its link.
                                    return false;
                                }
                            })
                            .into(new BitmapImageViewTarget((ImageView) target) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    float dp = getDensity();
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    // The radius is converted from dp to pixels. At density 3.0,
                                    // 10 dp gives a 30 px corner on the cropped bitmap.
                                    circularBitmapDrawable.setCornerRadius(Consts.BANNER_CORNER_DP * dp);
                                    this.view.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    }
                }
            }
        }
    }

    private int getCurrentChecked() {
        return currentChecked;
    }

    private void setCurrentChecked(int currentChecked) {
        this.currentChecked = currentChecked;
    }

    private void loadPics() {
        // Shows progress while the request runs. Both outcomes hide it again, either through
        // showPics or by showing the error view.
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        Location loc = RealTimeLocation.getInstance(this).getLocation();
        // Coordinates are sent as integer millionths of a degree. For example, a latitude of 39.9
        // becomes 39900000.
        int lat = (int) (loc.getLatitude() * 1E6);
        int lng = (int) (loc.getLongitude() * 1E6);
        HomePagePicsApi.fetchHomePagePics(this, lat, lng, new ResultCallback<HomePagePics>() {
            @Override
            public void onSuccess(HomePagePics pics) {
                // A null response or an empty list is treated like a failure and brings back the
                // retry view.
                if (pics != null && pics.getList() != null && !pics.getList().isEmpty()) {
                    showPics(pics);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Per-picture record pairing the item with one of the Consts states: loading, normal or error.
     */
    private static class BannerItem {
        private HomePagePics.HomePagePicItem picItem;
        private int state;

        public BannerItem() {
        }

        public HomePagePics.HomePagePicItem getPicItem() {
            return picItem;
        }

        public void setPicItem(HomePagePics.HomePagePicItem picItem) {
            this.picItem = picItem;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Serves count + 2 pages when there are at least two pictures: a copy of the last picture, the
     * real pictures, then a copy of the first. With fewer pictures it serves exactly count pages.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private ArrayList<HomePagePics.HomePagePicItem> picItems;
        /**
         * Recomputed on every getCount call. instantiateItem relies on getCount having run first.
         */
        private boolean isEmpty = true;

        public BannerPagerAdapter(ArrayList<HomePagePics.HomePagePicItem> pics) {
            picItems = pics;
        }

        @Override
        public int getCount() {
            int size = 0;

            if (picItems == null || picItems.isEmpty()) {
                size = 0;
            } else {
                for (HomePagePics.HomePagePicItem item : picItems) {
                    if (item != null) {
                        size++;
                    }
                }
            }
            isEmpty = size == 0;
            // Zero or one picture gets no wrap-around copies.
            if (isEmpty || size <= 1) {
                return size;
            }
            return size + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null for invalid positions instead of adding a page.
            if (picItems == null || picItems.isEmpty() || position < 0 || isEmpty) return null;
            int total = picItems.size();
            if (position >= total + 2) {
                return null;
            }

            // Shifts the page back by the one-page offset and wraps it. With 3 pictures, page 0
            // maps to 2 and page 4 maps to 0, so copy pages show the same picture as their
            // originals.
            int index = (position + Consts.FIRST_ITEM_INDEX * -1 + total) % total;
            HomePagePics.HomePagePicItem picItem = picItems.get(index);
            if (picItem == null) return null;
            String picUrl = picItem.getPicUrl();
            if (TextUtils.isEmpty(picUrl)) return null;

            final ImageView iv = new ImageView(container.getContext());
            // The click handler and image load use the real index, so a copy page shares its
            // original's slot state.
            final int finalPosition = index;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBannerClicked(view, finalPosition);
                }
            });
            loadBannerImage(iv, finalPosition);
            container.addView(iv, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the ImageView that was added to the container.
            return view == o;
        }
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
     * A cleared reference simply drops the tick.
     */
    private static class BannerHandler extends Handler {
        private WeakReference<BannerActivity> activityRef;

        public BannerHandler(BannerActivity activity) {
            activityRef = new WeakReference<BannerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Consts.MSG_AUTO_SCROLL:
                    // Clears any duplicate auto-scroll messages before advancing. The next message
                    // is posted only when the resulting page selection calls scheduleAutoScroll.
                    removeMessages(Consts.MSG_AUTO_SCROLL);
                    BannerActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.autoScrollNext();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private static final class Consts {
        /**
         * Slot states compared against BannerItem.getState(); STATE_LOADING is what
         * buildIndicators assigns.
         */
        private static final int STATE_LOADING = 0;
        private static final int STATE_NORMAL = 1;
        private static final int STATE_ERROR = 3;

        private static final float BANNER_CORNER_DP = 10f;

        private static final int INDICATOR_PADDING_VERTICAL = 0;
        private static final int INDICATOR_PADDING_HORIZONTAL = 4;

        /**
         * Delay in milliseconds between auto-scroll steps.
         */
        private static final long AUTO_SCROLL_INTERVAL = 4000;
        private static final int MSG_AUTO_SCROLL = 0x01;

        /**
         * Pager page of the first real picture, following the leading copy at page 0.
         */
        private static final int FIRST_ITEM_INDEX = 1;
    }
}
