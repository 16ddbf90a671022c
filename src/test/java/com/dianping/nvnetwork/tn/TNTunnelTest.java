/*
 * Drives a TNTunnel against TNTestServer. Each test opens the tunnel with a single fixed address
 * and a listener that queues every TNResponse. Requests are sent with sendPackage, and the test
 * then polls both the server's recorded headers and the answer queue with timeouts. The tests
 * cover a whole answer, a split answer on the same connection, a refused non-HTTP request, and
 * sending with no server listening.
 */
package com.dianping.nvnetwork.tn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TN tunnel over the tunnel kit, the binary and the TLS tunnels, against a TN server on the
 * loopback: a request goes out as a frame on a TCP connection and its answer comes back to the
 * listener, whole or in parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TNTunnelTest {

    private TNTestServer server;
    private TNTunnel<TNBaseConnection> tunnel;
    /**
     * Filled from the tunnel's receive callback and polled by the test thread.
     */
    private final BlockingQueue<TNResponse> answers = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        if (tunnel != null) {
            // Closing the kit before the server shuts the tunnel's connection from the client
            // side.
            tunnel.getKit().close();
        }
        if (server != null) {
            server.close();
        }
    }

    private void openTunnel(final SocketAddress address) {
        TNTunnelConfig config = new TNTunnelConfig();
        // A compressType of -1 is set on the tunnel config.
        config.compressType = -1;
        TunnelConfig kitConfig = new TunnelConfig();
        // A connect timeout of 2000 ms bounds the attempt against a port with no listener.
        kitConfig.connectTimeout = 2000;
        AddressDelegate addresses = new AddressDelegate() {
            @Override
            public List<SocketAddress> getAddresses() {
                // The only address the tunnel can try, so it connects to the given server or to
                // nothing.
                return Collections.singletonList(address);
            }
        };
        tunnel = new TNTunnel<>(RuntimeEnvironment.getApplication(), config, kitConfig, addresses);
        tunnel.setListener(new NvTunnelCoreBaseAdapter.Listener<TNBaseConnection, TNResponse>() {
            @Override
            public void onReceive(TNBaseConnection connection, TNResponse data) {
                answers.add(data);
            }

            @Override
            public void onError(Throwable cause) {
            }
        });
    }

    private static TNRequest request(String id, String url) throws Exception {
        TNRequest request = new TNRequest();
        request.type = TNFrame.TYPE_DATA;
        request.flag = TNFrame.FLAG_HEADER_BODY_SPLIT;
        request.id = id;
        request.method = "GET";
        request.url = url;
        request.headers = new JSONObject().put("a", "b");
        // An empty, non-null body goes with the header a=b.
        request.body = new byte[0];
        return request;
    }

    @Test
    public void requestGoesOutAsAFrameAndItsAnswerComesBack() throws Exception {
        server = new TNTestServer();
        openTunnel(server.address());

        tunnel.sendPackage(request("7", "http://api.test/task/list"));

        // Polls with a 5-second limit, since the server records requests on its own thread.
        JSONObject sent = server.requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals("GET", sent.getString("m"));
        assertEquals("b", sent.getJSONObject("h").getString("a"));
        TNResponse answer = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull(answer);
        // The answer carries the id "7" that the request was sent with.
        assertEquals("7", answer.id);
        assertEquals(200, answer.statusCode);
        assertEquals("v", answer.headers.getString("k"));
        assertEquals("echo http://api.test/task/list", new String(answer.body, StandardCharsets.UTF_8));

        // a second request takes the open connection
        tunnel.sendPackage(request("8", "http://api.test/task/split"));
        // The server sent three frames, but the listener gets one response with the full body
        // joined.
        TNResponse joined = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull(joined);
        assertEquals("8", joined.id);
        assertEquals("echo http://api.test/task/split", new String(joined.body, StandardCharsets.UTF_8));
    }

    @Test
    public void requestsThatCannotGoAreRefused() throws Exception {
        server = new TNTestServer();
        openTunnel(server.address());
        try {
            tunnel.sendPackage(request("9", "ftp://api.test/file"));
            fail("a request of another protocol went out");
        } catch (SendException expected) {
            // The refusal's cause names the app protocol, and the request is never written out.
            assertTrue(expected.getCause().getMessage().contains("app protocol"));
        }
        // 300 ms with nothing recorded shows that the refused request did not reach the server.
        assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS));

        // no server listening: no connection, the sender is told
        int port = server.port();
        // The port is kept, then the server and the old tunnel are closed, so the new tunnel
        // points at a port with no listener.
        server.close();
        tunnel.getKit().close();
        openTunnel(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        try {
            tunnel.sendPackage(request("10", "http://api.test/task/list"));
            fail("sent without a server");
        } catch (SendException expected) {
            // With no connection to the one address, sendPackage throws "no connection".
            assertEquals("no connection", expected.getMessage());
        }
    }
}
