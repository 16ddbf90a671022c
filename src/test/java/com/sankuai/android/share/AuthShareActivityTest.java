/*
 * Drives AuthShareActivity from a launch intent. The bit mask in extra_show_channel picks which
 * platform toggles show. An unbound platform is labelled as unbound and blocks sharing with a
 * toast, and clicking its toggle starts the login screen for a result. Content arrives either as
 * one Serializable bean or as a map keyed by platform id, and a launch without content ends the
 * screen.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.view.ShareOauthToggleView;
import com.sankuai.meituan.oauth.OauthLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthShareActivityTest {

    /** The screen reads its content as a Serializable ShareBaseBean (or a map of them). */
    static class Content extends ShareBaseBean implements Serializable {
        Content() {
            // The last argument is null; the cast picks the String overload among the
            // constructors.
            super("Invite", "Join me", "https://invite.example/abc", (String) null);
        }
    }

    @Test
    public void theScreenOffersItsPlatformsAndAnUnboundOneOpensItsLogin() {
        // 1 | 8 is 9, two bits set, which here shows the sina toggle and hides the tencent weibo
        // one.
        Intent intent = new Intent().putExtra("extra_share_data", (Serializable) new Content())
                .putExtra("extra_show_channel", 1 | 8);
        AuthShareActivity screen = Robolectric.buildActivity(AuthShareActivity.class, intent).setup().get();

        ShareOauthToggleView sina = screen.findViewById(R.id.share_oauth_sina);
        assertEquals(View.VISIBLE, sina.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.share_oauth_tencent_weibo).getVisibility());
        assertEquals("未绑定", sina.getNameView().getText().toString());

        ((EditText) screen.findViewById(R.id.share_comment)).setText("nice");
        // The remaining count is 140 less the comment and the shared content: 140 - 4 - 7 = 129.
        assertEquals(String.valueOf(140 - "nice".length() - "Join me".length()),
                ((TextView) screen.findViewById(R.id.share_limit)).getText().toString());

        screen.findViewById(R.id.share_btn_share).performClick();
        // Sharing with no bound account only shows a toast; the screen stays open.
        assertEquals("请先绑定要分享到的帐号", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        sina.performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OauthLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("sina", login.intent.getStringExtra("type"));
        // The login is started for a result under this fixed request code.
        assertEquals(32973, login.requestCode);
    }

    @Test
    public void contentPerPlatformIsShown() {
        HashMap<Integer, ShareBaseBean> perPlatform = new HashMap<>();
        // The map is keyed by platform id; key 1 holds the content that appears in the content
        // view.
        perPlatform.put(1, new Content());
        AuthShareActivity screen = Robolectric.buildActivity(AuthShareActivity.class,
                new Intent().putExtra("extra_share_data", perPlatform)).setup().get();
        assertEquals("Join me", ((TextView) screen.findViewById(R.id.share_share_content)).getText().toString());
    }

    @Test
    public void withoutContentTheScreenCloses() {
        AuthShareActivity screen = Robolectric.buildActivity(AuthShareActivity.class, new Intent()).setup().get();
        // Runs the tasks queued on the main looper, so anything posted during setup has run before
        // the toast and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有可分享的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
