/*
 * Copies a link with a paste text under the label share, reads the clipboard back, then clears it,
 * recording each callback in order. A read calls onSuccess, onPasteText, onText and onFinish in
 * that order. After clearing, the same four calls come with empty strings, not onFailure.
 */
package com.sankuai.android.share.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareClipboardUtilTest {

    /**
     * Each callback appends one entry, so the list's text shows the order of the calls.
     */
    private final List<String> told = new ArrayList<>();

    private final ShareClipboardUtil.ShareClipboardCallback callback = new ShareClipboardUtil.ShareClipboardCallback() {
        @Override
        public void onSuccess() {
            told.add("success");
        }

        @Override
        public void onFailure(Exception e) {
            told.add("failure");
        }

        @Override
        public void onText(String content) {
            told.add("text:" + content);
        }

        @Override
        public void onPasteText(String pasteText) {
            told.add("paste:" + pasteText);
        }

        @Override
        public void onFinish() {
            told.add("finish");
        }
    };

    @After
    public void tearDown() {
        // Undoes the util's init callbacks after each test.
        ShareClipboardUtil.unregisterInitCallbacks();
    }

    @Test
    public void aCopiedLinkIsReadBackAndAClearedClipboardReadsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        ShareClipboardUtil.copyText(app, "share", "https://example.com/poi/7", "poi 7", callback);
        // Copying calls onSuccess alone, without going on to onFinish.
        assertEquals("[success]", told.toString());

        told.clear();
        ShareClipboardUtil.getClipboardText(app, "share", callback);
        assertEquals("[success, paste:poi 7, text:https://example.com/poi/7, finish]", told.toString());

        told.clear();
        ShareClipboardUtil.clearClipText(app, "share");
        ShareClipboardUtil.getClipboardText(app, "share", callback);
        // A cleared clipboard reads as empty text, not as a failure.
        assertEquals("[success, paste:, text:, finish]", told.toString());
    }
}
