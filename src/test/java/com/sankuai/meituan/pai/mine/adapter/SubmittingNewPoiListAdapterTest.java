/*
 * Checks that SubmittingNewPoiListAdapter.removeItem finds the row to drop by its rawPoiId rather
 * than by object identity, since the object it is given is a fresh one that shares only the id.
 * The adapter works on the list it was constructed with, so the removal is visible in the caller's
 * rows.
 */
package com.sankuai.meituan.pai.mine.adapter;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The list of new places waiting to be submitted: its rows, keyed by their raw place id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubmittingNewPoiListAdapterTest {

    /**
     * Only rawPoiId is set, because it is the one field this removal relies on.
     */
    private static NonSubmitPoiDetail poi(int rawPoiId) {
        NonSubmitPoiDetail poi = new NonSubmitPoiDetail();
        poi.rawPoiId = rawPoiId;
        return poi;
    }

    @Test
    public void removingAPlaceTakesItsOwnRowOutOfTheList() {
        ArrayList<NonSubmitPoiDetail> rows = new ArrayList<>();
        rows.add(poi(301));
        rows.add(poi(302));
        SubmittingNewPoiListAdapter adapter = new SubmittingNewPoiListAdapter(RuntimeEnvironment.getApplication(), rows, null);

        // A new object carrying id 302, not the instance that is actually stored in the list.
        adapter.removeItem(poi(302));

        assertEquals(1, adapter.getItemCount());
        // The caller's own list shrank, and the row for 301 is left at index 0.
        assertEquals(301, rows.get(0).rawPoiId);
    }
}
