/*
 * Tests routing through LyingkitKernelImpl.invoke, which takes a zone, an alias string and the
 * arguments for the target. In the first test, a Weibo service alias with a share type and data
 * starts the Weibo share activity for a result, and the callback alias with a result code and
 * intent finishes the share panel. In the second test, calls that cannot be routed return null and
 * start no activity. Each call builds a new zone named "share" with shareZone.
 */
package com.meituan.android.nom.lyingkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.keymodule.ShareServiceAlias;
import com.sankuai.android.share.keymodule.shareChannel.weibo.WeiboShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyingkitKernelImplTest {

    private static LyingkitZone shareZone() {
        // The zone's first argument is the name that the "share_…" aliases are routed under. The
        // other arguments stay the same in every call.
        return new LyingkitZone("share", "5.23.8", null, "1");
    }

    @Test
    public void aShareAliasReachesTheWeiboServiceAndItsCallbackEndsThePanel() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast to String picks the constructor overload whose fourth argument is a String.
        ShareBaseBean data = new ShareBaseBean("Invite", "Join me", "https://invite.example/abc", (String) null);

        // The arguments after the opener (share type, data and null) are passed through to the
        // service the alias selects.
        LyingkitKernelImpl.invoke(shareZone(), ShareServiceAlias.WEIBO_SERVICE, opener,
                IShareBase.ShareType.SINA_WEIBO, data, null);

        // Robolectric records startActivityForResult instead of launching, so the intent is
        // resolved through the package manager to see which activity it targets.
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        ResolveInfo target = opener.getPackageManager().resolveActivity(started.intent, 0);
        assertEquals(WeiboShareActivity.class.getName(), target.activityInfo.name);
        // The share data travels as a parcelable under "extra_share_data"; the URL shows it
        // arrived intact.
        ShareBaseBean sent = started.intent.getParcelableExtra("extra_share_data");
        assertEquals("https://invite.example/abc", sent.getUrl());

        Intent panelIntent = new Intent(opener, ShareActivity.class)
                .putExtra(ShareActivity.EXTRA_SHARE_DATA, data)
                .putExtra(ShareActivity.EXTRA_SHOW_CHANNEL, IShareBase.ShareType.QQ.id);
        ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, panelIntent).setup().get();
        // Runs work posted to the main thread during the panel's setup before the callback is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the result intent a share activity would return: callback value 0 under
        // "extra_call_back", plus the same share data.
        Intent result = new Intent().putExtra("extra_call_back", 0).putExtra("extra_share_data", data);
        LyingkitKernelImpl.invoke(shareZone(), ShareServiceAlias.WEIBO_SHARE_CALLBACK,
                Activity.RESULT_OK, result, panel, null);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void aCallThatCannotBeRoutedGivesNothing() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        ShareBaseBean data = new ShareBaseBean("Invite", "Join me", "https://invite.example/abc", (String) null);
        // no zone, an alias not of three parts, a flag without a table, a service not in the table
        assertNull(LyingkitKernelImpl.invoke(null, ShareServiceAlias.WEIBO_SERVICE, opener));
        assertNull(LyingkitKernelImpl.invoke(shareZone(), "share_weiboService", opener));
        assertNull(LyingkitKernelImpl.invoke(new LyingkitZone("travel", "1.0", null, "1"),
                "travel_weiboService_weibo", opener, IShareBase.ShareType.SINA_WEIBO, data, null));
        assertNull(LyingkitKernelImpl.invoke(shareZone(), ShareServiceAlias.QQ_SHARE_SERVICE, opener));
        // None of the four refused calls may have started an activity as a side effect.
        assertNull(shadowOf(opener).getNextStartedActivityForResult());
    }
}
