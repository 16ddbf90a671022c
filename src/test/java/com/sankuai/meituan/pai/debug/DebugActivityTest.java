package com.sankuai.meituan.pai.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.Spinner;

import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The debug page in the started program (see PaiApplicationTest): its switches, the Flutter
 * choice and the swimlane are kept for the next start; the Debug switch renews the login's hooks;
 * the typed link opens; the token field tells that nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class DebugActivityTest {

    @Test
    public void theSwitchesTheFlutterChoiceAndTheSwimlaneAreKept() {
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class).setup().get();
        LoginUtil before = LoginUtil.getInstance(page);

        ((SwitchCompat) page.findViewById(R.id.debugSwitch)).setChecked(true);
        ((SwitchCompat) page.findViewById(R.id.streetPhotoCheckSwitch)).setChecked(false);
        ((Spinner) page.findViewById(R.id.flutterSwitch)).setSelection(2);
        ((EditText) page.findViewById(R.id.swimlane)).setText("lane-7");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(AccountUtils.isDebugToolEnabled(page));
        assertNotSame(before, LoginUtil.getInstance(page));
        assertFalse(SharedPreferencesUtils.isStreetPhotoNeedCheck());
        assertEquals(2, SharedPreferencesUtils.getFlutterSwitchValue(page));
        assertEquals("lane-7", BaseConfigCommon.getSwimlane());

        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.streetPhotoCheckSwitch)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.flutterSwitch)).getSelectedItemPosition());
        assertEquals("lane-7", ((EditText) again.findViewById(R.id.swimlane)).getText().toString());
    }

    @Test
    public void theTypedLinkOpensAndTheTokenTellsNobodyIsSignedIn() {
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("没有登录", ((EditText) page.findViewById(R.id.token)).getText().toString());

        ((EditText) page.findViewById(R.id.testUrl)).setText("https://pai.example/task");
        page.findViewById(R.id.openTestUrlBtn).performClick();

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://pai.example/task", opened.getDataString());
    }
}
