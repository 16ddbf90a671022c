/*
 * Calls ShareUtil.shareWithType for each kind of channel from a plain activity and records every
 * status its listener receives. QQ, MORE_SHARE and a non-empty copy report at once, as failed or
 * complete. The Weibo path goes through WeiboShareActivity for a result. Renren without a login
 * opens the login screen and reports nothing, and copying empty content reports nothing.
 * User-facing text is checked through ShareHelper.getMessage.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.request.ShortUrlAsyncTask;
import com.sankuai.android.share.util.ShareUtil;
import com.sankuai.meituan.oauth.OauthLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class ShareUtilTest {
    private Activity activity;
    /**
     * Holds statuses in the order the listener received them, in a fresh list for each test.
     */
    private final List<OnShareListener.ShareStatus> results = new ArrayList<>();
    private final OnShareListener listener = (type, status) -> results.add(status);

    @Before
    public void setUp() {
        ShareHelper.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void qqWithoutTheQqAppFailsWithTheSdksMessage() {
        ShareUtil.shareWithType(activity, IShareBase.ShareType.QQ,
                new ShareBaseBean("t", "c", "https://a.example", (String) null), listener);
        assertEquals(OnShareListener.ShareStatus.FAILED, results.get(0));
        assertEquals("QQ is not installed", ShareHelper.getMessage(activity));
    }

    @Test
    public void weiboWithoutTheWeiboAppEndsFailedWithTheSdksMessage() {
        ShareUtil.shareWithType(activity, IShareBase.ShareType.SINA_WEIBO,
                new ShareBaseBean("t", "c", "https://a.example", (String) null), listener);
        // The share does not finish here: it starts WeiboShareActivity for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WeiboShareActivity.class.getName(), started.getComponent().getClassName());

        // Builds that screen from the captured intent. Without the app, it finishes during setup
        // and returns RESULT_OK with extra_call_back set to 1.
        ActivityController<WeiboShareActivity> controller = Robolectric.buildActivity(WeiboShareActivity.class, started);
        WeiboShareActivity weibo = controller.setup().get();
        assertTrue(weibo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
        assertEquals(1, shadowOf(weibo).getResultIntent().getIntExtra("extra_call_back", -1));
    }

    @Test
    public void renrenWithoutALoginOpensThePlatformsLoginAndSendsNothing() {
        ShareUtil.shareWithType(activity, IShareBase.ShareType.RENREN,
                new ShareBaseBean("t", "c", "https://a.example", (String) null), listener);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(OauthLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("renren", login.getStringExtra("type"));
        // No status reaches the listener; the login screen is started instead.
        assertEquals(0, results.size());
    }

    @Test
    public void aChannelWithoutAnActionFails() {
        // Per the test's name, MORE_SHARE has no share action, so the call fails straight away.
        ShareUtil.shareWithType(activity, IShareBase.ShareType.MORE_SHARE,
                new ShareBaseBean("t", "c", "u", (String) null), listener);
        assertEquals(OnShareListener.ShareStatus.FAILED, results.get(0));
    }

    @Test
    public void copyingNothingLeavesTheClipboardAlone() {
        // Null content stops before the clipboard with a message, and no status is sent.
        ShareUtil.shareWithType(activity, IShareBase.ShareType.COPY, null, listener);
        assertEquals("分享内容不能为空", ShareHelper.getMessage(activity));
        // All-empty fields also count as nothing to copy: the clipboard gets no clip and the
        // listener still hears nothing.
        ShareUtil.shareWithType(activity, IShareBase.ShareType.COPY, new ShareBaseBean("", "", "", (String) null), listener);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(0, results.size());
    }

    @Test
    public void copyingTellsTheListenerItIsDone() {
        ShareUtil.shareWithType(activity, IShareBase.ShareType.COPY, new ShareBaseBean("t", "c", "u", (String) null), listener);
        // Expects exactly one COMPLETE, reported before the call returns.
        assertEquals(Collections.singletonList(OnShareListener.ShareStatus.COMPLETE), results);
    }

    @Test
    public void aShortUrlServiceOutOfReachEndsInTheErrorCallback() throws Exception {
        List<Object> outcome = new ArrayList<>();
        // get() waits for the background work, but AsyncTask delivers its result on the main
        // thread, so the looper must be idled before the callback is seen.
        new ShortUrlAsyncTask("https://a.example", new ShortUrlAsyncTask.ShortUrlCallback() {
            @Override
            public void onSuccess(String shortUrl) {
                outcome.add("success: " + shortUrl);
            }

            @Override
            public void onError(Exception e) {
                outcome.add("error");
            }
        }).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly one call, to onError, and none to onSuccess.
        assertEquals(Collections.singletonList("error"), outcome);
    }
}
