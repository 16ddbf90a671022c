/*
 * Checks the category picker against a local ApiServer whose base URL is set in MApiServiceConfig
 * for each test and reset afterwards. The screen is opened with a preselected position of 3, and
 * the test waits for the list to fill, then clicks the single row. It then reads the result
 * intent, which carries both the clicked position, 0, and the picked Category, so the answer
 * follows the click rather than the position passed in.
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.network.api.model.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The new point's category list: the top of the category tree from the API server stand-in; a pick answers it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.newpoi.category")
public class NewPoiSelectCategoryActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void thePickedCategoryIsTheAnswer() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPoiSelectCategoryActivity.class);
        intent.putExtra("param_selected_position", 3);
        NewPoiSelectCategoryActivity activity = Robolectric.buildActivity(NewPoiSelectCategoryActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.list_category);
        RecyclerView rows = null;
        // If the container has more than one RecyclerView child, the last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecyclerView) {
                rows = (RecyclerView) list.getChildAt(i);
            }
        }
        // Polls up to 1500 times until at least one row exists, idling the main looper and
        // sleeping 20 ms each round so the network reply can land; at the limit it stops quietly
        // and the assertions decide.
        for (int i = 0; i < 1500 && rows.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An explicit measure and layout create the view holders that
        // findViewHolderForAdapterPosition reads.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView name = (TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_name);
        assertEquals("Food", name.getText().toString());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned position is the clicked row's, 0, not the preselected 3 that the screen was
        // opened with, and -1 would mean the extra was missing.
        assertEquals(0, result.getIntExtra("param_selected_position", -1));
        Category picked = result.getParcelableExtra("param_selected_category");
        assertEquals("Food", picked.getName());
        // The picked Category is the one the server lists at the top of its tree: name Food, type
        // id 100.
        assertEquals(100L, picked.getTypeId());
    }
}
