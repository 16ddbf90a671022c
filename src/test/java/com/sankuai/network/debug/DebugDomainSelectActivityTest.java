/*
 * Drives the debug domain screen end to end. It seeds the pay domain in the shared NetworkManager
 * domain config, opens the screen, and checks that the screen shows that value. It then edits the
 * mapi and config entries and closes the screen through its full lifecycle. Afterwards the config
 * domain read back from NetworkManager must be the edited one. A mapi GET sent by a fresh
 * DefaultMApiService to a different host must land on the local MapiTestServer.
 */
package com.sankuai.network.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MapiTestServer;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.KV;
import com.dianping.model.SimpleMsg;
import com.sankuai.network.NetworkManager;
import com.sankuai.network.R;
import com.sankuai.network.debug.widget.DebugDomainItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The debug domain screen shows the chosen servers and stores the edits when it closes; the mapi
 * server chosen there is where API requests go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebugDomainSelectActivityTest {

    @Test
    public void chosenMapiServerTakesAPIRequests() throws Exception {
        // Local server that serves its answer bytes for mapi requests; the finally block stops it
        // even when an assertion fails.
        MapiTestServer server = new MapiTestServer();
        try {
            KV kv = new KV();
            kv.value = "from debug server";
            // The reply is a serialized KV, so the result decoded by KV.FACTORY carries this value
            // back to the handler.
            server.answer = kv.toDPObject().serialize();
            NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getDomainConfig().setPayDomain("https://pay.test");

            ActivityController<DebugDomainSelectActivity> controller =
                    Robolectric.buildActivity(DebugDomainSelectActivity.class).setup();
            DebugDomainSelectActivity activity = controller.get();
            assertEquals("https://pay.test", ((DebugDomainItem) activity.findViewById(R.id.pay_item)).getCurrentDomain());
            ((DebugDomainItem) activity.findViewById(R.id.mapi_item)).setDomain(server.baseUrl());
            ((DebugDomainItem) activity.findViewById(R.id.config_item)).setDomain("https://config.test");
            // The edits are asserted only after destroy, so the screen must have written them to
            // the domain config by the time it is torn down.
            controller.pause().stop().destroy();
            assertEquals("https://config.test",
                    NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getDomainConfig().getConfigDomain());

            // Holds either the decoded value or the SimpleMsg error, so a failed request shows up
            // as a mismatch in the assertion below rather than as a timeout.
            final Object[] outcome = new Object[1];
            new DefaultMApiService(RuntimeEnvironment.getApplication()).exec(
                    BasicMApiRequest.mapiGet("http://mapi.service.example/poi/kv.bin", CacheType.DISABLED, KV.FACTORY),
                    new ModelRequestHandler<KV>() {
                        @Override
                        public void onRequestFinish(MApiRequest<KV> request, KV result) {
                            outcome[0] = result.value;
                        }

                        @Override
                        public void onRequestFailed(MApiRequest<KV> request, SimpleMsg error) {
                            outcome[0] = error;
                        }
                    });
            // Waits at most 3000 rounds of 10 ms, about 30 seconds, and idles the main looper each
            // round so handler callbacks posted to it get to run.
            for (int i = 0; i < 3000 && outcome[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("from debug server", outcome[0]);
            // The request named another host, so seeing its path here shows the host was swapped
            // for the chosen server while the path was kept.
            assertEquals("/poi/kv.bin", server.paths.get(0));
        } finally {
            server.stop();
        }
    }
}
