/*
 * A BaseTitleBar whose content is a single-line SearchBox TextView. setData fills the box's hint
 * and text from the page's JSON. A tap builds a search event holding the current text and sends it
 * to titleContentListener.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A title bar whose middle is a search box: it shows the page's "text", or its "placeholder" as
 * a hint, behind the search icon; a tap on it goes to the title content listener.
 */
public class SearchTitleBar extends BaseTitleBar {

    public SearchTitleBar(Context context) {
        super(context);
    }

    @Override
    public ITitleContent createTitleContent() {
        // Called from BaseTitleBar's constructor. SearchBox is an inner class, so it reads the
        // bar's titleContentListener at click time rather than copying it.
        return new SearchBox(getContext());
    }

    /**
     * The cast holds as long as createTitleContent returns a SearchBox. iconRes is a drawable
     * resource id placed to the left of the text.
     */
    public void setSearchIcon(int iconRes) {
        ((SearchBox) titleContent).setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    private class SearchBox extends TextView implements ITitleContent, View.OnClickListener {

        SearchBox(Context context) {
            super(context);
            setSingleLine(true);
            setGravity(Gravity.CENTER_VERTICAL);
            setOnClickListener(this);
        }

        @Override
        public void setTitleHtml(String html) {
            setText(Html.fromHtml(html));
        }

        @Override
        public void setData(JSONObject data) {
            // Null data leaves the hint and text as they were.
            if (data == null) {
                return;
            }
            // optString gives "" for a missing key, so a key the page leaves out clears that hint
            // or text instead of keeping the old one.
            setHint(data.optString("placeholder"));
            setText(data.optString("text"));
        }

        @Override
        public String getTitle() {
            // The shown text, not the hint: "" while only the placeholder is visible.
            return getText().toString();
        }

        @Override
        public int getTitleWidth() {
            return getWidth();
        }

        @Override
        public void onClick(View v) {
            if (titleContentListener != null) {
                JSONObject event = new JSONObject();
                // The keys are literals and the values are strings, so put does not throw here;
                // the catch only satisfies the checked exception.
                try {
                    event.put("type", "search");
                    event.put("text", getTitle());
                } catch (JSONException ignored) {
                }
                titleContentListener.onEvent(event);
            }
        }
    }
}
