/*
 * Tests BaseListFragment inside a bare FragmentActivity. The list's container stays hidden until
 * an adapter is set, and an empty adapter shows either the empty text or the retry view. An
 * IOException is reported with the network-failure string, while any other error shows its own
 * message as a toast.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/** The list fragment: progress until its adapter comes, the empty text or the retry view, and its errors. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class BaseListFragmentTest {

    /**
     * Adds the fragment into the content view with commitNow, so its views exist when the helper
     * returns.
     */
    private static BaseListFragment show(FragmentActivity activity) {
        BaseListFragment fragment = new BaseListFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theProgressGivesWayToTheListWhenItsAdapterComes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseListFragment fragment = show(activity);
        View list = fragment.getListView();
        // The list's parent is the container that is shown or hidden, and it stays GONE until an
        // adapter arrives.
        View listContainer = (View) list.getParent();
        assertEquals(View.GONE, listContainer.getVisibility());

        fragment.setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));

        // Setting the adapter shows the container and fills the list with both items.
        assertEquals(View.VISIBLE, listContainer.getVisibility());
        assertEquals(2, fragment.getListView().getCount());
    }

    @Test
    public void anEmptyListShowsTheEmptyTextOrTheRetryView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseListFragment fragment = show(activity);
        fragment.setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.<String>emptyList()));

        // An adapter with no items shows the empty view with its default text, and the retry view
        // stays hidden.
        assertEquals(View.VISIBLE, fragment.getListView().getEmptyView().getVisibility());
        assertEquals(activity.getString(R.string.list_empty), ((TextView) fragment.getEmptyTextView()).getText().toString());
        assertEquals(View.GONE, fragment.getRetryView().getVisibility());

        // Showing retry hides the empty text, so only one of the two is visible at a time.
        fragment.setRetryShown(true);
        assertEquals(View.VISIBLE, fragment.getRetryView().getVisibility());
        assertEquals(View.GONE, fragment.getEmptyTextView().getVisibility());
    }

    @Test
    public void aNetworkFailureIsToldAsSuchAndOtherErrorsByTheirMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseListFragment fragment = show(activity);

        // A network failure shows the string resource, not the exception's own text.
        fragment.showError(new IOException("connect timed out"));
        assertEquals(activity.getString(R.string.load_failed_network), ShadowToast.getTextOfLatestToast());

        // Any other exception shows its message unchanged.
        fragment.showError(new IllegalStateException("任务已下线"));
        assertEquals("任务已下线", ShadowToast.getTextOfLatestToast());
    }
}
