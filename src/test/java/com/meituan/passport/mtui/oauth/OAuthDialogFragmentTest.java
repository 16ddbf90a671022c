/*
 * Shows OAuthDialogFragment with three items and clicks its rows. Each row should report its own
 * ItemData to the item click listener, and the cancel view should report nothing. The dialog is
 * shown through the activity's fragment manager, and the main looper is drained so that its view
 * exists.
 */
package com.meituan.passport.mtui.oauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthDialogFragmentTest {

    @Test
    public void eachRowTellsItsOwnItemAndCancelTellsNothing() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The theme is set after setup, but before the dialog is shown and its view inflated.
        activity.setTheme(R.style.PassportTheme);
        OAuthDialogFragment dialog = OAuthDialogFragment.newInstance(Arrays.asList(
                OAuthDialogFragment.ItemData.create("weixin", "微信"),
                OAuthDialogFragment.ItemData.create("qq", "QQ"),
                OAuthDialogFragment.ItemData.create("sina", "微博")));
        List<String> clicked = new ArrayList<>();
        dialog.setOnItemClickListener((d, data) -> clicked.add(data.getType()));
        dialog.show(activity.getSupportFragmentManager(), "more");
        // show() commits a transaction; draining the main looper makes the dialog's view
        // available.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout rows = dialog.getView().findViewById(R.id.passport_more_other);
        // row, divider, row, divider, row
        assertEquals(5, rows.getChildCount());
        assertEquals("QQ", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        // Index 4 is the third item, so after the second item ("qq") comes "sina".
        rows.getChildAt(4).performClick();
        // Cancel adds nothing to clicked, so the list stays as the two row clicks left it.
        dialog.getView().findViewById(R.id.passport_more_other_cancel).performClick();

        assertEquals(Arrays.asList("qq", "sina"), clicked);
    }
}
