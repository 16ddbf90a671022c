/*
 * Lays out children in layers keyed by each child's zIndex. Children that share a zIndex are
 * stacked top to bottom from y 0, and separate layers overlap, with later children drawn over
 * earlier ones. addView keeps the children sorted by ascending zIndex, so each layer is one
 * contiguous run, which onMeasure and onLayout both rely on. onMeasure tracks each layer's running
 * height in layerHeights and sizes the container to the widest child and the tallest layer.
 * onLayout repeats the same stacking to place the children.
 */
package com.dianping.titans.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.android.knb.R;

public class ZIndexFrameLayout extends ViewGroup {

  /**
   * Running stacked height per zIndex, cleared on every measure pass; a zIndex not yet seen reads
   * as 0.
   */
  private final SparseIntArray layerHeights = new SparseIntArray();


  public ZIndexFrameLayout(Context context) {
    this(context, null);
  }

  public ZIndexFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ZIndexFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ZIndexFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAttributes(context, attrs, defStyleAttr, defStyleRes);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
  }

  /**
   * @param after  if inserting after same zIndex, after should be true
   */
  private int findInsertIndex(int zIndex, boolean after) {
    // With after true, the scan stops at the first child whose zIndex is equal or greater, which
    // is the start of that zIndex's run. With false, it stops at the first greater zIndex, which
    // is the end of the run. For zIndices [1,1] and zIndex 1, true gives 0 and false gives 2; with
    // no match the result is the child count.
    int count = getChildCount();
    for (int i = 0; i < count; ++i) {
      LayoutParams pa = (LayoutParams) getChildAt(i).getLayoutParams();
      if (pa.zIndex > zIndex || pa.zIndex == zIndex && after) {
        return i;
      }
    }
    return count;
  }

  public void addViewWithZIndex(View child, boolean after, LayoutParams paramsWithZIndex) {
    // Passes the flag straight through, so after true inserts ahead of any existing children with
    // the same zIndex.
    int index = findInsertIndex(paramsWithZIndex.zIndex, after);
    addView(child, index, paramsWithZIndex);
  }

  /**
   * @param index used only if it is the first or the last position of the children with the
   *              same zIndex, otherwise the child is added after them
   */
  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    LayoutParams newParams;
    if (params == null) {
      newParams = (LayoutParams) generateDefaultLayoutParams();
    } else if (!(params instanceof LayoutParams)) {
      newParams = (LayoutParams) generateLayoutParams(params);
    } else {
      newParams = (LayoutParams) params;
    }
    // -1 means append, as in ViewGroup.addView.
    if (index == -1) {
      index = getChildCount();
    }

    // Only the start or end of the same-zIndex run is accepted; any other index falls back to the
    // end. For [0,1,1,2], appending zIndex 1 (index 4) gives start 1 and end 3, so the child
    // goes in at 3.
    int afterIndex = findInsertIndex(newParams.zIndex, true);
    int beforeIndex = -1;
    // When index already equals the run start, the run end is not needed and beforeIndex stays -1,
    // unused.
    if (index != afterIndex) {
      beforeIndex = findInsertIndex(newParams.zIndex, false);
    }

    if (index == beforeIndex || index == afterIndex) {
      super.addView(child, index, newParams);
    } else {
      super.addView(child, beforeIndex, newParams);
    }
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // Default children span the width, wrap their height and sit in layer 0.
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
    return new LayoutParams(params);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // top restarts at 0 whenever the zIndex changes, which relies on same-zIndex children being
    // contiguous. For zIndices [0,0,1] with heights 30, 40 and 20, the tops are 0, 30 and 0. Every
    // child is placed at x 0 with its measured width.
    int lastZIndex = Integer.MAX_VALUE;
    int top = 0;
    for (int i = 0, n = getChildCount(); i < n; ++i) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        int zIndex = ((LayoutParams) child.getLayoutParams()).zIndex;
        if (lastZIndex != zIndex) {
          top = 0;
          lastZIndex = zIndex;
        }
        int height = child.getMeasuredHeight();
        child.layout(0, top, child.getMeasuredWidth(), top + height);
        top += height;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    layerHeights.clear();
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int maxWidth = 0;
    int maxHeight = 0;
    boolean hasMatchParent = false;

    for (int i = 0, n = getChildCount(); i < n; ++i) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        LayoutParams pa = (LayoutParams) child.getLayoutParams();
        if (!hasMatchParent && pa.width == LayoutParams.MATCH_PARENT) {
          hasMatchParent = true;
        }

        int zIndex = pa.zIndex;
        // Each child gets only what is left of its layer: with a 100px limit and earlier layer
        // children of 30 and 50, the next child is measured against 20, clamped at 0 once the
        // layer is full.
        int top = layerHeights.get(zIndex);
        int usableHeight = heightSize;
        if (top != 0) {
          usableHeight = Math.max(0, usableHeight - top);
        }
        measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(usableHeight, heightMode));

        top += child.getMeasuredHeight();
        layerHeights.put(zIndex, top);
        maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        maxHeight = Math.max(maxHeight, top);
      }
    }
    // Takes the widest child and the tallest layer total directly, without resolving them against
    // the incoming specs.
    setMeasuredDimension(maxWidth, maxHeight);

    if (hasMatchParent) {
      for (int i = 0, n = getChildCount(); i < n; ++i) {
        View child = getChildAt(i);
        if (child.getVisibility() != GONE) {
          LayoutParams pa = (LayoutParams) child.getLayoutParams();
          if (pa.width == LayoutParams.MATCH_PARENT) {
            // Measures MATCH_PARENT children again at exactly the container's new width, this time
            // with the original height spec rather than their layer's remaining height.
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            measureChild(child, widthMeasureSpec2, heightMeasureSpec);
          }
        }
      }
    }
  }

  public static class LayoutParams extends ViewGroup.LayoutParams {

    public int zIndex;

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZIndexFrameLayout_Layout);
      if (array != null) {
        try {
          // A missing zIndex attribute gives 0.
          zIndex =
              array.getInt(R.styleable.ZIndexFrameLayout_Layout_zIndex, 0);
        } finally {
          array.recycle();
        }
      }
    }

    public LayoutParams(android.view.ViewGroup.LayoutParams source) {
      super(source);
      // Only params of this class carry their zIndex over; any other source lands in layer 0.
      if (source instanceof LayoutParams) {
        zIndex = ((LayoutParams) source).zIndex;
      }
    }
  }

}
