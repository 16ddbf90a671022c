/*
 * Checks the cache service by storing responses for requests and reading them back through exec.
 * Some entries are overwritten directly in the per-type stores named "c1" and "c0" with older
 * timestamps. The tests then assert how freshness depends on each request's cache type, that the
 * types keep separate stores, and what a miss or an invalidated entry returns.
 */
package com.dianping.nvnetwork.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The network service's cache: a response stored for a request is read back for it, fresh as its
 * cache type says, from the store of that type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxDPNetworkCacheServiceTest {

    /**
     * All requests share one URL, so only the cache type and the optional cache key tell entries
     * apart.
     */
    private static Request request(CacheType type, String key) {
        return new Request.Builder().url("http://api.test/poi/list?id=1").cacheType(type).cacheKey(key).build();
    }

    /**
     * One JSON content-type header lets the test check that headers survive the store-and-read
     * round trip.
     */
    private static Response answer(String body) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return new Response.Builder().statusCode(200).result(body.getBytes(StandardCharsets.UTF_8)).headers(headers).build();
    }

    @Test
    public void storedAnswerIsHitUntilItsTypeExpires() {
        RxDPNetworkCacheService cache = new RxDPNetworkCacheService(RuntimeEnvironment.getApplication());
        Request normal = request(CacheType.NORMAL, null);
        // A 200 answer is accepted for storing, and cacheResponse reports that with true.
        assertTrue(cache.cacheResponse(normal, answer("[1,2]")));

        Response hit = cache.exec(normal).toBlocking().first();
        assertArrayEquals("[1,2]".getBytes(StandardCharsets.UTF_8), hit.result());
        // The header was stored as "Content-Type" and is found under the lower-case name.
        assertEquals("application/json", hit.headers().get("content-type"));
        assertTrue(hit.isFresh());

        // The same answer stored six minutes ago: stale for NORMAL, still fresh for HOURLY.
        CacheOperateImpl.getInstance(RuntimeEnvironment.getApplication(), "c1").saveCache(
                new Cache(normal.url(), hit.result(), System.currentTimeMillis() - 6 * 60 * 1000, null));
        // The same bytes come back, but only the age written into the store decides that they are
        // no longer fresh.
        Response stale = cache.exec(normal).toBlocking().first();
        assertArrayEquals(hit.result(), stale.result());
        assertFalse(stale.isFresh());
        assertTrue(cache.exec(request(CacheType.HOURLY, null)).toBlocking().first().isFresh());
    }

    @Test
    public void typesKeepTheirOwnStoresAndMissesAnswerAnError() {
        RxDPNetworkCacheService cache = new RxDPNetworkCacheService(RuntimeEnvironment.getApplication());
        // Same key for two cache types, so the assertions below show whether the types share a
        // store.
        Request critical = request(CacheType.CRITICAL, "poi-1");
        Request service = request(CacheType.SERVICE, "poi-1");
        assertTrue(cache.cacheResponse(critical, answer("c")));
        assertTrue(cache.cacheResponse(service, answer("s")));
        // A 500 response is refused: cacheResponse returns false and leaves the stored "c" in
        // place.
        assertFalse(cache.cacheResponse(critical, new Response.Builder().statusCode(500).build()));

        // Overwrites the "poi-1" entry in store "c0" with a timestamp three days old.
        CacheOperateImpl.getInstance(RuntimeEnvironment.getApplication(), "c0").saveCache(
                new Cache("poi-1", "c".getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() - 3 * 86400000L, null));
        Response c = cache.exec(critical).toBlocking().first();
        assertEquals("c", new String(c.result(), StandardCharsets.UTF_8));
        // CRITICAL reads the three-day-old entry from "c0" and still calls it fresh.
        assertTrue(c.isFresh());
        Response s = cache.exec(service).toBlocking().first();
        assertEquals("s", new String(s.result(), StandardCharsets.UTF_8));
        // The SERVICE entry was stored moments ago, yet it reads as not fresh. Its "s" body also
        // shows that overwriting "c0" did not touch it.
        assertFalse(s.isFresh());

        // Nothing was stored for key "poi-1" under NORMAL. A miss still emits a Response, with a
        // null result and the error text "error.".
        Response miss = cache.exec(request(CacheType.NORMAL, "poi-1")).toBlocking().first();
        assertNull(miss.result());
        assertEquals("error.", miss.error());

        // Invalidating the CRITICAL request removes only its entry; the SERVICE entry under the
        // same key remains.
        cache.invalidate(critical);
        assertNull(cache.exec(critical).toBlocking().first().result());
        assertEquals("s", new String(cache.exec(service).toBlocking().first().result(), StandardCharsets.UTF_8));
    }
}
