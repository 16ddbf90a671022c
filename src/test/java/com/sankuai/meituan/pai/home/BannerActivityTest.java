/*
 * Builds a BannerActivity from an intent that carries a HomePagePics extra under "homepagepics"
 * and checks three things: one radio button per picture that has an address, the error layout
 * hidden, and the close button finishing the activity. Started with no extras, the activity
 * instead shows its error layout and hides its progress layout.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.network.api.model.HomePagePics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The home page's full-screen pictures, as MainActivity hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerActivityTest {

    /**
     * Every item gets the same target URL, so items differ only in their picture URL.
     */
    private static HomePagePics.HomePagePicItem item(String picUrl) {
        HomePagePics.HomePagePicItem item = new HomePagePics.HomePagePicItem();
        item.setPicUrl(picUrl);
        item.setTargetUrl("https://h5.shopscout.example/app/app-poi-fe-pai/paidian.html");
        return item;
    }

    @Test
    public void onlyPicturesWithAnAddressAreShownAndCloseEndsTheViewer() {
        ArrayList<HomePagePics.HomePagePicItem> list = new ArrayList<>();
        list.add(item("file:///android_asset/banner1.png"));
        // An empty picture URL is the item the viewer should leave out.
        list.add(item(""));
        list.add(item("file:///android_asset/banner2.png"));
        HomePagePics pics = new HomePagePics();
        pics.setList(list);
        pics.setShow(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("homepagepics", pics);
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();

        // Two children from three items: one per non-empty picUrl, with the empty middle item
        // dropped.
        assertEquals(2, ((RadioGroup) banner.findViewById(R.id.group)).getChildCount());
        assertEquals(View.GONE, banner.findViewById(R.id.layout_error).getVisibility());
        banner.findViewById(R.id.image_finish).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void withoutPicturesItOffersToLoadThem() {
        // With no extras, no HomePagePics reaches the activity, so it should offer a reload
        // instead of a spinner.
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
        assertEquals(View.VISIBLE, banner.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.layout_progress).getVisibility());
    }
}
