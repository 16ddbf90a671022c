/*
 * Draws an animated three-ring ripple on an MTMap at one position, optionally with a small icon
 * marker at its center. setColors parses the ring colors, and handleRipples then builds three
 * circle options from them. handleRipples either adds the circles and starts a looping animator at
 * once, or waits for the icon load callback to do so. Each animation frame rewrites the circles'
 * radius, alpha and stroke width from a 0 to 1850 timeline. removeRippleView cancels the animator,
 * removes the map objects it holds and bumps loadGeneration so a late icon result is dropped.
 */
package com.meituan.msi.lib.map.view.model;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.ColorUtils;
import com.meituan.msi.lib.map.utils.ImageUtils;
import com.meituan.msi.util.DisplayUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MsiRippleView {

    /**
     * ARGB ints, 0 until setColors runs; the animator keeps only their RGB parts and computes
     * alpha per frame.
     */
    private int insideFillColor = 0;
    private int middleFillColor = 0;
    private int outerFillColor = 0;

    private Marker marker;
    private Circle insideCircle;
    private Circle middleCircle;
    private Circle outerCircle;
    private final MTMap mtMap;

    private ValueAnimator animator;
    /**
     * Raised by each icon load and by removeRippleView; a load callback acts only if its captured
     * value still matches, so only the newest load that was not removed since adds objects.
     */
    private int loadGeneration = 0;
    //动画总时长
    private static final int animateTime = 1850;

    public MsiRippleView(MTMap mtMap) {
        this.mtMap = mtMap;
    }

    /**
     * Must run before handleRipples, which copies these fields into the circle options;
     * startAnimate also reads them.
     */
    public void setColors(String outerFillColor, String middleFillColor, String insideFillColor) {
        this.outerFillColor = ColorUtils.parseColor(outerFillColor, "outerFillColor");
        this.middleFillColor = ColorUtils.parseColor(middleFillColor, "middleFillColor");
        this.insideFillColor = ColorUtils.parseColor(insideFillColor, "insideFillColor");
    }

    public void handleRipples(LatLng latLng, String iconPath, final MapContext context) {
        final CircleOptions insideOptions = new CircleOptions();
        insideOptions.setCenter(latLng);
        insideOptions.setFillColor(insideFillColor);
        insideOptions.setStrokeWidth(0);

        final CircleOptions middleOptions = new CircleOptions();
        middleOptions.setCenter(latLng);
        middleOptions.setFillColor(middleFillColor);
        middleOptions.setStrokeWidth(0);

        final CircleOptions outerOptions = new CircleOptions();
        outerOptions.setCenter(latLng);
        // The outer ring is drawn only as a stroke: fill 0 is transparent, and the stroke starts
        // at 4dp before the animator rewrites it.
        outerOptions.setFillColor(0);
        outerOptions.setStrokeColor(outerFillColor);
        outerOptions.setStrokeWidth(DisplayUtils.dpToPx(4));
        if (TextUtils.isEmpty(iconPath)) {
            addCircle(outerOptions, middleOptions, insideOptions);
            //开始动画
            startAnimate();
        } else {
            final MarkerOptions markerOptions = new MarkerOptions();
            // Captured per load so the callbacks can tell whether a newer load or a removal has
            // happened since.
            final int generation = ++loadGeneration;
            markerOptions.setPosition(latLng);
            markerOptions.setAnchor(0.5f, 0.5f);

            //加载图标后再添加圆形，加载失败时只添加圆形
            ImageUtils.getInstance(context.getContext()).loadBitmap(context, iconPath, "ripple", new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A stale result adds nothing, so no orphan marker or circles appear after
                    // removal or after a second handleRipples call.
                    if (generation != loadGeneration) {
                        return;
                    }
                    Bitmap markerBmp = bitmap;
                    // The icon is scaled to 15dp square; the loaded bitmap itself is not used on
                    // the map.
                    markerBmp = ImageUtils.scaleBitmap(bitmap, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15));
                    markerOptions.setIcon(BitmapDescriptorFactory.fromBitmap(markerBmp));
                    marker = mtMap.addMarker(markerOptions);
                    addCircle(outerOptions, middleOptions, insideOptions);
                    //开始动画
                    startAnimate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // A failed icon still shows the ripple, only without a center marker.
                    addCircle(outerOptions, middleOptions, insideOptions);
                    //开始动画
                    startAnimate();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }


    /**
     * Sets the three circle fields, which startAnimate needs to be non-null before it animates
     * anything.
     */
    private void addCircle(CircleOptions outerOptions, CircleOptions middleOptions, CircleOptions insideOptions) {
        //添加圆形
        outerCircle = mtMap.addCircle(outerOptions);
        middleCircle = mtMap.addCircle(middleOptions);
        insideCircle = mtMap.addCircle(insideOptions);
    }

    private void startAnimate() {
        // Without circles there is nothing to animate, so no animator is created.
        if (outerCircle == null || insideCircle == null || middleCircle == null) {
            return;
        }

        // RGB parts are read once here; each frame only varies the alpha channel.
        int insideFillRed = Color.red(insideFillColor);
        int insideFillGreen = Color.green(insideFillColor);
        int insideFillBlue = Color.blue(insideFillColor);

        int middleFillRed = Color.red(middleFillColor);
        int middleFillGreen = Color.green(middleFillColor);
        int middleFillBlue = Color.blue(middleFillColor);

        int outerFillRed = Color.red(outerFillColor);
        int outerFillGreen = Color.green(outerFillColor);
        int outerFillBlue = Color.blue(outerFillColor);

        // A range of 0 to 1850 over 1850 ms with linear interpolation makes the animated value
        // equal the elapsed milliseconds of the current cycle.
        animator = ValueAnimator.ofInt(0, animateTime);
        animator.setDuration(animateTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Inside radius grows from 10 at 0 to about 17.19 at 599 (599 × 0.012 = 7.188),
                // holds 17 until 700, then shrinks to 17 − 600 × 0.008 = 12.2 at 1300, and is
                // untouched until the cycle restarts.
                if (value < 600) {
                    insideCircle.setRadius(10 + (value * 0.12f) / 10);
                } else if (value >= 600 && value <= 700) {
                    insideCircle.setRadius(17);
                } else if (value > 700 && value <= 1300) {
                    insideCircle.setRadius(17 - ((value - 700) * 0.08) / 10);
                }

                if (value <= 600) {
                    // Alpha rises as 0.077 × value to 46 at 600, then falls from 46 to 46 − 700 ×
                    // 0.065 = 0.5, truncated to 0, at 1300.
                    insideCircle.setFillColor(Color.argb((int) (0.077 * value), insideFillRed, insideFillGreen, insideFillBlue));
                } else if (value > 600 && value <= 1300) {
                    insideCircle.setFillColor(Color.argb((int) ((46) - ((value - 600) * 0.065)), insideFillRed, insideFillGreen, insideFillBlue));
                }


                if (value >= 260 && value < 700) {
                    // Middle radius is untouched below 260, then grows to 23 + 440 × 0.026 = 34.44
                    // at 699, holds 35 from 700 to 799, and shrinks to 35 − 600 × 0.0019 = 33.86
                    // at 1400.
                    middleCircle.setRadius(23 + ((value - 260) * 0.26) / 10);
                } else if (value >= 700 && value < 800) {
                    middleCircle.setRadius(35);
                } else if (value >= 800 && value <= 1400) {
                    middleCircle.setRadius(35 - ((value - 800) * 0.019) / 10);
                }

                //透明度从0增加到15
                if (value <= 700) {
                    // At 700 this gives (int) 14.7 = 14; the falling branch ends at 15 − 700 ×
                    // 0.021 = 0.3, truncated to 0, at 1400.
                    middleCircle.setFillColor(Color.argb((int) (0.021 * value), middleFillRed, middleFillGreen, middleFillBlue));
                } else if (value > 700 && value <= 1400) {
                    middleCircle.setFillColor(Color.argb((int) (15 - ((value - 700) * 0.021)), middleFillRed, middleFillGreen, middleFillBlue));
                }

                if (value >= 400 && value <= 1650) {
                    // Outer radius grows from 30 at 400 to 30 + 1250 × 0.0536 = 97 at 1650, then
                    // stays there until 400 of the next cycle.
                    outerCircle.setRadius(30 + ((value - 400) * 0.536) / 10);
                }

                if (value > 300 && value <= 400) {
                    // Stroke alpha climbs to (int) 7.65 = 7 at 400, then to 43 at 800, then drops
                    // from 46 to (int) 0.1 = 0 at 1650. It is not set again until 300 of the next
                    // cycle, so the ring stays invisible while its radius is still 97.
                    outerCircle.setStrokeColor(Color.argb((int) ((value - 300) * 0.0765), outerFillRed, outerFillGreen, outerFillBlue));
                } else if (value > 400 && value <= 800) {
                    outerCircle.setStrokeColor(Color.argb((int) ((7.65 + (value - 400) * 0.09)), outerFillRed, outerFillGreen, outerFillBlue));
                } else if (value > 800 && value <= 1650) {
                    outerCircle.setStrokeColor(Color.argb((int) ((46 - (value - 800) * 0.054)), outerFillRed, outerFillGreen, outerFillBlue));
                }

                if (value > 400 && value <= 1650) {
                    // Width goes from 3dp at 400 to 3 + 1250 × 0.0008 = 4dp at 1650, and is
                    // converted to pixels and halved before being set.
                    float strokeWidth = (float) (3 + ((value - 400) * 0.0008));
                    float strokeWidthInPx = DisplayUtils.dpToPxFloat(strokeWidth) / 2.0f;
                    outerCircle.setStrokeWidth(strokeWidthInPx);
                }
            }
        });
        // The cycle loops until removeRippleView cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();

    }

    public void removeRippleView() {
        // Bumped first so an icon load still in flight returns without adding a marker or circles.
        loadGeneration++;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (marker != null) {
            marker.remove();
        }
        if (insideCircle != null) {
            insideCircle.remove();
        }
        if (middleCircle != null) {
            middleCircle.remove();
        }
        if (outerCircle != null) {
            outerCircle.remove();
        }

    }
}
