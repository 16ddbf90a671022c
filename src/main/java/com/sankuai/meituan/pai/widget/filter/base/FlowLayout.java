/*
 * Lays out children left to right and wraps to a new row when the next child would pass the width
 * inside the padding, showing at most maxLines rows. onMeasure sums row heights and tracks the
 * widest row to size the view, and records lineCount and viewWidth for callers. onLayout splits
 * the rows again against the real width into lineHeights and lineViews, then positions only the
 * first maxLines rows. Children carry the nested LayoutParams, whose gravity can center a child
 * vertically in its row, and setNumLine changes the limit and requests a new pass.
 */
package com.sankuai.meituan.pai.widget.filter.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局管理器, 实现多层标签排列
 */
public class FlowLayout extends ViewGroup {
    /**
     * Defaults to no limit. Zero or less makes onMeasure report a content size of 0 with lineCount
     * 0, and makes onLayout place no children.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Row count from the last measure pass, capped at maxLines.
     */
    private int lineCount = 0;
    /**
     * Content width from the last measure pass, without padding.
     */
    private int viewWidth = 0;

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();

        /**
         * 记录最大宽度
         */
        int width = 0;
        /**
         * 记录总高度
         */
        int height = 0;
        /**
         * 记录行数
         */
        int lineNum = 0;
        if (maxLines > 0){
            int contentWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
            int lineWidth = 0;
            int lineHeight = 0;
            int maxWidth = 0;
            int lineBreaks = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                // Children are measured against this view's own specs, and their margins are added
                // on the next lines.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // The cast needs every child to carry this class's LayoutParams, which the
                // generate methods below supply.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                /**
                 * 如果当前宽度+子View宽度 <=剩余最大宽度 说明子View放在当前行 行高取其中最大值
                 */
                if (lineWidth + childWidth <= contentWidth) {
                    // Example: with a content width of 300 and children 120, 120 and 120 wide and
                    // 40 high, the first two share a row (240). The third one breaks to a second
                    // row, which gives a width of 240, a height of 80 and 2 lines.
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                } else {
                    // lineBreaks counts rows started after the first, so reaching maxLines means
                    // this child would open row maxLines + 1, and measuring stops there. The
                    // unfinished row is still added after the loop.
                    lineBreaks++;
                    if(lineBreaks == maxLines){
                        break;
                    }else {
                        if (childWidth >= contentWidth) {
                            // 超宽标签占满整行
                            if (i == count -1 || lineBreaks == maxLines-1) {
                                maxWidth = contentWidth;
                            }else {
                                height += childHeight;
                                if(i == 0){
                                    maxWidth = contentWidth;
                                }else {
                                    maxWidth = contentWidth;
                                    lineNum++;
                                }
                            }
                            // An over-wide child makes the measured width the full content width,
                            // and zeroing childWidth lets the next child count from an empty row
                            // width.
                            childWidth = 0;
                        } else {
                            maxWidth = Math.max(lineWidth, maxWidth);
                        }
                        height += lineHeight;
                        lineNum++;
                        lineHeight = childHeight;
                        lineWidth = childWidth;
                    }
                }
            }
            // The reported width is the wider of the last open row and the widest finished row.
            width = Math.max(lineWidth, maxWidth);
            viewWidth = width;
            // count includes GONE children. With one row allowed, or exactly one child, the height
            // is only the last row's height (40 in the example with maxLines 1) and the line count
            // is 1.
            if (maxLines != 1 && count != 1) {
                height += lineHeight;
                lineNum++;
            } else {
                height = lineHeight;
                lineNum = 1;
            }
        }

        /**
         * 设置最终宽高
         */
        lineCount = maxLines <= 0 ? 0 : (lineNum < maxLines ? lineNum : maxLines);

        // An EXACTLY spec takes the given size. Any other mode reports the content size plus
        // padding.
        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Scratch lists reused by each onLayout pass and cleared at its start.
     */
    private List<Integer> lineHeights = new ArrayList<Integer>();
    private List<View> currentLine = new ArrayList<View>();
    private List<List<View>> lineViews = new ArrayList<List<View>>();

    /**
     * 布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lineHeights.clear();
        lineViews.clear();
        currentLine.clear();
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        // Rows here are split by a simpler rule than in onMeasure, with no maxLines stop and no
        // special case for over-wide children. A child wider than the available width on an empty
        // row still breaks, which records an empty row of height 0 before it.
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            /**
             * 根据子View的宽度得出当前行数
             */
            if (childWidth + lineWidth > width - getPaddingLeft() - getPaddingRight()) {
                /**
                 * 如果需要换行，则记录高度和此行的子View
                 */
                lineHeights.add(lineHeight);
                // The list object itself is stored, which is why currentLine is replaced rather
                // than cleared below. Clearing it would empty the stored row.
                lineViews.add(currentLine);
                /**
                 * 重置currentLine，并记录新的宽和高
                 */
                currentLine = new ArrayList<View>();
                lineWidth = 0;
                lineHeight = childHeight;
            }
            /**
             * 如果本行可显示，则取最大高度保存记录
             */
            lineHeight = Math.max(lineHeight, childHeight);
            lineWidth += childWidth;
            /**
             * 将当前子View传入currentLine
             */
            currentLine.add(child);
        }

        // The open row is always stored, so lineViews holds at least one row even when no child is
        // visible.
        lineHeights.add(lineHeight);
        lineViews.add(currentLine);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = lineViews.size();
        // Only the first maxLines rows are positioned. Children in later rows get no layout call
        // in this pass.
        int loopNum = lineNum < maxLines ? lineNum : maxLines;

        for (int i = 0; i < loopNum; i++) {
            currentLine = lineViews.get(i);
            lineHeight = lineHeights.get(i);

            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                // Only an exact CENTER_VERTICAL value centers the child, and any other gravity
                // aligns it to the row top. Example: with a row height of 40 and a child 20 high,
                // tc is top + 10 + topMargin.
                if (lp.gravity == Gravity.CENTER_VERTICAL) {
                    tc = top + (lineHeight - child.getMeasuredHeight()) / 2 + lp.topMargin;
                    bc = tc + child.getMeasuredHeight();
                }
                child.layout(lc, tc, rc, bc);

                // The step includes both margins, matching the widths used to split the rows.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            left = getPaddingLeft();
            // The next row starts below the tallest child of this row, margins included.
            top += lineHeight;
        }
    }

    public LayoutParams newLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams newDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The MarginLayoutParams copy used here keeps width and height only, so margins start at 0
        // and gravity at NO_GRAVITY.
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        private int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
            // Reads the first attribute of the TagFlowLayout styleable, falling back to NO_GRAVITY
            // when it is not set.
            gravity = a.getInt(0, gravity);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

    /**
     * Meaningful only after a measure pass.
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * requestLayout makes the new limit take effect on the next measure and layout.
     */
    public void setNumLine(int maxLines){
        this.maxLines = maxLines;
        requestLayout();
    }

    public int getViewWidth(){
        return viewWidth;
    }
}
