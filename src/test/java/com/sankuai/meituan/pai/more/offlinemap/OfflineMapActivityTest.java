package com.sankuai.meituan.pai.more.offlinemap;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The offline map screen the more tab opens: its two tabs turn its two pages. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class OfflineMapActivityTest {

    @Test
    public void theTabsTurnThePagesAndMarkTheOneShown() {
        OfflineMapActivity screen = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.content_viewpage);
        TextView cities = screen.findViewById(R.id.download_list_text);
        TextView downloaded = screen.findViewById(R.id.downloaded_list_text);
        int blue = screen.getResources().getColor(R.color.blue);

        downloaded.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(blue, downloaded.getCurrentTextColor());

        pager.setCurrentItem(0);
        assertEquals(blue, cities.getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.black2), downloaded.getCurrentTextColor());
    }
}
