/*
 * One Robolectric test checks the cache key that PicassoCache builds for a file not yet cached. It
 * first initialises DPCache and gives the cache its context. Then a parameter set named abc.js
 * must yield "abc.js:hashcodebc" under the "picasso" key.
 */
package picassocache.dianping.com.picassocache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dianping.cache.DPCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoCacheTest {

    @Test
    public void aFileNotYetCachedIsKeyedByItsBundledHashcode() {
        Application app = RuntimeEnvironment.getApplication();
        DPCache.init(app);
        PicassoCache.INSTANCE.setContext(app);
        PicassoCacheParamters params = new PicassoCacheParamters();
        params.setName("abc.js");
        assertEquals("abc.js:hashcodebc", PicassoCache.INSTANCE.buildCacheKey(params).get("picasso"));
    }
}
