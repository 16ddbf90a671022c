/*
 * Tests BaseActivity after setup has taken it through create, start and resume. JUnit makes a new
 * test object for each method, so the field initializer gives every test its own activity. The
 * tests check that a web link opens the in-app web page, and how the shared dialog shows, confirms
 * and is replaced.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The base screen in the started program (see PaiApplicationTest): links, the shared dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseActivityTest {

    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    @Test
    public void aWebLinkOpensInTheAppsWebPage() {
        // An https link starts the web page activity and passes the link unchanged in the "url"
        // extra.
        activity.openSchema("https://h5.pai.example/app/protocol.html");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://h5.pai.example/app/protocol.html", started.getStringExtra("url"));
    }

    @Test
    public void theDialogConfirmsOnceAndHidesWhatIsEmpty() {
        final int[] confirmed = {0};
        // An empty message and an empty cancel label hide those two views, and only the title and
        // confirm stay.
        activity.showDialog("Delete", "", "", "OK", new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object object) {
                confirmed[0]++;
            }
        });
        AlertDialog dialog = activity.alertDialog;
        // Runs pending main-looper work before the dialog's state and views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals(View.GONE, content.findViewById(R.id.word_tv).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.cancel_tv).getVisibility());
        assertEquals("Delete", ((TextView) content.findViewById(R.id.title_tv)).getText().toString());

        // One click on confirm calls the callback exactly once and dismisses the dialog.
        content.findViewById(R.id.confirm_tv).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondDialogReplacesTheFirst() {
        // A null callback is accepted.
        activity.showDialog("A", "first", "Cancel", "OK", null);
        AlertDialog first = activity.alertDialog;
        activity.showDialog("B", "second", "Cancel", "OK", null);
        // The second call dismisses the first dialog and replaces the alertDialog field with the
        // new one.
        assertFalse(first.isShowing());
        assertTrue(activity.alertDialog.isShowing());
        assertNull(activity.getToolbar());
    }
}
