/*
 * Holds padding for a map view and turns it into a shifted visual centre, which is pushed to the
 * map whenever the padding or the view's bounds change. The padding is applied only when both the
 * view and the map are set and the padding fits inside the view. applyPadding adds the same
 * padding to bounds-based camera updates. setMap must be called before padding can take effect.
 */
package com.meituan.qcs.android.map.business;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.meituan.qcs.android.map.factory.CameraUpdateFactory;
import com.meituan.qcs.android.map.interfaces.CameraUpdate;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.BaseCameraUpdate;

public class PaddingHolder {

    /**
     * Global switch shared by all instances; it affects only applyPadding, not the re-centring.
     */
    public static boolean paddingEnabled = true;

    private View view;
    private QcsMap map;

    public PaddingHolder(View view) {
        this.view = view;
        if (this.view == null) {
            return;
        }

        // Re-centres after real size changes only. Unchanged bounds and all-zero bounds, as seen
        // before the first layout, are skipped.
        this.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // view 变化才重新设置地图中心点
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                if (isPaddingFit()) {
                    Point p = getCenterPoint();
                    map.setPointToCenter(p.x, p.y);
                }
            }
        });
    }

    public void setMap(QcsMap map) {
        this.map = map;
    }

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * Values are pixels per side. The map is re-centred at once when they fit; otherwise they are
     * just stored and the next layout change tries again.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        if (isPaddingFit()) {
            Point p = getCenterPoint();
            map.setPointToCenter(p.x, p.y);
        }
    }

    /**
     * Only the three bounds-based update types (9, 10, 11) are rewritten, with holder padding
     * added to each side and passed as left, right, top, bottom. Any other type, a missing bounds
     * value or a failed cast returns the update unchanged.
     */
    public CameraUpdate applyPadding(CameraUpdate update) {
        if (!paddingEnabled) {
            return update;
        }
        if (!isPaddingFit() || update == null) {
            return update;
        }

        try {
            BaseCameraUpdate baseUpdate = (BaseCameraUpdate)update;
            switch (baseUpdate.type) {
                case 9: {
                    if (baseUpdate.bounds == null) {
                        return update;
                    }
                    return CameraUpdateFactory.newLatLngBoundsWithPadding(baseUpdate.bounds, baseUpdate.padding + paddingLeft, baseUpdate.padding + paddingRight
                            , baseUpdate.padding + paddingTop, baseUpdate.padding + paddingBottom);
                }
                case 10: {
                    if (baseUpdate.rectBounds == null) {
                        return update;
                    }
                    return CameraUpdateFactory.newLatLngBoundsWithPadding(baseUpdate.rectBounds, baseUpdate.paddingLeft + paddingLeft, baseUpdate.paddingRight + paddingRight
                            , baseUpdate.paddingTop + paddingTop, baseUpdate.paddingBottom + paddingBottom);
                }
                case 11: {
                    if (baseUpdate.symmetricBounds == null) {
                        return update;
                    }
                    return CameraUpdateFactory.newLatLngBoundsWithPadding(baseUpdate.symmetricBounds, baseUpdate.horizontalPadding + paddingLeft, baseUpdate.horizontalPadding + paddingRight
                            , baseUpdate.verticalPadding + paddingTop, baseUpdate.verticalPadding + paddingBottom);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return update;
    }

    /**
     * Expects a non-null view. The centre moves by half the padding difference: a 1080x1920 view
     * with left 100, right 0, top 200 and bottom 400 gives ((1080 + 100) / 2, (1920 + 200 - 400) /
     * 2) = (590, 860).
     */
    public Point getCenterPoint() {
        int tTotalWidth = view.getWidth();
        int tTotalHeight = view.getHeight();
        int tMapWidth = tTotalWidth + paddingLeft - paddingRight;
        int tMapHeight = tTotalHeight + paddingTop - paddingBottom;
        int x = tMapWidth / 2;
        int y = tMapHeight / 2;
        return new Point(x, y);
    }

    public PointF getCenterRatio() {
        Point p = getCenterPoint();
        return toRelativePoint(p.x, p.y);
    }

    /**
     * A view with zero width or height gives infinite or NaN ratios, since this is float division.
     */
    public PointF toRelativePoint(int x, int y) {
        if (view == null) {
            return null;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        return new PointF((float)x / viewWidth, (float)y / viewHeight);
    }

    /**
     * 求一个点关于view中心的对称点
     */
    public Point getOppositePoint(int x, int y) {
        if (view == null) {
            return null;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        return new Point(viewWidth - x, viewHeight - y);
    }

    public int getViewWidth() {
        return view == null ? 0 : view.getWidth();
    }

    public int getViewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    /**
     * False until both a view and a map are set, which also protects the setPointToCenter calls.
     */
    private boolean isPaddingFit() {
        if (view == null || map == null) {
            return false;
        }

        int tTotalWidth = view.getWidth();
        int tTotalHeight = view.getHeight();
        return paddingLeft + paddingRight <= tTotalWidth && paddingTop + paddingBottom <= tTotalHeight;
    }
}
