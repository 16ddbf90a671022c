/*
 * Checks that DataRequest pages through a PageRequest one fixed window at a time and stops once
 * the reported total is reached. On failure it must wrap the page's exception in
 * DataRequestException without moving its offset. Numbers is the fake source: the request sets its
 * start and limit before each execute, and the total it reports back is what hasMore is judged by.
 */
package com.sankuai.meituan.pai.model.datarequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sankuai.meituan.pai.model.datarequest.exception.DataRequestException;
import com.sankuai.model.pager.PageRequest;
import com.sankuai.model.pager.Paging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataRequestTest {

    /**
     * A list of 45 numbers served a window at a time; the window asked for is the answer. A failure
     * set by the test is thrown at the next page. The paged list's test pages through it too.
     */
    public static class Numbers implements PageRequest<List<Integer>> {
        /**
         * start is an element offset, not a page number, despite setStart's parameter name; the
         * request's offsets 0, 20 and 40 arrive here as they are.
         */
        int start;
        int limit;
        int total;
        public Exception failure;

        @Override public void setPaging(Paging paging) { }
        @Override public void setStart(int page) { start = page; }
        @Override public void setLimit(int size) { limit = size; }
        @Override public int getTotal() { return total; }
        @Override public void setTotal(int total) { this.total = total; }

        @Override
        public List<Integer> execute(DataSource source) throws IOException {
            // A set failure is rethrown before any data is built, so a failing call returns
            // nothing.
            if (failure instanceof IOException) {
                throw (IOException) failure;
            } else if (failure != null) {
                throw (RuntimeException) failure;
            }
            List<Integer> page = new ArrayList<>();
            // The window is cut at 45: with start 40 and limit 20, min(60, 45) gives elements 40
            // to 44, five in all.
            for (int i = start; i < Math.min(start + limit, 45); i++) {
                page.add(i);
            }
            // The total is set only once a page succeeds, so before the first execute it is 0 and
            // hasMore is false.
            setTotal(45);
            return page;
        }
    }

    @Test
    public void pagesThroughTheTotalAndStops() throws Exception {
        Numbers numbers = new Numbers();
        DataRequest<List<Integer>> request = new DataRequest<>(numbers, DataSource.NET, 20);
        assertFalse(request.hasMore());

        assertEquals(Integer.valueOf(0), request.execute().get(0));
        assertTrue(request.hasMore());
        assertEquals(Integer.valueOf(20), request.execute().get(0));
        assertTrue(request.hasMore());
        List<Integer> last = request.execute();
        assertEquals(5, last.size());
        assertEquals(Integer.valueOf(40), last.get(0));
        assertFalse(request.hasMore());
    }

    @Test
    public void aFailedPageKeepsTheOffsetAndIsReportedAsTheRequestsError() throws Exception {
        Numbers numbers = new Numbers();
        DataRequest<List<Integer>> request = new DataRequest<>(numbers, DataSource.NET, 20);
        request.execute();
        numbers.failure = new IOException("timeout");
        try {
            request.execute();
            fail();
        } catch (DataRequestException e) {
            // The original IOException must be the cause, and the offset stays at 20, so a retry
            // after failure is cleared fetches the same window again.
            assertSame(numbers.failure, e.getCause());
        }
        assertEquals(20, request.getOffset());
        numbers.failure = null;
        assertEquals(Integer.valueOf(20), request.execute().get(0));
    }
}
