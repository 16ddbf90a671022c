/*
 * Drives a PicassoRequestHandler subclass by hand. The request built through PicassoGetRequestBin
 * is never sent. Instead the tests call onRequestFinish or onRequestFailed directly with a
 * BasicMApiResponse and read which overridden callback fired from a shared two-slot array. The
 * system property set before each test is the value the request key for "picasso.home" is expected
 * to equal. The script cache is initialized first because decoding looks scripts up through it.
 */
package com.dianping.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.Picasso;
import com.dianping.model.PicassoJS;
import com.dianping.model.SimpleMsg;
import com.dianping.picassocache.PicassoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A Picasso module asked for by its babel key: the request goes to the key's address, and the answer
 * is decoded with its scripts resolved through the script cache, or reported as an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PicassoRequestHandlerTest {

    /**
     * Slot 0 receives the decoded module from onPicassoResult and slot 1 the message from
     * onPicassoError; a slot still null means that callback never ran in this test, since JUnit
     * makes a fresh instance per test method.
     */
    private final Object[] outcome = new Object[2];
    private final PicassoRequestHandler handler = new PicassoRequestHandler() {
        @Override
        public void onPicassoResult(MApiRequest<Picasso> request, Picasso picasso) {
            outcome[0] = picasso;
        }

        @Override
        public void onPicassoError(MApiRequest<Picasso> request, SimpleMsg simpleMsg) {
            outcome[1] = simpleMsg;
        }
    };

    @Before
    public void setUp() {
        // Done before any request is built so the cache is ready when a decoded module's scripts
        // are resolved.
        PicassoCache.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // tearDown clears this property again so no other test sees a leftover address for the
        // key.
        System.setProperty("babel.url.picasso.home", "http://localhost:1/picasso/home.bin");
    }

    @After
    public void tearDown() {
        System.clearProperty("babel.url.picasso.home");
    }

    private MApiRequest request() {
        PicassoGetRequestBin bin = new PicassoGetRequestBin();
        // Only the babel key and the name "home" are given; the other three parameters stay null.
        bin.setRequestParams("picasso.home", null, "home", null, null);
        return bin.getRequest();
    }

    @Test
    public void moduleIsDecodedWithItsScriptsResolvedThroughTheCache() {
        MApiRequest request = request();
        assertEquals("http://localhost:1/picasso/home.bin", request.getKey());

        PicassoJS js = new PicassoJS();
        js.name = "home";
        js.hashCode = "h1";
        js.content = "var a = 1;";
        Picasso module = new Picasso();
        module.group = "";
        module.data = "{\"title\":\"a\"}";
        module.scripts = new PicassoJS[]{js};
        // The module is turned into a DPObject and handed back as a 200 answer, as if the server
        // had returned it.
        handler.onRequestFinish(request, new BasicMApiResponse(200, module.toDPObject(), null, null, null));

        Picasso picasso = (Picasso) outcome[0];
        assertEquals("{\"title\":\"a\"}", picasso.data);
        assertEquals("var a = 1;", picasso.scripts[0].content);
        assertNull(outcome[1]);

        // the next answer names the script by its hash alone: the cached text fills it in
        js.content = "";
        // The same name and hash "h1" are sent again, and the expected text is the one the first
        // answer carried, so this step relies on the first answer having been handled earlier in
        // the same test.
        handler.onRequestFinish(request, new BasicMApiResponse(200, module.toDPObject(), null, null, null));
        assertEquals("var a = 1;", ((Picasso) outcome[0]).scripts[0].content);
    }

    @Test
    public void anAnswerThatIsNoModuleOrAFailureIsAnError() {
        // A result that is a plain String rather than a DPObject cannot be decoded, so the handler
        // reports an error with the answer's status 200 and a fixed message.
        handler.onRequestFinish(request(), new BasicMApiResponse(200, "text", null, null, null));
        SimpleMsg msg = (SimpleMsg) outcome[1];
        assertEquals(200, msg.statusCode);
        assertEquals("decode to model require response result is DPObject.", msg.content);

        SimpleMsg server = BasicMApiResponse.message(500, "busy");
        // For a failed request the test expects the server's own message object to be passed on to
        // onPicassoError.
        handler.onRequestFailed(request(), new BasicMApiResponse(500, null, null, null, server));
        assertEquals(server, outcome[1]);
        // Neither call in this test produced a module, so slot 0 stays null.
        assertNull(outcome[0]);
    }
}
