/*
 * Records downloads in ImageCacheUtil, then reports each image ready through the monitor from
 * SkyeyeMonitorFactory and reads what SkyeyeCenter logged under its tag. A jpeg and a gif are
 * recorded above the large-image limit, and a 1024-byte png below it. Only the jpeg must come out
 * as "big", while the gif and the png come out as "success". A ready call for a url with no record
 * must log nothing, so four ready calls give three messages.
 */
package com.sankuai.meituan.skyeye.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.sankuai.meituan.skyeye.library.SkyeyeMonitorFactory;
import com.sankuai.meituan.skyeye.library.image.ImageCacheUtil;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageMonitorTest {

    /**
     * Stores a size and type for the url in ImageCacheUtil, the record the monitor looks up when
     * the image becomes ready.
     */
    private static void downloaded(String url, long size, String type) {
        Map<String, Object> info = new HashMap<>();
        info.put("size", size);
        info.put("type", type);
        ImageCacheUtil.recordDownload(url, info);
    }

    @Test
    public void aLoadedImageAboveTheLimitIsReportedAsLargeUnlessItIsAGif() throws Exception {
        SkyeyeCenter.init(RuntimeEnvironment.getApplication(), "pai", null);
        Picasso.RequestMonitor monitor = SkyeyeMonitorFactory.newImageMonitor();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // One unit above the limit, times 1024: a limit of 500 gives (500 + 1) × 1024 = 513024
        // bytes.
        long large = (ImageCacheUtil.getLargeImageLimit() + 1) * 1024L;
        downloaded("http://img/big.jpg", large, "jpeg");
        downloaded("http://img/anim.gif", large, "gif");
        downloaded("http://img/small.png", 1024, "png");
        for (String url : new String[]{"http://img/big.jpg", "http://img/anim.gif", "http://img/small.png"}) {
            monitor.onStart(url);
            monitor.onResourceReady(bitmap, url, url, true, false);
            // A ready call removes the url's record, so each recorded image is reported once.
            assertTrue(!ImageCacheUtil.contains(url));
        }
        // an image that no interceptor saw is not reported
        monitor.onResourceReady(bitmap, "http://img/unseen.png", "t", true, false);
        CountDownLatch written = new CountDownLatch(1);
        // The test relies on TaskWorker running posted tasks in order: when this latch task has
        // run, the reports queued before it have been written; it waits at most 30 seconds.
        TaskWorker.getInstance().post(written::countDown);
        assertTrue(written.await(30, TimeUnit.SECONDS));

        List<String> sent = ShadowLog.getLogsForTag(SkyeyeCenter.TAG).stream().map(l -> l.msg)
                .map(m -> m.substring(0, m.indexOf(' '))).collect(Collectors.toList());
        assertEquals(3, sent.size());
        assertEquals("sdk_skyeye/image_download/skyeye_image_download_big", sent.get(0));
        assertEquals("sdk_skyeye/image_download/skyeye_image_download_success", sent.get(1));
        assertEquals("sdk_skyeye/image_download/skyeye_image_download_success", sent.get(2));
    }
}
