/*
 * Stand-in for the MSI map library's move along a line (MarkerMoveAlongAnimator): a marker carried along
 * the line's points at an even speed in the given time, turned to its way when asked, the line behind it
 * erased when asked; told where it ended.
 */
package com.meituan.msi.lib.map.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.meituan.msi.lib.map.view.model.MsiMarker;
import com.meituan.msi.lib.map.view.model.MsiPolyline;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarkerMoveAlongAnimator {

    public interface AnimateEndListener {
        void animateEnd(LatLng latLng);
    }

    public MsiMarker msiMarker;
    private ValueAnimator animator;
    private LatLng[] points;
    private double[] distances;
    private MsiPolyline polyline;
    private boolean autoRotate;
    private boolean autoErase;
    private int index;
    private boolean stopped;
    private AnimateEndListener listener;

    public void setUp(MsiMarker msiMarker, int duration, LatLng[] points, MsiPolyline polyline,
                      boolean autoRotate, boolean autoErase) {
        this.msiMarker = msiMarker;
        this.points = points;
        this.polyline = polyline;
        this.autoRotate = autoRotate;
        this.autoErase = autoErase;
        distances = new double[points.length];
        for (int i = 1; i < points.length; i++) {
            distances[i] = distances[i - 1] + Math.hypot(points[i].latitude - points[i - 1].latitude,
                    points[i].longitude - points[i - 1].longitude);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.animateEnd(MarkerMoveAlongAnimator.this.msiMarker.getPosition());
                }
            }
        });
    }

    private void moveTo(float fraction) {
        if (stopped || points.length == 0) {
            return;
        }
        double total = distances[points.length - 1];
        double at = total * fraction;
        int i = 0;
        while (i < points.length - 2 && distances[i + 1] < at) {
            i++;
        }
        index = i;
        LatLng position = points[i];
        if (points.length > 1) {
            LatLng from = points[i];
            LatLng to = points[i + 1];
            double length = distances[i + 1] - distances[i];
            double f = length == 0 ? 1 : Math.min(1, (at - distances[i]) / length);
            position = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f);
            if (autoRotate) {
                float bearing = (float) Math.toDegrees(Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude));
                msiMarker.getMarker().setRotation(360 - bearing);
            }
        }
        msiMarker.getMarker().setPosition(position);
        if (autoErase && polyline != null && polyline.getPolyline() != null) {
            List<LatLng> rest = new ArrayList<>();
            rest.add(position);
            rest.addAll(Arrays.asList(points).subList(i + 1, points.length));
            polyline.getPolyline().setPoints(rest);
        }
    }

    public void setAnimateEndListener(AnimateEndListener listener) {
        this.listener = listener;
    }

    public void start() {
        stopped = false;
        animator.start();
    }

    /** Stops where the marker is; the end is still told. */
    public void stop() {
        stopped = true;
        animator.end();
    }

    /** Stops where the marker is, without telling the end. */
    public void cancel() {
        listener = null;
        stop();
    }

    /** The point of the line the marker last left. */
    public int getIndex() {
        return index;
    }
}
