/*
 * Tracks padding around the map view and derives from it the pixel centre of the unpadded area.
 * That centre is given to the map as its camera centre, and the padding is also added to
 * bounds-based camera updates. setPadding and every real layout change of the view recompute the
 * centre, but only after setMap has supplied a map and while the padding fits inside the view. The
 * view's size also bounds info window rendering and drives the point conversion helpers.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.MTMap;

/**
 * 视野边界辅助类
 */
public class PaddingHolder {
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private View view;
    private int height;
    /**
     * A global switch shared by all instances; when false, applyPadding passes every message
     * through unchanged.
     */
    public static boolean enabled = true;
    private MTMap map;

    public PaddingHolder(View view, int height) {
        this.height = height;
        this.view = view;
        if(this.view == null) return;

        this.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skips layouts that leave the bounds unchanged as well as all-zero bounds, so the
                // centre is recomputed only for a real size change.
                if(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }

                if(left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }

                updateCameraCenter();
            }
        });
    }

    private void updateCameraCenter() {
        if (!isPaddingValid()) {
            return;
        }
        Point p = getCenterPoint();

        map.setCameraCenterProportion(p.x, p.y);
    }

    public void setMap(MTMap map) {
        this.map = map;
    }

    /**
     * All four values are stored even when they do not fit; in that case the camera centre is left
     * as it was until a valid padding or layout arrives.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        updateCameraCenter();
    }

    /**
     * 将 padding 叠加到 CameraUpdate 的边界参数上
     */
    public CameraUpdate applyPadding(CameraUpdateMessage message) {
        if(!enabled) {
            return new CameraUpdate(message);
        }

        if (!isPaddingValid() || message == null) {
            return new CameraUpdate(message);
        }

        try {
            // Only three bounds forms are rewritten: type 9 carries one padding for all sides,
            // type 10 one padding per side, and type 13 a horizontal and a vertical padding. Each
            // becomes newLatLngBoundsRect with this holder's padding added per side, in left,
            // right, top, bottom order. For example, padding 20 in a type 9 message with
            // paddingLeft 100 gives a left padding of 120. Other types, missing bounds and any
            // exception fall through to an unchanged CameraUpdate.
            switch (message.type) {
                case 9: {
                    if (message.newLatLngBoundsParamBounds == null) {
                        return new CameraUpdate(message);
                    }
                    return CameraUpdateFactory.newLatLngBoundsRect(message.newLatLngBoundsParamBounds, message.newLatLngBoundsParamPadding + paddingLeft,
                            message.newLatLngBoundsParamPadding + paddingRight,
                            message.newLatLngBoundsParamPadding + paddingTop,
                            message.newLatLngBoundsParamPadding + paddingBottom
                    );
                }
                case 10: {
                    if (message.newLatLngBoundsRectParamBounds == null) {
                        return new CameraUpdate(message);
                    }
                    return CameraUpdateFactory.newLatLngBoundsRect(
                            message.newLatLngBoundsRectParamBounds,
                            message.newLatLngBoundsRectParamPaddingLeft + paddingLeft,
                            message.newLatLngBoundsRectParamPaddingRight + paddingRight,
                            message.newLatLngBoundsRectParamPaddingTop + paddingTop,
                            message.newLatLngBoundsRectParamPaddingBottom +  paddingBottom
                    );
                }
                case 13: {
                    if (message.newLatLngBoundsHorizontalVerticalParamBounds == null) {
                        return new CameraUpdate(message);
                    }
                    return CameraUpdateFactory.newLatLngBoundsRect(
                            message.newLatLngBoundsHorizontalVerticalParamBounds,
                            message.newLatLngBoundsHorizontalVerticalParamPaddingHorizontal + paddingLeft,
                            message.newLatLngBoundsHorizontalVerticalParamPaddingHorizontal + paddingRight,
                            message.newLatLngBoundsHorizontalVerticalParamPaddingVertical + paddingTop,
                            message.newLatLngBoundsHorizontalVerticalParamPaddingVertical +  paddingBottom
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new CameraUpdate(message);
    }

    public Point getCenterPoint() {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // The centre of the area left after padding. A 1000x800 view with left 100, right 300, top
        // 0 and bottom 200 gives ((1000+100-300)/2, (800+0-200)/2) = (400, 300). Integer division
        // truncates odd sums.
        int x = (viewWidth + paddingLeft - paddingRight) / 2;
        int y = (viewHeight + paddingTop - paddingBottom) / 2;
        return new Point(x, y);
    }

    public PointF getCenterProportion() {
        Point p = getCenterPoint();
        return toProportion(p.x, p.y);
    }

    public PointF toProportion(int x, int y) {
        if(view == null) {
            return null;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Float division means a view with zero width or height yields infinity or NaN instead of
        // throwing.
        return new PointF(x * 1f / viewWidth, y * 1f / viewHeight);
    }

    public Point mirrorPoint(int x, int y) {
        if(view == null) {
            return null;
        }

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // Reflects the point through the view's centre; in a 1000x800 view, (100, 50) becomes
        // (900, 750).
        return new Point(viewWidth - x, viewHeight - y);
    }

    public int getViewWidth() {
        // Returns 0 when there is no view, which makes renderInfoWindowBitmap render nothing.
        return view == null ? 0 : view.getWidth();
    }

    public int getViewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    private boolean isPaddingValid() {
        if(view == null || map == null) {
            return false;
        }

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // Valid when each pair of opposite paddings together fits the view, equality included; for
        // example, left 500 plus right 500 in a 1000-wide view still passes.
        return paddingLeft + paddingRight <= viewWidth && paddingTop + paddingBottom <= viewHeight;
    }
}
