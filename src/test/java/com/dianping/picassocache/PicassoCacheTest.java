/*
 * Exercises the PicassoCache singleton together with PicassoCacheUtils. Resolving script content
 * makes it readable again from the cache, and buildCacheKey returns a map whose "picasso" entry
 * lists each name with its hashes. A group with four versions gives only the newest three.
 * INSTANCE is initialized with the application before each test.
 */
package com.dianping.picassocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoCacheTest {

    @Before
    public void setUp() {
        PicassoCache.INSTANCE.initialize(RuntimeEnvironment.getApplication());
    }

    private static PicassoJSContent script(String file, String hash, String text) {
        PicassoJSContent c = new PicassoJSContent();
        c.setName(file);
        c.setHashcode(hash);
        c.setContent(text);
        return c;
    }

    @Test
    public void resolvedScriptIsCachedAndKeyedByItsHash() {
        PicassoCacheParameters params = new PicassoCacheParameters();
        params.setJsName("home");
        // The final true, together with the content given, makes the result map the name to its
        // text.
        HashMap<String, String> first = PicassoCache.INSTANCE.resolveContents(params,
                new PicassoJSContent[]{script("home", "h1", "var a = 1;")}, true);
        assertEquals("var a = 1;", first.get("home"));

        // The key for a single jsName is name:hash, using the hash just resolved.
        assertEquals("home:h1", PicassoCache.INSTANCE.buildCacheKey(params).get("picasso"));
        // With null contents, the name is resolved from the cache filled by the previous call.
        HashMap<String, String> cached = PicassoCache.INSTANCE.resolveContents(params, null, true);
        assertEquals("var a = 1;", cached.get("home"));
    }

    @Test
    public void groupKeepsTheThreeNewestVersionsAndUnknownNamesGiveZero() {
        // Adds four versions h1 to h4 of the group "list", with numbers 1 to 4 and contents v1 to
        // v4.
        for (int i = 1; i <= 4; i++) {
            PicassoCacheUtils.INSTANCE.addFile("list", new PicassoCacheUtils.JSFileBean(
                    "list", "h" + i, i, "v" + i, null));
        }
        PicassoCacheParameters params = new PicassoCacheParameters();
        params.setNames(new String[]{"list", "none"});
        // Names are joined by "|" and hashes by ","; h1 has been dropped, and the unknown name
        // "none" gives 0.
        assertEquals("list:h2,h3,h4|none:0", PicassoCache.INSTANCE.buildCacheKey(params).get("picasso"));
        // A null hash with true gives the newest version's content, v4.
        assertEquals("v4", PicassoCacheUtils.INSTANCE.findJSContent("list", null, true));
        // h1 was dropped, so asking for it by hash gives null.
        assertNull(PicassoCacheUtils.INSTANCE.findJSContent("list", "h1", false));
        // With neither names nor jsName set, the map has no "picasso" entry at all.
        assertFalse(PicassoCache.INSTANCE.buildCacheKey(new PicassoCacheParameters()).containsKey("picasso"));
    }

    @Test
    public void anEmptyNameListGivesAnEmptyKey() {
        PicassoCacheParameters params = new PicassoCacheParameters();
        params.setNames(new String[0]);
        // An empty name array gives an empty string, unlike the absent entry above.
        assertEquals("", PicassoCache.INSTANCE.buildCacheKey(params).get("picasso"));
    }
}
