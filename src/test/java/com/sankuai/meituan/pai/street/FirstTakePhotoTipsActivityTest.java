package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The shooting notes before a first new POI: read for ten seconds, then "got it" answers RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street")
public class FirstTakePhotoTipsActivityTest {

    @Test
    public void theNotesAreConfirmedOnlyAfterTheCountdown() {
        Intent intent = new Intent().putExtra("loadUrl", "http://localhost/app/addPoiAttention.html");
        FirstTakePhotoTipsActivity activity = Robolectric.buildActivity(FirstTakePhotoTipsActivity.class, intent)
                .setup().get();
        Button button = activity.findViewById(R.id.button);
        assertEquals("http://localhost/app/addPoiAttention.html", shadowOf(activity.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(button.isEnabled());
        assertEquals("请仔细阅读以上内容(10)", button.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("我知道了", button.getText().toString());

        button.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
