/*
 * Stand-in for the MSI map library's marker translation (MarkerTranslateAnimator): a marker moved through
 * key frames, one after another, each a straight move in its time, turned first when the frame says so.
 */
package com.meituan.msi.lib.map.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.meituan.msi.lib.map.view.map.MsiMapView;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MarkerTranslateAnimator {

    /** One move: its time (ms), where it starts and ends, and the marker's rotation (0: unchanged). */
    public static class KeyFrame {
        public int duration;
        public double startLatitude;
        public double startLongitude;
        public double endLatitude;
        public double endLongitude;
        public float rotate;
    }

    public final Animator animator;

    public MarkerTranslateAnimator(List<KeyFrame> frames, final Marker marker, MsiMapView mapView) {
        List<Animator> moves = new ArrayList<>();
        for (final KeyFrame frame : frames) {
            ValueAnimator move = ValueAnimator.ofFloat(0f, 1f);
            move.setDuration(frame.duration);
            move.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (frame.rotate != 0) {
                        marker.setRotation(frame.rotate);
                    }
                }
            });
            move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    marker.setPosition(new LatLng(frame.startLatitude + (frame.endLatitude - frame.startLatitude) * f,
                            frame.startLongitude + (frame.endLongitude - frame.startLongitude) * f));
                }
            });
            moves.add(move);
        }
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(moves);
        animator = set;
    }
}
