/*
 * Tests for the two similar-places fragments, StoreSimilarFragment and NewMallSimilarFragment.
 * Each is hosted in a bare activity that records the last MallAction it receives. The show helper
 * builds the arguments both fragments read: a save POI, a one-item similar list and an is_commit
 * flag. It attaches them and adds the fragment synchronously, so its views exist when show
 * returns. Each test checks the name and list the page displays, then clicks the buttons and reads
 * back which action and which argument bundle reached the host.
 */
package com.sankuai.meituan.pai.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.mall.newmall.NewMallSimilarFragment;
import com.sankuai.meituan.pai.mall.store.StoreSimilarFragment;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.NewMallSavePoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSavePoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;

/** The similar pages of a store and of a new mall: what they show, and the action each button hands to the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.similar.start")
public class MallSimilarFragmentsTest {

    /** A mall screen that keeps the last action its page handed it. */
    public static class Host extends FragmentActivity implements MallActionListener {
        /**
         * Both fields stay null until the first onAction and are overwritten by each later call,
         * so a null argument after a click means that button sent none.
         */
        MallAction action;
        Bundle argument;

        @Override
        public void onAction(MallAction action, Bundle argument) {
            this.action = action;
            this.argument = argument;
        }
    }

    /**
     * savePoi may be a StoreSavePoi or a NewMallSavePoi, and the fragment passed in reads it under
     * "save_poi".
     */
    private static Host show(Fragment fragment, Serializable savePoi, boolean isCommit) {
        ArrayList<MallPoi> similar = new ArrayList<>();
        MallPoi poi = new MallPoi();
        poi.setPointName("Tea House");
        poi.setAddress("2F");
        // A single entry named "Tea House", so tests can check item 0 and a count of one.
        similar.add(poi);
        Bundle args = new Bundle();
        args.putSerializable("save_poi", savePoi);
        args.putSerializable("similar_list", similar);
        // is_commit chooses what the store page's commit button sends: true gives FORCE_COMMIT and
        // false gives FORCE_SAVE, as the first test checks.
        args.putBoolean("is_commit", isCommit);
        fragment.setArguments(args);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment and inflates its view before returning, so the
        // findViewById calls in the tests find its widgets without running the looper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void theStorePageShowsTheSimilarOnesAndCommitsSavesOrGoesOn() {
        StoreSavePoi store = new StoreSavePoi();
        store.setPointName("Tea");
        StoreSimilarFragment fragment = new StoreSimilarFragment();
        Host host = show(fragment, store, true);
        assertEquals("Tea", ((TextView) host.findViewById(R.id.similar_street_name)).getText().toString());
        ListView list = (ListView) host.findViewById(R.id.street_poi_list);
        assertEquals("Tea House", ((MallPoi) list.getAdapter().getItem(0)).getPointName());

        host.findViewById(R.id.siamilar_btn_commit).performClick();
        assertEquals(MallAction.FORCE_COMMIT, host.action);
        // assertSame requires the very bundle set as the fragment's arguments, not an equal copy.
        assertSame(fragment.getArguments(), host.argument);
        // Reposition replaces the previous action with QUIT_AND_NEXT and clears the argument to
        // null.
        host.findViewById(R.id.siamilar_btn_reposition).performClick();
        assertEquals(MallAction.QUIT_AND_NEXT, host.action);
        assertNull(host.argument);

        // A new host and fragment with is_commit false, so the same commit button now sends
        // FORCE_SAVE.
        Host saving = show(new StoreSimilarFragment(), store, false);
        saving.findViewById(R.id.siamilar_btn_commit).performClick();
        assertEquals(MallAction.FORCE_SAVE, saving.action);
    }

    @Test
    public void theNewMallPageCommitsSavesOrGoesBack() {
        NewMallSavePoi mall = new NewMallSavePoi();
        mall.setPointName("Plaza");
        Host host = show(new NewMallSimilarFragment(), mall, false);
        assertEquals("Plaza", ((TextView) host.findViewById(R.id.name_text)).getText().toString());
        assertEquals(1, ((ListView) host.findViewById(R.id.similar_lv)).getAdapter().getCount());

        // With is_commit false, continue sends FORCE_SAVE, and cancel then sends QUIT with no
        // argument.
        host.findViewById(R.id.continue_button).performClick();
        assertEquals(MallAction.FORCE_SAVE, host.action);
        host.findViewById(R.id.cancel_button).performClick();
        assertEquals(MallAction.QUIT, host.action);
        assertNull(host.argument);
    }
}
