/*
 * Tests the similar-points screen, opened the way callers do: NewPoiSimilarActivity.start is
 * called on a plain host activity, and the intent it starts is used to build the screen. The first
 * test checks that the new point's name and the given similar points are shown. It also checks
 * that the toolbar help item opens CommonWebViewActivity on checkPoi.html under the app base URL.
 * The second test queues an earlier upload that fails on a missing photo file, then runs the
 * page's own commit and waits for both upload outcomes. It checks that the latest toast is still
 * the commit's success message.
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.Gson;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.steps.TakePhotoPagesTest;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The similar points of a new point being saved: its name, the points, and the page's help. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.newpoi.similar")
public class NewPoiSimilarActivityTest {

    @Test
    public void thePageShowsTheNewPointAndItsSimilarOnes() {
        // Gson builds the similar point from only a name and an address, which are the fields the
        // page is checked for.
        StreetPoi similar = new Gson().fromJson("{\"pointName\":\"Green Leaf Cafe\",\"address\":\"12 Garden Road\"}", StreetPoi.class);
        PoiInfo poi = new PoiInfo();
        poi.setPointName("Green Leaf");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewPoiSimilarActivity.start(host, Collections.singletonList(similar), false, poi, Collections.<SavePhotoInfo>emptyList());
        // start only queues an intent on the host, which is then taken from the host's queue to
        // build the real screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewPoiSimilarActivity activity = Robolectric.buildActivity(NewPoiSimilarActivity.class, intent).setup().get();
        // Idling lets anything the screen posted during setup run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Green Leaf", ((TextView) activity.findViewById(R.id.point_name)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list adapter holds exactly the one point passed to start, and each of its items is
        // the StreetPoi itself.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Green Leaf Cafe", ((StreetPoi) list.getAdapter().getItem(0)).getPointName());

        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_item, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(ApiConfig.getAppBaseUrl() + "/app/checkPoi.html", help.getStringExtra("url"));
    }

    @Test
    public void aCommitShowsTheEndOfItsOwnUploadNotOfAnEarlierOne() throws Exception {
        ApiServer server = TakePhotoPagesTest.prepare();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            NewPoiSimilarActivity.start(host, Collections.<StreetPoi>emptyList(), true, new PoiInfo(), Collections.<SavePhotoInfo>emptyList());
            NewPoiSimilarActivity activity = Robolectric.buildActivity(NewPoiSimilarActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            // The page fragment is looked up by the tag the activity adds it under, so that its
            // commit callback can be driven directly.
            StreetFragmentSaveSimilar page = (StreetFragmentSaveSimilar) activity.getSupportFragmentManager().findFragmentByTag("mFragment");
            // an earlier point's upload, still queued, fails: its photo file is gone
            PhotoCommitRequest earlier = new PhotoCommitRequest();
            earlier.setPoiId(1);
            PhotoInfo gone = new PhotoInfo();
            gone.setPath("/gone.jpg");
            earlier.setPhotos(Collections.singletonList(gone));
            final List<Boolean> uploads = new ArrayList<>();
            // The listener records one success flag for each finished request, in finishing order,
            // so the loop below can count both uploads.
            DataManager.getInstance().getUploader().addListener((request, success) -> uploads.add(success));
            DataManager.getInstance().getUploader().addRequest(earlier);
            // The uploader is a shared instance from DataManager, so the earlier request is queued
            // and started before the page commits point 2 with its own arguments.
            DataManager.getInstance().getUploader().start();
            page.onCommitResult(2, page.getArguments(), true);
            // Waits up to 500 rounds of idling and 20 ms sleeps for both outcomes to be reported.
            for (int i = 0; i < 500 && uploads.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(2, uploads.size());
            // The latest toast is still the success text, which shows that the earlier request's
            // failure did not replace the end message of this commit.
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clears the base URL and the upload property and stops the server, so that the next
            // test starts from defaults.
            MApiServiceConfig.setBaseUrl(null);
            System.clearProperty("venus.upload.url");
            server.stop();
        }
    }
}
