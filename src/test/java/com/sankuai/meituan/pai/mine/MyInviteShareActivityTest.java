/*
 * Tests the invite records screen against a local ApiServer. The first test waits for two invites
 * and checks the name and income text of rows built straight from the list's adapter. The second
 * stops the server before the activity starts and, after a fixed wait, expects the adapter to stay
 * empty.
 */
package com.sankuai.meituan.pai.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The invite records screen, loading the app's invite list from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.invite.share")
public class MyInviteShareActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Unlike the map tests, this await only runs tasks that are already due, with idle(), and
     * never moves the clock. There are up to 3000 rounds with a 10 ms sleep between them.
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRecordsListEachInviteeWithTheBonus() throws Exception {
        Activity activity = Robolectric.buildActivity(MyInviteShareActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.myinvite_share_listview);
        await(() -> list.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row, so the check does not depend on the
        // list's layout.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Zhao", text(first, R.id.invite_record_name));
        // The bonus comes in fen: 5 shows as 0.1 yuan, one decimal.
        assertEquals("到手奖金 0.1", text(first, R.id.invite_record_income));
        assertEquals("Qian", text(list.getAdapter().getView(1, null, list), R.id.invite_record_name));
    }

    @Test
    public void aListThatFailsToLoadStaysEmpty() throws Exception {
        // The request goes to a stopped server and so must fail.
        server.stop();
        Activity activity = Robolectric.buildActivity(MyInviteShareActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.myinvite_share_listview);
        // A failure leaves nothing to wait for, so the test runs a fixed 50 rounds of about 10 ms
        // each before looking.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, list.getAdapter().getCount());
    }
}
