/*
 * Opens the message detail screen the way a link would, by resolving an ACTION_VIEW intent for
 * MessageInfo.DETAIL_TARGET through the package manager. It then deletes that same message through
 * MessageListActivity and checks that the detail can no longer be loaded. setUp points both
 * MApiServiceConfig and ServerConfig.serverHost at a fresh ApiServer, so requests built from
 * either setting reach it. tearDown restores serverHost to ServerConfig.BASE_URL and clears the
 * MApi override before stopping the server.
 */
package com.sankuai.meituan.pai.mine.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.network.api.model.MessageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A message's page opened by its link, loaded from the API server stand-in, until the list deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.message.detail")
public class MessageDetailActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        ServerConfig.serverHost = server.baseUrl();
    }

    @After
    public void tearDown() {
        // Both settings are static, so both are restored; otherwise they would leak into later
        // tests.
        ServerConfig.serverHost = ServerConfig.BASE_URL;
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Polls for up to 3000 rounds: each round runs the looper's due work, checks the condition,
     * then sleeps 10 ms of real time.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The screen is found through the manifest's intent filter for the link rather than by naming
     * a class. The message id travels in "msg_id".
     */
    private static Activity open(long id) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(MessageInfo.DETAIL_TARGET)).putExtra("msg_id", id);
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), link).setup().get();
    }

    @Test
    public void theMessageShowsItsTextUntilItIsDeleted() throws Exception {
        Activity detail = open(1);
        final TextView title = (TextView) detail.findViewById(R.id.msg_title);
        // The title is filled in only after the detail request returns.
        await(() -> "Task approved".equals(title.getText().toString()));
        assertEquals("消息详情", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Your photos of Corner Books were approved.",
                ((TextView) detail.findViewById(R.id.msg_content)).getText().toString());
        // Only the date prefix of the time is checked.
        assertTrue(((TextView) detail.findViewById(R.id.msg_time)).getText().toString().startsWith("2026-11-21"));

        // the list: edit, select the first message, delete, confirm
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        SwipeRefreshRecyclerView layout = (SwipeRefreshRecyclerView) list.findViewById(R.id.recycler_view_layout);
        RecyclerView rows = null;
        // Finds the RecyclerView among the swipe layout's children by type; if several match, the
        // last one wins.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RecyclerView) {
                rows = (RecyclerView) layout.getChildAt(i);
            }
        }
        final RecyclerView shown = rows;
        // The list loads nothing until a refresh is started.
        layout.startRefresh();
        await(() -> shown.getChildCount() >= 3);
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        // The toolbar's action item switches the list into edit mode.
        toolbar.getMenu().performIdentifierAction(R.id.action_item, 0);
        // Gives the delayed work of edit mode 100 ms of looper time to run before rows are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        shown.getChildAt(0).performClick();
        list.findViewById(R.id.btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "删除消息成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the deleted message's page now fails to load, and the failure is reported by a
        // toast.
        open(1);
        await(() -> "获取消息详情失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
