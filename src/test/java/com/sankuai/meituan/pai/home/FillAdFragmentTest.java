/*
 * Checks that FillAdFragment's close button removes it. The fragment is added under the tag "ad"
 * with a back-stack entry to a bare FragmentActivity, its close view is clicked, and the tag must
 * then no longer resolve.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FillAdFragmentTest {

    @Test
    public void closeButtonTakesTheAdOffTheBackStack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FillAdFragment ad = new FillAdFragment();
        Bundle args = new Bundle();
        args.putString("path", "");
        args.putString("url", "");
        ad.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ad, "ad").addToBackStack(null).commit();
        // commit() only schedules the transaction; running it now gives the fragment its view
        // before getView() is used.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ad"));

        ad.getView().findViewById(R.id.iv_frag_ad_fill_close).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ad"));
    }
}
