/*
 * Drives the snackbar widgets inside a Robolectric activity whose content view is a bare
 * FrameLayout, and expects each bar to attach to the android.R.id.content group. Showing and
 * dismissing are checked only after the main looper has been idled, so queued work has run before
 * parents or visibility are asserted. The cases cover a builder's show and dismiss, a persistent
 * bar giving way to the next one, an empty message that builds nothing, the padding for a message
 * that wraps, and a message handed back from a started activity through SnackBarHelper.
 */
package com.sankuai.meituan.android.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class SnackbarBuilderTest {

    /**
     * Builds a fresh activity through full setup and gives it an empty FrameLayout, so the content
     * group starts with no children and the bar is the only view added to it.
     */
    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    @Test
    public void showsTheMessageOnTheActivityAndGoesAwayOnDismiss() {
        Activity activity = activity();
        SnackbarBuilder builder = new SnackbarBuilder(activity, "photo saved", -1).show();
        // Idling the main looper runs any work the show queued, so the assertions below see the
        // bar after it has been attached.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("photo saved",
                ((TextView) builder.getView().findViewById(R.id.snackbar_text)).getText().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, builder.getView().getParent());
        assertTrue(builder.isShown());

        builder.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(builder.isShown());
        assertNull(builder.getView().getParent());
    }

    @Test
    public void aPersistentBarGoesAwayOnDismissSoTheNextOneShows() {
        ViewGroup content = activity().findViewById(android.R.id.content);
        // The persistent flag is set before show, so the test checks that an explicit dismiss, not
        // a timeout, clears the bar for the next one.
        Snackbar persistent = Snackbar.make(content, "uploading", Snackbar.LENGTH_INDEFINITE);
        persistent.setPersistent(true);
        persistent.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The dismiss and the next show are both issued before the looper idles, so they are
        // handled together and the old bar must still leave its parent.
        persistent.dismiss();
        Snackbar next = Snackbar.make(content, "photo saved", -1);
        next.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(persistent.getView().getParent());
        assertTrue(next.isCurrent());
    }

    @Test
    public void anEmptyMessageBuildsNoBar() {
        // With an empty message the builder is expected to create no view at all: getView is null
        // and the view count is zero, rather than an attached empty bar.
        SnackbarBuilder builder = new SnackbarBuilder(activity(), "", -1).show();
        assertNull(builder.getView());
        assertFalse(builder.isShown());
        assertEquals(0, builder.getViewCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMessageThatWrapsGetsTheTwoLinePadding() {
        ViewGroup content = activity().findViewById(android.R.id.content);
        Snackbar.SnackbarLayout bar = (Snackbar.SnackbarLayout) Snackbar.make(content,
                "the photo could not be saved, please try again later", -1).getView();
        // An exact width of 200 pixels with an unspecified height forces the long message to wrap,
        // and the native graphics mode measures real text, so the layout reports more than one
        // line.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(bar.getMessageView().getLayout().getLineCount() > 1);
        assertEquals(bar.getResources().getDimensionPixelSize(R.dimen.snackbar_design_padding_vertical_2lines),
                bar.getMessageView().getPaddingTop());
    }

    @Test
    public void aMessageSentBackByTheStartedScreenShowsOnItsStarter() {
        Activity starter = activity();
        // The shadow records the intent that startActivityForSnack started, and that intent is
        // used to build the finishing activity, so it carries whatever the starter put in it.
        SnackBarHelper.startActivityForSnack(starter, new Intent(starter, Activity.class));
        Intent started = shadowOf(starter).getNextStartedActivity();
        Activity finishing = Robolectric.buildActivity(Activity.class, started).setup().get();

        SnackBarHelper.sendMessageAndFinish(finishing, "photo saved");
        shadowOf(Looper.getMainLooper()).idle();
        // The bar text is looked up under the starter's content group, which shows the message
        // appeared on the starter and not on the finished activity.
        TextView text = starter.findViewById(android.R.id.content).findViewById(R.id.snackbar_text);
        assertEquals("photo saved", text.getText().toString());
    }
}
