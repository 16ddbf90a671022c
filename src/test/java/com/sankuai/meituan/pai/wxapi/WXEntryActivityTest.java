/*
 * Uses two fresh WXEntryActivity instances, because each finishes after handling one call. The
 * first receives a share response with errCode -2 and must send a "weixinshare" broadcast carrying
 * that code as "result", then finish. The second receives onReq(null) and must start MainActivity
 * and finish.
 */
package com.sankuai.meituan.pai.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sankuai.meituan.pai.home.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** WeChat's entry screen: a share's answer goes out as the "weixinshare" broadcast, a request opens the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class WXEntryActivityTest {

    @Test
    public void aShareAnswerIsBroadcastWithItsResultAndARequestOpensTheHomeScreen() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        activity.onResp(resp);

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so broadcasts sent earlier during setup do not
        // matter.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("weixinshare", last.getAction());
        // The default 0 differs from the expected -2, so a broadcast missing the extra fails here.
        assertEquals(-2, last.getIntExtra("result", 0));
        assertTrue(activity.isFinishing());

        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A null request is passed, so opening the home screen must not depend on anything inside
        // the request.
        other.onReq(null);
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
