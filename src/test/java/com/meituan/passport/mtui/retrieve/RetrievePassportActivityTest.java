/*
 * Starts RetrievePassportActivity with a phone number and a country code and follows its
 * navigation graph. A listener records each destination. The test navigates from the first step to
 * CheckSecurity and then to InputNewPassword, checking the toolbar title after each step. It ends
 * by clicking the toolbar's navigation button, which should finish the activity.
 */
package com.meituan.passport.mtui.retrieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.mtui.R;
import com.sankuai.meituan.navigation.NavController;
import com.sankuai.meituan.navigation.Navigation;
import com.sankuai.meituan.navigation.common.NavDestination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The password retrieval's host: its steps in the navigation graph, the toolbar's title per step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrievePassportActivityTest {

    @Test
    public void aFreshStartOpensTheAccountStepAndEachStepSetsTheTitle() {
        // The application is given to ContextSingleton before the activity is built.
        ContextSingleton.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetrievePassportActivity.class)
                .putExtra(RetrievePassportActivity.EXTRA_PHONE_NUMBER, "13800000000")
                .putExtra(RetrievePassportActivity.EXTRA_COUNTRY_CODE, "86");
        // setup() runs the activity through its start, so the graph is already on its first step
        // when the listener is added.
        RetrievePassportActivity activity = Robolectric.buildActivity(RetrievePassportActivity.class, intent).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        NavController controller = Navigation.findNavController(activity.findViewById(R.id.fragment_container));
        List<NavDestination> shown = new ArrayList<>();
        controller.addOnNavigatedListener((c, destination) -> shown.add(destination));
        // The list already holds the current destination, so adding the listener reports it at
        // once; input_account is the first step.
        assertEquals(R.id.input_account, shown.get(0).getId());
        assertEquals(activity.getString(R.string.passport_retrieve_login_password), toolbar.getTitle().toString());

        controller.navigate(RetrieveNavigateType.CheckSecurity.getResId());
        // CheckSecurity keeps the same title as the account step.
        assertEquals(activity.getString(R.string.passport_retrieve_login_password), toolbar.getTitle().toString());
        controller.navigate(RetrieveNavigateType.InputNewPassword.getResId());
        // The third recorded destination's label maps back through fromLabel to InputNewPassword.
        assertEquals(RetrieveNavigateType.InputNewPassword, RetrieveNavigateType.fromLabel(shown.get(2).getLabel().toString()));
        // This step has its own title, passport_retrieve_checksecurity_toreset.
        assertEquals(activity.getString(R.string.passport_retrieve_checksecurity_toreset), toolbar.getTitle().toString());

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child; clicking it on this step
            // finishes the activity.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
