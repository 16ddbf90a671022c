/*
 * Restyles links in a TextView: each URLSpan found in spannable text gets a second span over the
 * same range with the same URL, drawn in link color without underline.
 */
package com.meituan.passport.mtui.util;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class SpannableHelper {
    public static void replaceUrlSpans(final TextView view) {
        if (view.getText() instanceof Spannable) {
            // The original URLSpans stay in place; the new span is only added on top, covering the
            // same start and end.
            for (URLSpan urlSpan : ((Spannable) view.getText()).getSpans(0, view.getText().length() - 1, URLSpan.class)) {
                String spanText = urlSpan.getURL();
                int start = ((Spannable) view.getText()).getSpanStart(urlSpan);
                int end = ((Spannable) view.getText()).getSpanEnd(urlSpan);
                // The URL is copied so clicks on the new span keep the same target.
                NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan(spanText);
                ((Spannable) view.getText()).setSpan(noUnderlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    static class NoUnderlineSpan extends URLSpan {
        public NoUnderlineSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // A null paint is skipped; otherwise the link color is kept and only the underline is
            // turned off.
            if (ds != null) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }

    }
}
