/*
 * Clicking the jump button on PaiKNBDebugActivity starts PaiKNBActivity with an address under
 * URL_KEY. The address is the knb_url field's text, or its hint when the field is empty. One test
 * covers both branches in order, because the field starts empty.
 */
package com.sankuai.meituan.pai.webknb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web page debug screen: opens the typed address, or the field's hint when nothing is typed. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class PaiKNBDebugActivityTest {

    @Test
    public void itOpensTheTypedAddressOrElseTheHint() {
        PaiKNBDebugActivity debug = Robolectric.buildActivity(PaiKNBDebugActivity.class).setup().get();
        EditText url = debug.findViewById(R.id.knb_url);

        debug.findViewById(R.id.knb_jump).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so the second click
        // is read as its own intent rather than this one again.
        Intent page = shadowOf(debug).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url.getHint().toString(), page.getStringExtra(PaiKNBConstants.URL_KEY));

        // With text in the field, the hint is no longer used and the typed address is passed
        // exactly as entered.
        url.setText("https://h5.example/page.html");
        debug.findViewById(R.id.knb_jump).performClick();
        assertEquals("https://h5.example/page.html",
                shadowOf(debug).getNextStartedActivity().getStringExtra(PaiKNBConstants.URL_KEY));
    }
}
