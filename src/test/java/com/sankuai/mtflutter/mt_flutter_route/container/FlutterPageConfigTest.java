/*
 * Checks how a page config is read from an intent. The page name comes from the URL's mtf_page
 * query rather than the name extra, and the request code comes from its extra. Other query pairs
 * become params, and mtf_opaque decides transparency.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlutterPageConfigTest {

    private static final String URL = "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=task&id=3";

    @Test
    public void theUrlsQueryWinsOverTheExtrasAndOnlyFalseOrZeroMakeAPageTransparent() {
        Intent intent = new Intent().setData(Uri.parse(URL + "&mtf_opaque=false"))
                .putExtra(FlutterPageConfig.ARG_PAGE_NAME, "other")
                .putExtra(FlutterPageConfig.ARG_REQUEST_CODE, 4);
        // The name extra other loses to mtf_page=task, while request code 4 still comes from the
        // extras.
        FlutterPageConfig config = FlutterPageConfig.createFromIntent(intent);
        assertEquals("task", config.name);
        assertEquals(4, config.requestCode);
        assertEquals("3", config.params.get("id"));
        assertTrue(config.transparent);

        assertFalse(FlutterPageConfig.createFromIntent(
                new Intent().setData(Uri.parse(URL + "&mtf_opaque=FALSE"))).transparent);
        // An intent without data yields null rather than a config.
        assertNull(FlutterPageConfig.createFromIntent(new Intent()));
    }
}
