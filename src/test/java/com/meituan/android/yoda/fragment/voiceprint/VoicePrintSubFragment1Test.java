/*
 * Exercises the tips step of the voiceprint verification page and its handling of the microphone
 * permission. Each test attaches a VoicePrintVerifyFragment to a plain activity, finds the tips
 * child fragment under tag voice_fragment1 and clicks its start button. Reaching the recording
 * step shows up as a child fragment tagged voice_fragment2. The tests cover a permission already
 * held, one granted from the prompt, and one refused, where the page offers the app's settings
 * screen instead.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoicePrintSubFragment1Test {

    /**
     * commitNow and a drained main looper let the page add its child fragments before the caller
     * looks them up by tag.
     */
    private VoicePrintVerifyFragment open(FragmentActivity activity) {
        Utils.init(activity.getApplication());
        VoicePrintVerifyFragment page = new VoicePrintVerifyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void withTheMicrophoneGrantedStartGoesOnToTheRecordingStep() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoicePrintVerifyFragment page = open(activity);
        VoicePrintSubFragment1 tips = (VoicePrintSubFragment1) page.getChildFragmentManager().findFragmentByTag("voice_fragment1");
        // The tips view shows the first tips string resource.
        assertEquals(activity.getString(R.string.yoda_voice_verify_tips1),
                ((TextView) tips.getView().findViewById(R.id.tips)).getText().toString());

        tips.getView().findViewById(R.id.btn_start_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(page.getChildFragmentManager().findFragmentByTag("voice_fragment2"));
    }

    @Test
    public void theMicrophoneGrantedInThePromptGoesOnToTheRecordingStep() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoicePrintVerifyFragment page = open(activity);
        VoicePrintSubFragment1 tips = (VoicePrintSubFragment1) page.getChildFragmentManager().findFragmentByTag("voice_fragment1");

        tips.getView().findViewById(R.id.btn_start_verify).performClick();
        // Without the permission, the click asks for it. The request is captured so the result can
        // be delivered back through the activity with the same request code and names, and the
        // grant is set first so a later permission check also passes.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(page.getChildFragmentManager().findFragmentByTag("voice_fragment2"));
    }

    @Test
    public void aRefusedMicrophoneOffersTheAppsSettingsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoicePrintVerifyFragment page = open(activity);
        VoicePrintSubFragment1 tips = (VoicePrintSubFragment1) page.getChildFragmentManager().findFragmentByTag("voice_fragment1");

        tips.getView().findViewById(R.id.btn_start_verify).performClick();
        // A missing permission keeps the page on the tips step; the request shows up as a started
        // activity with the permission-request action.
        assertNull(page.getChildFragmentManager().findFragmentByTag("voice_fragment2"));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The denial is handed to the tips fragment directly, with request code 100.
        tips.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The denial raises an alert with the permission request message; its positive button
        // opens the app details settings for this package, addressed by a package: URI.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.yoda_voice_verify_permission_request_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
