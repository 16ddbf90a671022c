package com.sankuai.meituan.pai.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The other version's help page: each tip opens its H5 page in the app's web page. Its layout
 * name is the built help page's (a grid), so the tips are tapped on a page that is not created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewbieHelpActivityTest {

    private static View tip(int id) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setId(id);
        return view;
    }

    @Test
    public void eachTipOpensItsPageAndOtherViewsNothing() {
        NewbieHelpActivity activity = Robolectric.buildActivity(NewbieHelpActivity.class).get();
        activity.onClick(tip(R.id.tips_saojie));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://h5.example/app/app-poi-fe-pai/saojie.html", opened.getStringExtra("url"));

        activity.onClick(tip(R.id.tips_get_cash));
        assertEquals("https://h5.example/app/app-poi-fe-pai/withdraw.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        activity.onClick(tip(R.id.title_rl));
        activity.onClick(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
