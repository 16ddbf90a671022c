/*
 * Lays out filter tags as rows of equally wide buttons and tracks one selected tag. setTags
 * rebuilds every row and button from the list and clears any previous selection. Clicking a button
 * clears the old selection, marks the new one and records its index, which getSelectedId maps back
 * to the tag's id. The static columns and spacing values are shared by all instances.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.util.DensityUtils;
import com.sankuai.meituan.pai.network.api.model.FilterTag;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends LinearLayout {

    private List<FilterTag> tags;
    /**
     * -1 means nothing is selected; otherwise it indexes both tags and buttons, which stay aligned
     * because buttons are created in list order.
     */
    private int selectedIndex = -1;
    private List<Button> buttons = new ArrayList<>();
    private List<LinearLayout> rows = new ArrayList<>();

    public static int columns = 4;
    public static int spacing = 5;

    public TagLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(VERTICAL);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTags(List<FilterTag> list) {
        this.tags = list;
        selectedIndex = -1;
        buttons.clear();
        rows.clear();
        removeAllViews();

        // The row count is the ceiling of size divided by columns, with at least one row: with 4
        // columns, 9 tags give 9/4+1 = 3 rows, 8 tags give 2, and an empty list gives one empty
        // row. The list must not be null.
        int rowCount = 1;
        if (tags.size() > columns) {
            rowCount = (tags.size() % columns == 0) ? tags.size() / columns : tags.size() / columns + 1;
        }

        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(getContext());
            setupRow(row);
            rows.add(row);
            addView(row);

            // buttons.size() doubles as the index of the next tag and stops filling the last,
            // partial row.
            for (int j = 0; j < columns && buttons.size() < tags.size(); j++) {
                Button button = new TagButton(getContext());
                // Splits the inner width into columns after subtracting the gaps. With an inner
                // width of 400px, 4 columns and spacing converting to 10px: (400 - 30) / 4 = 92px.
                // It uses whatever width is measured at call time.
                int buttonWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (columns - 1) * DensityUtils.dp2px(getContext(), spacing)) / columns;
                LayoutParams params = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
                // Each button except the last in a full row gets the right gap: with 4 columns,
                // indexes 3 and 7 give (index+1) % 4 == 0 and no margin.
                if ((buttons.size() + 1) % columns != 0) {
                    params.rightMargin = DensityUtils.dp2px(getContext(), spacing);
                }
                button.setLayoutParams(params);
                button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_tag_unselect));
                button.setTextColor(getResources().getColor(R.color.black1));
                button.setText(tags.get(buttons.size()).getName());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSelection();
                        ((TagButton) v).setTagSelected(true);
                        selectedIndex = buttons.indexOf(v);
                    }
                });
                buttons.add(button);
                row.addView(button);
            }
        }
    }

    private void setupRow(LinearLayout row) {
        row.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Every row, including the first, gets the spacing as a top gap.
        params.topMargin = DensityUtils.dp2px(this.getContext(), spacing);
        row.setLayoutParams(params);
    }

    public int getSelectedId() {
        // Returns the selected tag's id, or -1 when nothing is selected.
        return selectedIndex != -1 ? tags.get(selectedIndex).getId() : -1;
    }

    public void clearSelection() {
        if (selectedIndex != -1) {
            ((TagButton) buttons.get(selectedIndex)).setTagSelected(false);
            selectedIndex = -1;
        }
    }


}
