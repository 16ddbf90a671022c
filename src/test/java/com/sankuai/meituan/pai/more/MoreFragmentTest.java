/*
 * Exercises the home screen's more tab through a full MainActivity, with its network calls pointed
 * at a local ApiServer started before each test and stopped after. openMoreTab builds the activity
 * and selects the tab. The tests then click its rows and read which screen was started, type into
 * the feedback conversation, push flags through the injected StatusCenter and clear the cache.
 * Some views fill in only after the looper runs, so waitForText polls until a text view has text.
 */
package com.sankuai.meituan.pai.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.more.help.NewbieHelpActivity;
import com.sankuai.meituan.pai.more.offlinemap.OfflineMapActivity;
import com.sankuai.meituan.pai.setting.AboutMeituanPaiActivity;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;
import com.umeng.fb.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import roboguice.RoboGuice;

/** The more tab of the home screen in the started program (see MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class MoreFragmentTest {

    /**
     * Started fresh in setUp; tearDown resets the base URL to null before stopping it.
     */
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

    /**
     * Idling after the click runs anything the click posted to the main looper before the test
     * reads the tab's views.
     */
    private MainActivity openMoreTab(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.more_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Drains started intents until one names screen; intents before it are consumed and dropped,
     * and null means none matched.
     */
    private String nextStarted(MainActivity main, Class<?> screen) {
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
             next = shadowOf(main).getNextStartedActivity()) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void theMoreTabShowsItsRowsAndOpensTheirScreens() {
        MainActivity main = openMoreTab(Robolectric.buildActivity(MainActivity.class));
        assertTrue(main.findViewById(R.id.more_tab).isSelected());
        assertTrue(main.findViewById(R.id.offline_map_entry).isShown());

        main.findViewById(R.id.newbie_help_entry).performClick();
        assertEquals(NewbieHelpActivity.class.getName(), nextStarted(main, NewbieHelpActivity.class));
        main.findViewById(R.id.about_entry).performClick();
        assertEquals(AboutMeituanPaiActivity.class.getName(), nextStarted(main, AboutMeituanPaiActivity.class));
        main.findViewById(R.id.offline_map_entry).performClick();
        assertEquals(OfflineMapActivity.class.getName(), nextStarted(main, OfflineMapActivity.class));
    }

    @Test
    public void feedbackSentIsShownBackAndAnEmptyOneIsRefused() {
        MainActivity main = openMoreTab(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.feedback_entry).performClick();
        Intent open = null;
        // The loop stops at the first ConversationActivity intent; if none was started, open stays
        // null and the activity is built without one.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null && open == null; next = shadowOf(main).getNextStartedActivity()) {
            if (ConversationActivity.class.getName().equals(next.getComponent().getClassName())) {
                open = next;
            }
        }
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        send(conversation, "地图上的任务点位置不准");
        // A blank of two spaces is refused with a toast and, as the reopened conversation shows,
        // is not stored, so only the two real messages count.
        send(conversation, "  ");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        send(conversation, "希望增加夜间模式");

        // Opened again, the conversation shows what was sent.
        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        // A second activity built from the same intent must list what the first one sent, in
        // sending order.
        ListView replies = findOf((ViewGroup) again.getWindow().getDecorView(), ListView.class);
        assertEquals(2, replies.getAdapter().getCount());
        assertEquals("地图上的任务点位置不准", replies.getAdapter().getItem(0));
        assertEquals("希望增加夜间模式", replies.getAdapter().getItem(1));
    }

    /** Types the text into the conversation's field and taps send. */
    private static void send(ConversationActivity conversation, String text) {
        ViewGroup root = (ViewGroup) conversation.getWindow().getDecorView();
        findOf(root, EditText.class).setText(text);
        findOf(root, Button.class).performClick();
    }

    /**
     * Searches depth first in child order, testing each child before descending into it, and
     * returns the first match or null.
     */
    private static <T extends View> T findOf(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findOf((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void itsDotsFollowTheStatusCenterOnlyWhileStarted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openMoreTab(controller);
        // Fetched by the name "status_center"; the dots only react if this is the instance the tab
        // listens to.
        StatusCenter center = RoboGuice.getInjector(main).getInstance(Key.get(StatusCenter.class, Names.named("status_center")));

        center.setFirstStatus(true);
        center.notifyStatusChanged();
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_status).getVisibility());
        // Only the first flag is set, so the second dot stays INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.second_status).getVisibility());
        // The home screen's more tab dot reads the same flags.
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_tab_point).getVisibility());

        // After pause and stop, clearing the flag and notifying leaves the first dot VISIBLE:
        // changes are not applied while the activity is stopped.
        controller.pause().stop();
        center.setFirstStatus(false);
        center.notifyStatusChanged();
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_status).getVisibility());
    }

    @Test
    public void theCacheRowEmptiesTheCacheOnlyOnItsFirstClick() throws Exception {
        MainActivity main = openMoreTab(Robolectric.buildActivity(MainActivity.class));
        TextView size = main.findViewById(R.id.cache_size);
        // The size text may be empty at first, so the test waits for it before writing the file.
        waitForText(size);
        File cached = new File(main.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes of zeros give the cache something to remove.
            out.write(new byte[4096]);
        }

        main.findViewById(R.id.toggle_entry).performClick();
        // Blanking the text first lets waitForText see the value written after the cache is
        // cleared rather than the old one.
        size.setText("");
        waitForText(size);
        assertFalse(cached.exists());

        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // A second click must leave the newly written file in place, because only the first click
        // clears the cache.
        main.findViewById(R.id.toggle_entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached.exists());
    }

    @Test
    public void aHelpTopicOpensItsPage() {
        NewbieHelpActivity help = Robolectric.buildActivity(NewbieHelpActivity.class).setup().get();
        GridView grid = help.findViewById(R.id.helpGrid);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 2 of the four topics is expected to open the page whose url ends in
        // saojie.html.
        grid.performItemClick(null, 2, 2);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("saojie.html"));
    }

    private static void waitForText(TextView view) throws InterruptedException {
        // Runs up to 1500 rounds of 20 ms, about 30 seconds, idling the main looper each time so
        // posted results are delivered; the assert fails if the text is still empty.
        for (int i = 0; i < 1500 && view.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(view.getText().length() == 0);
    }
}
