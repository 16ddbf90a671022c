/*
 * Goes through the public share API with a ShareDataBean. shareFromActivity opens ShareActivity
 * with the data turned into a ShareBaseBean. shareFromContext with one channel runs the share
 * directly and reports its outcome to an OnShareListenerNew. The listener records each finished
 * share as the channel and status joined by a space.
 */
package com.sankuai.android.share.publicapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.bean.ShareBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareOuterInvokerTest {

    private final List<String> results = new ArrayList<>();

    private final OnShareListenerNew listener = new OnShareListenerNew() {
        @Override
        public void onShareFinished(ShareDataBean.ShareType shareType, ShareStatus status) {
            results.add(shareType + " " + status);
        }

        @Override
        public void onShareEvent(int shareType) {
        }
    };

    @Test
    public void theOuterApiOpensThePanelOrSharesToOneChannelThroughTheKernel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareExtraInfo extraInfo = new ShareExtraInfo("invite", "invite friends");
        ShareDataBean data = new ShareDataBean("Invite", "Join me", "https://invite.example/abc", true);

        ShareOuterInvoker.shareFromActivity(extraInfo, activity, data, listener, 0);
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
        // The panel receives the data as a Parcelable ShareBaseBean under EXTRA_SHARE_DATA, with
        // the URL carried over unchanged.
        ShareBaseBean shown = panel.getParcelableExtra(ShareActivity.EXTRA_SHARE_DATA);
        assertEquals("https://invite.example/abc", shown.getUrl());

        // the QQ SDK stand-in has no QQ app: the share ends failed and the listener hears it
        ShareOuterInvoker.shareFromContext(extraInfo, activity, data, ShareDataBean.ShareType.QQ, listener);
        // Runs queued main-thread work before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one result, so the failure is reported once.
        assertEquals(1, results.size());
        assertEquals("QQ FAILED", results.get(0));
    }
}
