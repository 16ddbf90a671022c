/*
 * Opens TakePhotoNeighborActivity with type 1 for a signed-in user and checks the page under tag
 * "mFragment", the toolbar title and the help item. The help item, fired through the toolbar menu,
 * must start CommonWebViewActivity with a "url" extra equal to ApiConfig.getAppBaseUrl() followed
 * by R.string.help_check_poi.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.model.ApiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo correction screen shows the page of the type it is opened with, and its help. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoNeighborActivityTest {

    @After
    public void signOut() {
        // The logout goes through the same getInstance call used to set the user, so the next test
        // starts signed out.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void theScreenShowsThePageOfItsTypeAndItsHelp() {
        // A User with an id and token is set directly through setUser. No ApiServer is started
        // here, since only the page and the help are checked.
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoNeighborActivity.class);
        intent.putExtra("PARAM_TYPE", 1);
        intent.putExtra("PARAM_POI", TakePhotoNeighborTest.poi("{\"id\":5001,\"pointName\":\"Green Leaf Cafe\"}"));
        TakePhotoNeighborActivity activity = Robolectric.buildActivity(TakePhotoNeighborActivity.class, intent).setup().get();
        // Idling after setup lets the page transaction run before the fragment is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mFragment") instanceof TakePhotoIn);
        assertEquals("拍照纠错", activity.getToolbar().getTitle().toString());
        // performIdentifierAction runs the menu item as if it were tapped, with flags 0.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_item, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(ApiConfig.getAppBaseUrl() + activity.getString(R.string.help_check_poi), help.getStringExtra("url"));
    }
}
