package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.network.api.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The new point's photo page: its name, its category to choose, and what it still needs before a save. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.newpoi.photo")
public class NewPoiTakePhotoActivityTest {

    private static Category category() {
        Category category = new Category();
        category.setName("Cafe");
        category.setTypeId(101);
        return category;
    }

    @Test
    public void thePageTakesTheNameAndTheChosenCategoryAndWaitsForThePhotos() {
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPoiTakePhotoActivity.class);
        intent.putExtra("param_name", "Corner Bakery");
        intent.putExtra("param_category", category());
        NewPoiTakePhotoActivity activity = Robolectric.buildActivity(NewPoiTakePhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Corner Bakery", ((EditText) activity.findViewById(R.id.street_editPointName)).getText().toString());
        assertEquals(activity.getString(R.string.btn_dialog_remap), ((TextView) activity.findViewById(R.id.btnLocation)).getText().toString());
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());

        // The predicted category is the one to choose; choosing it names the point's category.
        activity.findViewById(R.id.rl_category).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("Cafe", ((TextView) activity.findViewById(R.id.tv_category)).getText().toString());

        // The photos come in order: the phone photo only after a point-name photo, and no save
        // before the required photos are there.
        assertTrue(activity.findViewById(R.id.tp_pointname).isEnabled());
        assertFalse(activity.findViewById(R.id.tp_phone).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSave).isEnabled());
    }
}
