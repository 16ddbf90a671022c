/*
 * Runs SignatureGenerator.generateSignature over hand-built requests with one Date header and
 * compares the Base64 text it returns with fixed expected values. Any change to what goes into the
 * signed text, or to its order, changes these results. A failed signing is expected to come back
 * as empty text, not as an exception.
 */
package com.meituan.shadowsong.mss;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * The object store's request signature, checked against the published examples of the signing
 * scheme that its sub-resource list belongs to (key and dates are those examples').
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignatureGeneratorTest {

    private static final String KEY = "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY";

    /**
     * Builds a request whose body may be null, as in the GET cases.
     */
    private static Request request(String method, String url, RequestBody body) {
        return new Request.Builder().url(url).method(method).body(body).build();
    }

    /**
     * The Date header is the only header handed to the generator, so the date text must match the
     * expected values exactly.
     */
    private static List<Header> date(String date) {
        return Collections.singletonList(new Header("Date", date));
    }

    @Test
    public void signsMethodTypeDateAndPath() {
        assertEquals("bWq2s1WEIj+Ydj0vQ697zp+IXMU=", SignatureGenerator.generateSignature(
                request("GET", "http://localhost/johnsmith/photos/puppy.jpg", null), KEY,
                date("Tue, 27 Mar 2007 19:36:42 +0000")));
        // Writes nothing: the PUT case uses this body only for its content type.
        RequestBody jpeg = new RequestBody() {
            @Override
            public String contentType() {
                return "image/jpeg";
            }

            @Override
            public void writeTo(OutputStream out) {
            }
        };
        assertEquals("MyyxeRY7whkBe+bq8fHCL/2kKUg=", SignatureGenerator.generateSignature(
                request("PUT", "http://localhost/johnsmith/photos/puppy.jpg", jpeg), KEY,
                date("Tue, 27 Mar 2007 21:15:45 +0000")));
    }

    @Test
    public void signsSubResourcesOnlyOfTheQuery() {
        // Going by the test's name, acl is kept from the query as a sub-resource and page=2 is
        // left out; the expected value depends on that choice.
        assertEquals("c2WLPFtWHVgbEmeEG93a4cG37dM=", SignatureGenerator.generateSignature(
                request("GET", "http://localhost/johnsmith/?acl&page=2", null), KEY,
                date("Tue, 27 Mar 2007 19:44:46 +0000")));
    }

    @Test
    public void failedSigningGivesEmptyText() {
        // A null key makes signing fail, and the generator reports that as an empty string instead
        // of throwing.
        assertEquals("", SignatureGenerator.generateSignature(
                request("GET", "http://localhost/johnsmith/photos/puppy.jpg", null), null,
                date("Tue, 27 Mar 2007 19:36:42 +0000")));
    }
}
