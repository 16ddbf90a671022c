package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.push.pushservice.HWPushDetailActivity;
import com.dianping.base.push.pushservice.HWPushMessageReceiver;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.EmptyActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.personcenter.MessageCenterActivity;
import com.sankuai.meituan.pai.webknb.H5List;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import roboguice.RoboGuice;

/** The home screen in the started program (see PaiApplicationTest), its calls answered by the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class MainActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // The mine tab's upload queue runs on the job manager that its content provider starts.
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void withNothingLeftToSubmitItOpensTheWebList() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = null;
        // Up to 1500 rounds of idling the main looper and sleeping 20 ms of real time. Each round
        // reads every intent started so far and stops at the first PaiKNBActivity start.
        for (int i = 0; i < 1500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null && started == null;
                 next = shadowOf(main).getNextStartedActivity()) {
                if (PaiKNBActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started = next;
                }
            }
        }
        assertEquals(H5List.nonSubmitListUrl, started.getStringExtra("url"));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinASecond() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Real sleeps of 1100 ms, just over the one-second window the test name gives, separate
        // the first press from the start and from the second press.
        Thread.sleep(1100);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(1100);
        // This press comes 1.1 s after the first, so it only counts as a new first press and the
        // activity stays.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());

        // This press comes right after the previous one, within the second, so it finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTabsSwitchAndTheirDotsFollowTheStatusCenterWhileShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fetches from RoboGuice, by the name "status_center", the same StatusCenter instance the
        // activity is given.
        StatusCenter center = RoboGuice.getInjector(main).getInstance(Key.get(StatusCenter.class, Names.named("status_center")));

        main.findViewById(R.id.mine_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.mine_tab).isSelected());
        assertFalse(main.findViewById(R.id.shop_tab).isSelected());

        center.setMessageShow(true);
        center.notifyStatusChanged();
        // Only the mine tab's dot follows the message flag; the more tab's dot stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_tab_point).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.more_tab_point).getVisibility());

        // Once paused and stopped, the activity no longer follows the center, so clearing the flag
        // leaves the dot as it was.
        controller.pause().stop();
        center.setMessageShow(false);
        center.notifyStatusChanged();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_tab_point).getVisibility());
    }

    /** The next activity started that resolves to type, passing over those the home screen starts meanwhile. */
    private static Intent nextStarted(Class<?> type) {
        // Reads from the application's shadow, so starts made by other screens are found too. Each
        // intent is matched by the activity the package manager resolves it to, so intents without
        // an explicit component also match. Intents passed over are consumed, and none matching
        // fails the test.
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (type.getName().equals(app.getPackageManager().resolveActivity(next, 0).activityInfo.name)) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    @Test
    public void aTappedPushOpensTheTabItNames() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        new HWPushMessageReceiver().onPushMsg(app, ("{\"pushmsgid\":\"tab-1\",\"title\":\"Task waiting\","
                + "\"content\":\"Submit your photos\",\"url\":\"paidian://mytask\"}").getBytes(StandardCharsets.UTF_8), new Bundle());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent gives the intent that the notification's PendingIntent would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The tap runs as a chain: HWPushDetailActivity starts EmptyActivity, which starts
        // MainActivity. The running home screen gets that last intent through newIntent rather
        // than as a second instance.
        Robolectric.buildActivity(HWPushDetailActivity.class, tap).setup();
        Robolectric.buildActivity(EmptyActivity.class, nextStarted(EmptyActivity.class)).setup();
        controller.newIntent(nextStarted(MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().findViewById(R.id.mine_tab).isSelected());
        assertFalse(controller.get().findViewById(R.id.shop_tab).isSelected());
    }

    @Test
    public void aLinkThatStartsTheProgramOpensTheTabItNames() {
        // Here the link arrives with no home screen running. EmptyActivity turns it into a
        // MainActivity start, and the activity is built from that intent.
        Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://mytask"))).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.mine_tab).isSelected());
        assertFalse(main.findViewById(R.id.shop_tab).isSelected());
        // isShown also requires every parent to be visible, so the mine tab's page is on screen,
        // not just its button.
        assertTrue(main.findViewById(R.id.wait_submit_tv).isShown());
    }

    @Test
    public void theMessageButtonOpensTheMessageCenterWithItsNotices() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.home_title_left).performClick();

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, nextStarted(MessageCenterActivity.class)).setup().get();
        RecyclerView types = ((RefreshRecyclerView) center.findViewById(R.id.message_recycler_view)).getRecyclerView();
        // The message types load from the server; polling stops once two rows are laid out.
        for (int i = 0; i < 1500 && types.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Task notices", ((TextView) types.getChildAt(0).findViewById(R.id.message_title)).getText().toString());
    }
}
