/*
 * Drives a web page's share request through PaiJSBPerformer under Robolectric and checks the
 * bottom share panel that results. The share helper builds a ShareTitans from a JSON title and url
 * and passes it with a stub page delegate whose context is a fully set-up activity. It then
 * returns the dialog Robolectric saw last, after checking that it is a showing ShareBottomDialog.
 * The delegate does nothing except count fail callbacks. Tests idle the main looper before reading
 * that count or the panel's state.
 */
package com.sankuai.meituan.pai.webknb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.personcenter.ShareBottomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A web page's share call, answered by the app's bridge performer with its share panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaiJSBPerformerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int failed;

    private final IJSHandlerDelegate<TTShare> page = new IJSHandlerDelegate<TTShare>() {
        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void successCallback(TTShare result) {
        }

        @Override
        public void failCallback(TTShare result) {
            // Only failures are counted and successes are ignored, so a cancelled share must leave
            // exactly 1 here.
            failed++;
        }

        @Override
        public void setOnActivityResultListener(OnActivityResultListener listener) {
        }
    };

    private Dialog share() throws Exception {
        new PaiJSBPerformer().a(new ShareTitans(new JSONObject()
                .put("title", "Shop photo tasks").put("url", "https://h5.pai.example/invite")), page);
        // getLatestDialog returns the most recently created dialog, so it must be read straight
        // after the call, before anything else builds one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareBottomDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void cancellingThePanelTellsThePageTheShareFailed() throws Exception {
        share().cancel();
        // Dialog.cancel delivers its cancel notification as a message on the main looper, so
        // without idling the count would still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed);
    }

    @Test
    public void choosingAChannelClosesThePanel() throws Exception {
        Dialog dialog = share();
        // Clicking one channel button is enough; the test then idles so the dismiss posted to the
        // looper takes effect before isShowing is read.
        dialog.findViewById(R.id.share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
