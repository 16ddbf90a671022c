/*
 * Checks that push-service status broadcasts reach DPPushMessageReceiver, which keeps a text form
 * of the status in its static pushStatus field. The first test sends statuses through PushProtocol
 * and lets the main looper deliver them: status 2 reads "connected" and status 3 reads
 * "disconnected". The second test calls onReceive directly with hand-made intents. Because
 * pushStatus is static, each assertion reads whatever the latest delivery left there.
 */
package com.sankuai.meituan.pai.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The push service's connection state reaches the app's receiver (declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DPPushMessageReceiverTest {

    @Test
    public void theServiceStatusIsKeptByTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        PushProtocol.sendStatus(app, 2);
        // The broadcast is delivered only when the main looper runs, so each assertion must follow
        // idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", DPPushMessageReceiver.pushStatus);

        PushProtocol.sendStatus(app, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnected", DPPushMessageReceiver.pushStatus);
    }

    @Test
    public void anUnknownOrMissingStatusIsUnknown() {
        DPPushMessageReceiver receiver = new DPPushMessageReceiver();
        // Calling onReceive directly skips broadcast delivery altogether, so no looper draining is
        // needed in this test.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Push.ACTION_STATUS).putExtra("status", 9));
        assertEquals("unknown status", DPPushMessageReceiver.pushStatus);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Push.ACTION_STATUS).putExtra("status", 4));
        // This call overwrites whatever status 4 left in the field; the check below proves only
        // that an intent with no status extra also reads "unknown status".
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Push.ACTION_STATUS));
        assertEquals("unknown status", DPPushMessageReceiver.pushStatus);
    }
}
