/*
 * Drives the offline map activity under Robolectric in two tests. The first checks that both a tap
 * on the downloaded label and a direct pager move change the page and recolour the two tab labels.
 * The second taps download on a city in two catalogue groups and polls the main looper until both
 * rows read 100%. It then checks the saved file, the downloaded list's two rows, and that removing
 * one row drops it from the list and deletes its file. The two helpers at the end read a
 * TextView's text out of a row view.
 */
package com.sankuai.meituan.pai.more.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The offline map screen the more tab opens: its two tabs turn its two pages. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class OfflineMapActivityTest {

    @Test
    public void theTabsTurnThePagesAndMarkTheOneShown() {
        // setup() runs the activity through create, start and resume, so the views and the pager's
        // pages exist before any lookup.
        OfflineMapActivity screen = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.content_viewpage);
        TextView cities = screen.findViewById(R.id.download_list_text);
        TextView downloaded = screen.findViewById(R.id.downloaded_list_text);
        // The colours are read from resources and compared with the label's current text colour,
        // so the test follows the colour resources rather than fixed numbers.
        int blue = screen.getResources().getColor(R.color.blue);

        downloaded.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(blue, downloaded.getCurrentTextColor());

        // Moving the pager without touching a label must still recolour both labels, so the
        // marking follows the page change and not only the click.
        pager.setCurrentItem(0);
        assertEquals(blue, cities.getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.black2), downloaded.getCurrentTextColor());
    }

    @Test
    public void twoCitiesDownloadedShowInTheDownloadedTabAndOneIsRemoved() throws Exception {
        OfflineMapActivity screen = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView provinces = screen.findViewById(R.id.province_download_list);
        ExpandableListAdapter catalogue = provinces.getExpandableListAdapter();
        // The overview, the municipalities and Hong Kong/Macau lead, the provinces follow.
        assertEquals(5, catalogue.getGroupCount());
        // A null convertView makes the adapter inflate a fresh row, so the text read reflects the
        // adapter's current data.
        assertEquals("直辖市", text(catalogue.getGroupView(1, false, null, provinces), R.id.province_name));
        assertEquals("广东省", text(catalogue.getGroupView(3, false, null, provinces), R.id.province_name));

        // Both row views are kept so their action buttons can be clicked; progress is later read
        // from newly built rows through percent, not from these.
        final View beijing = catalogue.getChildView(1, 0, false, null, provinces);
        final View guangzhou = catalogue.getChildView(3, 0, false, null, provinces);
        assertEquals("北京市", text(beijing, R.id.city_name));
        beijing.findViewById(R.id.city_action).performClick();
        guangzhou.findViewById(R.id.city_action).performClick();
        // Each round idles the main looper and sleeps 10 ms, for at most 500 rounds (about 5 s
        // plus idle time). The loop stops early once both rows end in " 100%". A timeout raises
        // nothing here; the file length check below fails instead.
        for (int i = 0; i < 500 && !(percent(catalogue, provinces, 1, 0) && percent(catalogue, provinces, 3, 0)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The file must be exactly 46 * 1024 = 47104 bytes.
        assertEquals(46 * 1024, new File(screen.getFilesDir(), "offlinemap/020.dat").length());

        screen.findViewById(R.id.downloaded_list_text).performClick();
        ListView downloaded = null;
        ViewPager pager = screen.findViewById(R.id.content_viewpage);
        // The downloaded page is taken as the pager child that is not the catalogue's
        // ExpandableListView. If no such child exists, downloaded stays null and the count check
        // throws NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(pager.getChildAt(i) instanceof ExpandableListView)) {
                downloaded = (ListView) pager.getChildAt(i);
            }
        }
        assertEquals(2, downloaded.getAdapter().getCount());
        View first = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals("北京市", text(first, R.id.city_name));
        assertEquals("广州市", text(downloaded.getAdapter().getView(1, null, downloaded), R.id.city_name));

        // The action on the first downloaded row removes that city; one looper idle is enough for
        // the list to shrink from 2 rows to 1.
        first.findViewById(R.id.city_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloaded.getAdapter().getCount());
        assertEquals("广州市", text(downloaded.getAdapter().getView(0, null, downloaded), R.id.city_name));
        assertEquals(false, new File(screen.getFilesDir(), "offlinemap/010.dat").exists());
    }

    /** Whether the city's row in the catalogue reads 100%. */
    private static boolean percent(ExpandableListAdapter catalogue, ExpandableListView list, int group, int child) {
        // The child row is rebuilt on every call, so each poll sees the latest progress text.
        return text(catalogue.getChildView(group, child, false, null, list), R.id.city_state).endsWith(" 100%");
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // row has no view with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
