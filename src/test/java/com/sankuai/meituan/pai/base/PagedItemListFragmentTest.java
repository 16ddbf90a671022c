/*
 * Drives PagedItemListFragment through a small subclass whose data request reads pages of integers
 * from DataRequestTest.Numbers and turns them into "poi n" rows. Loads finish off the main thread,
 * so each step is followed by await, which sleeps and idles the main looper until the row count
 * and the loading flag reach the expected state. The first test pages through 45 rows by faking a
 * scroll to the end of the list, then pulls to refresh. The second test sets failures on the
 * source to bring up the retry view, the no-more footer, an error toast and the locked-account
 * dialog.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataRequestTest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.model.userlocked.UserLockedErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The paged list: pages load as the list reaches its end, a pull loads it again, and its failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagedItemListFragmentTest {

    /** Rows "poi 0" to "poi 44", a window of the data request test's numbers at a time. */
    public static class NamesFragment extends PagedItemListFragment<List<Integer>, String> {
        /**
         * Each fragment keeps its own source, so a test can set the source's failure field between
         * loads, and every request built below reads from it.
         */
        final DataRequestTest.Numbers names = new DataRequestTest.Numbers();

        @Override
        protected ItemAdapter<String> createAdapter() {
            // A bare TextView per row is enough, since the tests read rows through getItem and
            // getCount, not through the views.
            return new ItemAdapter<String>(getActivity()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = new TextView(parent.getContext());
                    view.setText(getItem(position));
                    return view;
                }
            };
        }

        @Override
        protected DataRequest<List<Integer>> createDataRequest(boolean refresh) {
            // The refresh flag is ignored: the first page, each next page and each pull all ask
            // the network source for 20 rows at a time, which gives the 20, 40, 45 counts the
            // tests wait for.
            return new DataRequest<>(names, DataSource.NET, 20);
        }

        @Override
        protected List<String> convertItems(List<Integer> data) {
            if (data == null) {
                return null; // a failed page
            }
            List<String> rows = new ArrayList<>();
            for (Integer i : data) {
                rows.add("poi " + i);
            }
            return rows;
        }
    }

    /**
     * commitNow attaches the fragment and creates its views before show returns, so getListView
     * works right away.
     */
    private static NamesFragment show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NamesFragment fragment = new NamesFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Polls up to 500 times at 10 ms apart, about five seconds, idling the main looper each round
     * so that results posted from the loading thread get delivered; the final assert fails the
     * test if the condition never held.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static int rows(NamesFragment fragment) {
        // Before the first page arrives there is no adapter, which counts as zero rows.
        return fragment.getListAdapter() == null ? 0 : fragment.getListAdapter().getCount();
    }

    private static void scrollToEnd(NamesFragment fragment) {
        ListView list = fragment.getListView();
        // The first visible item is 1 and all rows are visible out of rows plus one items (the one
        // is for a footer), so with 20 rows 1 + 20 reaches the total of 21, the end of the list,
        // and that triggers the next page.
        fragment.onScroll(list, 1, rows(fragment), rows(fragment) + 1);
    }

    @Test
    public void pagesLoadAtTheEndOfTheListUntilTheLastAndAPullStartsAgain() throws Exception {
        final NamesFragment fragment = show();
        fragment.refresh();
        await(() -> rows(fragment) == 20 && !fragment.loading);
        // the library's own footer, and the "more" footer while there is more
        int footers = fragment.getListView().getFooterViewsCount();

        scrollToEnd(fragment);
        await(() -> rows(fragment) == 40 && !fragment.loading);
        scrollToEnd(fragment);
        // The third page holds only 5 rows, giving 40 + 5 = 45, and the fragment takes a short
        // page as the last one.
        await(() -> rows(fragment) == 45 && !fragment.loading);
        assertEquals("poi 44", fragment.getListAdapter().getItem(44));
        // Once the last page is in, one footer is gone.
        assertEquals(footers - 1, fragment.getListView().getFooterViewsCount());

        // onRefresh with a null view acts as the pull, and the 45 rows are replaced by a fresh
        // first page of 20, not added to.
        fragment.onRefresh(null);
        await(() -> rows(fragment) == 20 && !fragment.loading);
        assertEquals("poi 0", fragment.getListAdapter().getItem(0));
    }

    @Test
    public void failuresShowTheRetryViewTheNoMoreFooterTheErrorOrTheLockedAccount() throws Exception {
        final NamesFragment fragment = show();
        fragment.names.failure = new IllegalStateException("bad answer");
        fragment.refresh();
        await(() -> !fragment.loading);
        // When the very first load fails, with no rows yet, the retry view is shown.
        assertEquals(View.VISIBLE, fragment.getRetryView().getVisibility());

        fragment.names.failure = null;
        // A click on the retry view loads the first page again, this time without the failure.
        fragment.getRetryView().performClick();
        await(() -> rows(fragment) == 20 && !fragment.loading);

        fragment.names.failure = new IllegalStateException("bad answer");
        scrollToEnd(fragment);
        await(() -> !fragment.loading);
        // A failed next page keeps the 20 rows already shown, and the footer changes to the
        // list_no_more text.
        assertEquals(20, rows(fragment));
        assertEquals(fragment.getString(R.string.list_no_more), fragment.loadMoreView.getText().toString());

        fragment.names.failure = new IOException("connect timed out");
        fragment.refresh();
        // An IOException during a refresh is shown as a toast of its message, so the wait is on
        // the toast text itself.
        await(() -> "connect timed out".equals(ShadowToast.getTextOfLatestToast()));

        fragment.names.failure = new UserLockedErrorException("账号已冻结");
        fragment.refresh();
        // A UserLockedErrorException is shown in an AlertDialog that carries the exception's
        // message.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("账号已冻结", shadowOf(dialog).getMessage().toString());
    }
}
