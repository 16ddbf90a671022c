package com.sankuai.meituan.pai.mine.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.util.TimeFormatter;
import com.sankuai.meituan.pai.network.api.JsonServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A message's page, loaded by its id from a loopback server of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.message.detail")
public class MessageDetailActivityTest {
    private JsonServer server;

    @Before
    public void setUp() throws Exception {
        server = JsonServer.start("/message/detail",
                "{\"data\": {\"title\": \"Paid\", \"content\": \"Your pay arrived.\", \"createTime\": 1500}}");
    }

    @After
    public void tearDown() {
        server.close();
    }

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

    private static Activity open(long id) {
        return Robolectric.buildActivity(MessageDetailActivity.class,
                MessageDetailActivity.newIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
    }

    @Test
    public void theMessageShowsItsTitleTimeAndText() throws Exception {
        Activity activity = open(7);
        final TextView title = (TextView) activity.findViewById(R.id.msg_title);
        await(() -> "Paid".equals(title.getText().toString()));
        assertEquals("msgId=7", server.lastQuery);
        assertEquals("消息详情", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The time comes in seconds.
        assertEquals(TimeFormatter.format(1500000L), ((TextView) activity.findViewById(R.id.msg_time)).getText().toString());
        assertEquals("Your pay arrived.", ((TextView) activity.findViewById(R.id.msg_content)).getText().toString());
    }

    @Test
    public void aFailedLoadSaysSo() throws Exception {
        server.stop();
        open(7);
        await(() -> "获取消息详情失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
