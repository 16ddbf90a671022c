/*
 * Supplies a title bar whose centre content is a segmented control of two or three tabs, with the
 * side buttons switched off. Both button setters ignore their arguments, and hideButtons also
 * hides the left and right buttons. Tab titles arrive as the JSON array "tabs". A tap that changes
 * the selection restyles the segments at once, then on a later UI loop pass reports
 * {"event":"tabChange","index":n} to the bar's titleContentListener. The view slots run left,
 * right, middle, so titles and reported indices are remapped between array order and screen order.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.utils.ViewUtils;
import com.sankuai.meituan.android.knb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabTitleBar extends BaseTitleBar {

    public TabTitleBar(Context context) {
        super(context);
    }

    public TabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContent() {
        return new TabButton(getContext());
    }

    @Override
    public void setRLButton(String text, String icon, boolean enable, View.OnClickListener clickListener) {
        return;
    }

    @Override
    public void setLRButton(String text, String icon, boolean enable, View.OnClickListener clickListener) {
        return;
    }

    @Override
    public void hideButtons() {
        super.hideButtons();
        // Sets both side buttons GONE on top of what the base implementation does.
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    /**
     * Slots 0, 1 and 2 hold the left, right and middle segments, as the backgrounds chosen in
     * selectTab show; tabCount stays 0 until setData supplies titles.
     */
    private class TabButton extends LinearLayout implements View.OnClickListener, ITitleContent {

        // tab layout
        private LinearLayout[] tabLayouts = new LinearLayout[3];
        // titles
        private TextView[] tabTitles = new TextView[3];
        // current selected tab
        private int selectedIndex = -1;
        //2,3
        private int tabCount = 0;

        public TabButton(Context context) {
            this(context, null);
        }

        public TabButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void notifyTabChange() {
            // Converts the slot back to a position in the titles array. With three tabs, slot 1
            // (right) is reported as 2 and slot 2 (middle) as 1, so tapping the middle segment
            // sends index 1. With two tabs, slots 0 and 1 pass through unchanged, as they do while
            // tabCount is still 0.
            int index = selectedIndex;

            // amends the selectedIndex
            if (tabCount == 2 && selectedIndex == 2) {
                index = 1;
            } else if (tabCount == 3) {

                if (selectedIndex == 1) {
                    index = 2;
                } else if (selectedIndex == 2) {
                    index = 1;
                } else {
                    index = selectedIndex;
                }
            }

            // notify js selected tab
            if (titleContentListener != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("event", "tabChange");
                    object.put("index", index);
                    titleContentListener.onEvent(object);
                } catch (JSONException ignored) {
                }
            }
        }

        private void initView(Context context) {
            setGravity(Gravity.CENTER_HORIZONTAL);
            // Ids tab3 and title3 fill slot 2, the middle segment; listener wiring and selectTab
            // null-check that slot, while slots 0 and 1 are used unchecked.
            inflate(context, R.layout.titans_title_bar_tab_layout, this);

            tabLayouts[0] = (LinearLayout) findViewById(R.id.tab1);
            tabLayouts[2] = (LinearLayout) findViewById(R.id.tab3);

            tabTitles[0] = (TextView) findViewById(R.id.title1);
            tabLayouts[1] = (LinearLayout) findViewById(R.id.tab2);
            tabTitles[1] = (TextView) findViewById(R.id.title2);
            tabTitles[2] = (TextView) findViewById(R.id.title3);

            // Runs while selectedIndex is still -1, so the first segment starts highlighted and no
            // listener is notified.
            selectTab(0);
            tabLayouts[0].setOnClickListener(this);
            tabLayouts[1].setOnClickListener(this);
            if (tabLayouts[2] != null)
                tabLayouts[2].setOnClickListener(this);
        }

        private void setTabTitles(String[] titles) {
            if (titles == null) {
                return;
            }

            // A null array is ignored; any length other than 2 or 3 throws an unchecked exception,
            // which passes out through setData because that method catches only JSONException.
            if (titles.length != 3 && titles.length != 2) {
                throw new RuntimeException("Tab的数量只能是2或者3");
            }

            tabCount = titles.length;

            if (titles.length == 2) {
                tabTitles[0].setText(titles[0]);
                tabTitles[1].setText(titles[1]);
                tabLayouts[2].setVisibility(View.GONE);
            } else if (titles.length == 3) {
                tabTitles[0].setText(titles[0]);
                // Places three titles in screen order: the second title goes into slot 2 (middle)
                // and the third into slot 1 (right), the inverse of the mapping in
                // notifyTabChange.
                tabTitles[1].setText(titles[2]);
                tabTitles[2].setText(titles[1]);
                tabLayouts[2].setVisibility(View.VISIBLE);
            }
        }

        /**
         * select tab
         *
         * @param index tab to select
         * @return changed
         */
        private boolean selectTab(int index) {
            // Returns true only when the index differs from the current selection. The pressed
            // segment gets its pressed background and white text, and the others get normal
            // backgrounds and the hint colour. An index outside 0..2 still returns true but
            // changes neither selectedIndex nor any styling.
            boolean changed = false;
            if (selectedIndex != index) {
                changed = true;
                if (index == 0) {
                    selectedIndex = index;
                    tabLayouts[0].setBackgroundResource(R.drawable.zeus_tab_left_press);
                    tabTitles[0].setTextColor(Color.WHITE);
                    tabLayouts[1].setBackgroundResource(R.drawable.zeus_tab_right_normal);
                    tabTitles[1].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    if (tabLayouts[2] != null && tabTitles[2] != null) {
                        tabLayouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_normal);
                        tabTitles[2].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    }
                } else if (index == 1) {
                    selectedIndex = index;
                    tabLayouts[0].setBackgroundResource(R.drawable.zeus_tab_left_normal);
                    tabTitles[0].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    tabLayouts[1].setBackgroundResource(R.drawable.zeus_tab_right_press);
                    tabTitles[1].setTextColor(Color.WHITE);
                    if (tabLayouts[2] != null && tabTitles[2] != null) {
                        tabLayouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_normal);
                        tabTitles[2].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    }
                } else if (index == 2) {
                    selectedIndex = index;
                    tabLayouts[0].setBackgroundResource(R.drawable.zeus_tab_left_normal);
                    tabTitles[0].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    tabLayouts[1].setBackgroundResource(R.drawable.zeus_tab_right_normal);
                    tabTitles[1].setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
                    tabLayouts[2].setBackgroundResource(R.drawable.zeus_tab_mid_press);
                    tabTitles[2].setTextColor(Color.WHITE);
                }
            }
            return changed;
        }

        @Override
        public void setTitleHtml(String html) {
            return;
        }

        @Override
        public void setData(JSONObject data) {
            // Without a "tabs" array the call does nothing; if getString throws for any element,
            // the whole update is dropped and the previous titles stay.
            JSONArray tabs = data.optJSONArray("tabs");
            if (tabs == null) {
                return;
            }
            int cnt = tabs.length();
            try {
                String[] t = new String[cnt];

                for (int i = 0; i < cnt; ++i) {
                    t[i] = tabs.getString(i);
                }
                setTabTitles(t);
            } catch (JSONException ignored) {
            }
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public int getTitleWidth() {
            // Reports a fixed 228dp converted to pixels, whatever the titles are.
            return ViewUtils.dpToPx(getContext(), 228F);
        }

        @Override
        public void onClick(View v) {
            boolean changed = false;
            // Matches the clicked view by identity against the three slots; any other view leaves
            // changed false.
            if (v == tabLayouts[0]) {
                changed = selectTab(0);
            } else if (v == tabLayouts[1]) {
                changed = selectTab(1);
            } else if (v == tabLayouts[2]) {
                changed = selectTab(2);
            }

            //notify js view tab changed.
            if (changed) {
                //run ui in next ui loop
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs from the posted Runnable after onClick returns; the segment styling
                        // was already applied synchronously.
                        notifyTabChange();
                    }
                });
            }
        }
    }
}
