/*
 * Checks the pass-through push message path. A broadcast carrying a JSON message is sent to the
 * app's own package, and the test expects PaiApplication.topAdView to be attached to the resumed
 * activity's content frame, showing the message's title and content. A click on that view opens
 * PaiKNBActivity, and the view detaches itself once the looper clock passes its delay. The second
 * test feeds the receiver a message without content and expects nothing to be attached.
 */
package com.sankuai.meituan.pai.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.base.push.pushservice.Push;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** A pushed message in the started program (see PaiApplicationTest): shown over the screen on top. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PassThrougnMessageReceiverTest {

    @Test
    public void aPushedMessageShowsOverTheScreenAndOpensItsLink() {
        // The activity is created and resumed before the message arrives, because the banner is
        // added to this activity's content frame.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // setPackage limits the broadcast to this app, so it is the manifest-declared receiver
        // that handles it; the extra is JSON with title, content and url fields.
        Intent message = new Intent(Push.ACTION_PASS_THROUGH_MESSAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("message", "{\"title\":\"New task\",\"content\":\"A shop near you\","
                        + "\"url\":\"https://h5.pai.example/task\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // Delivers the broadcast and runs whatever the receiver posts, so the banner is attached
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame requires the parent to be exactly this activity's content frame, not merely
        // an equal view.
        assertSame(activity.findViewById(android.R.id.content), PaiApplication.topAdView.getParent());
        assertEquals("New task", ((TextView) PaiApplication.topAdView.findViewById(R.id.tv_ad_info_type)).getText().toString());
        assertEquals("A shop near you", ((TextView) PaiApplication.topAdView.findViewById(R.id.tv_ad_info_content)).getText().toString());

        PaiApplication.topAdView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), opened.getComponent().getClassName());

        // It closes by itself after four and a half seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        // Advancing the looper clock by 4600 ms goes 100 ms past that delay, so the posted removal
        // has run before this check.
        assertNull(PaiApplication.topAdView.getParent());
    }

    @Test
    public void aMessageWithoutItsFieldsIsDropped() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new PassThrougnMessageReceiver().onReceive(activity, new Intent(Push.ACTION_PASS_THROUGH_MESSAGE)
                .putExtra("message", "{\"title\":\"no content\"}"));
        // topAdView is static and shared across tests; a message missing its content leaves it
        // without a parent.
        assertNull(PaiApplication.topAdView.getParent());
    }
}
