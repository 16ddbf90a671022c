/*
 * Handles touches on links in a TextView by mapping the touch point to a character offset and
 * finding a ClickableSpan there. On press the link's text is selected. On release a URLSpan is
 * turned into an intent and any other span gets its own onClick. Passport web URLs go to the app's
 * web action and all other URLs to ACTION_VIEW, and both are bound to the app's own package.
 * getSharedInstance returns one lazily created instance for all views.
 */
package com.meituan.passport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class PassportLinkMovementMethod extends LinkMovementMethod {

    private static PassportLinkMovementMethod sharedInstance;

    public static PassportLinkMovementMethod getSharedInstance()
    {
        if(sharedInstance == null)
            sharedInstance = new PassportLinkMovementMethod();

        return sharedInstance;
    }


    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a touch at x=50 with left padding
            // 10 and no scroll becomes x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            final Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);

            // The empty range at off returns the spans covering that character; when several
            // overlap, only the first is used.
            final ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if(links[0] instanceof  URLSpan) {
                        Uri uri = Uri.parse(((URLSpan)links[0]).getURL());
                        final Context context = widget.getContext();
                        Intent intent = null;
                        // passport web links open in the in-app web page, others via ACTION_VIEW
                        if(TextUtils.equals(uri.getScheme(),"passport") &&
                                TextUtils.equals(uri.getHost(),"www.passport.example") &&
                                TextUtils.equals(uri.getPath(),"/web")) {
                            intent = new Intent("com.meituan.android.intent.action.web", uri);
                        }else {
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        // Binding the intent to this app's package means a link no activity here
                        // handles ends in ActivityNotFoundException, which is logged instead of
                        // crashing.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("com.android.browser.application_id", context.getPackageName());
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
                        }
                    }else
                        links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN){
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                // Both press and release over a link are consumed here and never reach the
                // superclass.
                return true;
            } else {
                // Touching outside a link clears any selection left by an earlier press.
                Selection.removeSelection(buffer);
            }
        }

        // Other actions, such as moves, fall through to LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }
}
