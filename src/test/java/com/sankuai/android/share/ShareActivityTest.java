/*
 * Opens ShareActivity the way an app does, through ShareUtils.startShare from a plain activity. It
 * listens on the local broadcast action named in the started intent's filter extra to collect the
 * messages the panel sends. The tests then lay out the panel's grid and click one channel. They
 * check the clipboard, whether the panel finishes, and the message it broadcast.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class ShareActivityTest {

    /**
     * Holds messages from the panel's local broadcasts in arrival order. JUnit makes a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<String> messages = new ArrayList<>();

    /** Opens the panel from an activity as the app does, and returns the panel. */
    private ActivityController<ShareActivity> openPanel(ShareBaseBean data, int channels) {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(opener, ShareActivity.class);
        intent.putExtra("extra_share_data", data);
        // Zero leaves the extra out entirely.
        if (channels != 0) {
            intent.putExtra("extra_show_channel", channels);
        }
        ShareUtils.startShare(opener, intent);
        // The intent that startShare launched, with its filter extra, is taken back here to build
        // the panel.
        Intent started = shadowOf(opener).getNextStartedActivity();
        // Registered before the panel is built, so a message sent during setup, as with empty
        // content, is still caught.
        LocalBroadcastManager.getInstance(opener).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(started.getStringExtra("filter")));
        ActivityController<ShareActivity> panel = Robolectric.buildActivity(ShareActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    @Test
    public void thePanelOffersItsChannelsAndHandsTheContentToTheChosenOne() {
        ShareBaseBean data = new ShareBaseBean("Invite", "Join me", "https://invite.example/abc", (String) null);
        ShareActivity panel = openPanel(data, IShareBase.ShareType.WEIXIN_FRIEDN.id
                | IShareBase.ShareType.QQ.id | IShareBase.ShareType.COPY.id).get();

        RecyclerView grid = panel.shareDialog.getView().findViewById(R.id.share_recycle);
        // Measuring and laying out the grid makes it bind view holders; without this,
        // findViewHolderForAdapterPosition has nothing to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 600);
        // Three flags were set, so there are three channels, with COPY last at position 2.
        assertEquals(3, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder copy = grid.findViewHolderForAdapterPosition(2);
        assertEquals("复制链接", ((TextView) copy.itemView).getText().toString());
        copy.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, content and URL joined by single spaces.
        assertEquals("Invite Join me https://invite.example/abc",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(panel.isFinishing());
        assertEquals(1, messages.size());
        assertEquals("已复制到剪贴板", messages.get(0));
    }

    @Test
    public void aChannelThatCannotShareEndsThePanelWithItsMessage() {
        ShareBaseBean data = new ShareBaseBean("Invite", "Join me", "https://invite.example/abc", (String) null);
        ShareActivity panel = openPanel(data, IShareBase.ShareType.WEIXIN_FRIEDN.id).get();
        RecyclerView grid = panel.shareDialog.getView().findViewById(R.id.share_recycle);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 600);
        // Clicking the only channel, whose app is not installed here, finishes the panel with that
        // channel's message.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(panel.isFinishing());
        assertEquals("未安装微信", messages.get(0));
    }

    @Test
    public void aPanelWithNothingToShareClosesAtOnce() {
        // With no content and no channel extra, the panel finishes during setup, with its message
        // already broadcast.
        ShareActivity panel = openPanel(null, 0).get();
        assertTrue(panel.isFinishing());
        assertEquals("没有可分享的内容", messages.get(0));
    }
}
