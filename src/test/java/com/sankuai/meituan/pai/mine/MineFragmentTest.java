package com.sankuai.meituan.pai.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's mine tab in the started program: the submitted and the waiting lists. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.tab.start")
public class MineFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void theMineTabShowsTheSubmittedListThenTheWaitingOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.mine_tab).isSelected());
        assertTrue(main.findViewById(R.id.submited_tv).isShown());
        assertTrue(main.findViewById(R.id.submited_tv).isSelected());

        main.findViewById(R.id.wait_submit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.wait_submit_tv).isSelected());
        assertFalse(main.findViewById(R.id.submited_tv).isSelected());
    }
}
