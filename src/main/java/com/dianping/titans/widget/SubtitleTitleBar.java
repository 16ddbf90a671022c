/*
 * Supplies a title bar whose centre content is a two-line block, with a larger title over a
 * smaller subtitle. The text is filled either from the JSON fields "title" and "subtitle" or from
 * HTML for the title alone. The base bar obtains this block through createTitleContent. A tap
 * anywhere on the block goes to the bar's titleContentListener as a JSON object whose "status" is
 * "action".
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleTitleBar extends BaseTitleBar {


    public SubtitleTitleBar(Context context) {
        super(context);
    }

    public SubtitleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContent() {
        return new SubtitleView(getContext());
    }

    /**
     * Stacks the title above the subtitle, both centred horizontally; only the title text feeds
     * getTitle and getTitleWidth.
     */
    private class SubtitleView extends LinearLayout implements View.OnClickListener, ITitleContent {

        private TextView titleView;

        private TextView subtitleView;

        public SubtitleView(Context context) {
            this(context, null);
        }

        public SubtitleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            // Both lines are single-line and cut with an end ellipsis, so long text is truncated
            // rather than making the bar taller.
            titleView = new TextView(context);
            titleView.setTextSize(15f);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            subtitleView = new TextView(context);
            subtitleView.setTextSize(11f);
            subtitleView.setSingleLine();
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(titleView);
            addView(subtitleView);
            setOnClickListener(this);
        }

        @Override
        public void setTitleHtml(String html) {
            // Null or empty HTML leaves the current title unchanged; a failure while parsing or
            // setting the markup is swallowed and also keeps the old title.
            if (TextUtils.isEmpty(html)) {
                return;
            }

            try {
                titleView.setText(Html.fromHtml(html));
            } catch (Throwable e) {
                // NO-OP
            }
        }

        @Override
        public void setData(JSONObject data) {
            // Missing keys become empty strings, so a payload without "subtitle" blanks that line
            // rather than keeping the previous text.
            String subtitle = data.optString("subtitle", "");
            String title = data.optString("title", "");

            subtitleView.setText(subtitle);
            titleView.setText(title);
        }

        @Override
        public String getTitle() {
            return titleView.getText().toString();
        }

        @Override
        public int getTitleWidth() {
            // Measures the whole unwrapped title with the title's paint, so the result can exceed
            // the on-screen width when the text is ellipsized; fractional pixels are truncated.
            return (int) Layout.getDesiredWidth(getTitle().toString(), titleView.getPaint());
        }

        @Override
        public void onClick(View v) {
            if (titleContentListener != null) {
                JSONObject action = new JSONObject();
                try {
                    action.put("status", "action");
                } catch (JSONException ignored) {
                }
                titleContentListener.onEvent(action);
            }
        }
    }
}
