/*
 * Draws the device position on a QcsMap as a marker plus an accuracy circle and can make the
 * camera and marker follow it. setEnabled(true) activates the LocationSource with a weakly held
 * listener. Each fix then goes through onLocationChanged and updateLocation, which create or move
 * the overlays and call moveCameraForMode for the current locationMode. In modes 4 to 6 an
 * orientation sensor also feeds onSensorChanged, which turns the marker or the camera. applyStyle
 * sets the mode and builds the overlay options; if no style was applied before the first fix, a
 * default MyLocationStyle is applied.
 */
package com.meituan.qcs.android.map.model;

import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meituan.qcs.android.map.Logger;
import com.meituan.qcs.android.map.factory.CameraUpdateFactory;
import com.meituan.qcs.android.map.interfaces.Circle;
import com.meituan.qcs.android.map.interfaces.LocationSource;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.android.map.interfaces.QcsMap;

import java.lang.ref.WeakReference;

public class CustomMyLocation implements SensorEventListener {
    private QcsMap map;
    private int locationMode;
    private MarkerOptions markerOptions;
    private Marker marker;
    private CircleOptions circleOptions;
    private Circle circle;
    private LatLng lastLatLng;
    private float lastAccuracy;
    private float lastBearing;
    /**
     * Length in milliseconds of the circle-radius animation, taken from the style's fastest
     * interval. A value of 0 or less makes the radius jump instead of animating.
     */
    private long animDuration;
    private ValueAnimator animator;
    private LocationSource locationSource;
    private LocationSource.OnLocationChangedListener locationListener;
    private Location lastLocation;
    /**
     * volatile because location and sensor callbacks read it while setEnabled and clear write it.
     */
    private volatile boolean enabled;
    private SensorManager sensorManager;
    /**
     * Time of the last applied sensor update, used to throttle onSensorChanged.
     */
    private long lastSensorTime;
    private Context context;

    public CustomMyLocation(@NonNull QcsMap map) {
        this.map = map;
    }

    /**
     * Converts the display's Surface rotation to degrees that are added to the compass reading.
     * ROTATION_270 is returned as -90, which is the same angle modulo 360. ROTATION_0, a null
     * context or any failure gives 0.
     */
    private static int getDisplayRotation(Context context) {
        if (context == null) return 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                switch (wm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        return 90;
                    case Surface.ROTATION_180:
                        return 180;
                    case Surface.ROTATION_270:
                        return -90;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void applyStyle(MyLocationStyle style) {
        if (style == null) return;
        // The mode is switched first, so the old mode's rotation or camera state is reset before
        // the overlays are restyled.
        setLocationMode(style.getLocationType());
        applyStyleToOverlays(style);
    }

    public void setLocationSource(LocationSource source) {
        // The old source is deactivated only if it was activated, which happens only while
        // enabled.
        if (locationSource != null && enabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (enabled) {
            // The new source is activated with a fresh listener; while disabled, activation waits
            // for setEnabled(true).
            setTracking(enabled);
        }
    }

    public void setEnabled(boolean enabled, Context context) {
        // Repeated calls with the same flag return early, so the context is only replaced when the
        // state actually flips.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        // Kept for sensor registration and display-rotation lookups; it is released by clear.
        this.context = context;
        setTracking(enabled);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
    }

    public Marker getMarker() {
        return marker;
    }

    public Circle getCircle() {
        return circle;
    }

    /**
     * Returns the object to a disabled, empty state: overlays are removed, the source is
     * deactivated and dropped, the cached fix and listener are forgotten, and the sensor is
     * unregistered. locationMode is not reset. Showing the position again needs a new source and
     * setEnabled(true).
     */
    public void clear() {
        markerOptions = null;
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        circleOptions = null;
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        animator = null;
        if (locationSource != null) {
            locationSource.deactivate();
            locationSource = null;
        }
        enabled = false;
        lastLatLng = null;
        lastAccuracy = 0;
        lastBearing = 0f;
        lastLocation = null;
        locationListener = null;
        unregisterSensor();
        context = null;
    }

    private void updateLocation(Location location) {
        if (!enabled) return;
        if (location == null) return;
        if (map == null) {
            return;
        }
        // Options are null before any applyStyle call and after clear; applying a default style
        // here also sets the mode to that style's location type.
        if (markerOptions == null || circleOptions == null) {
            applyStyle(new MyLocationStyle());
        }
        // The fix's latitude and longitude are used as they are, with no conversion.
        LatLng location_wgs84 = new LatLng(location.getLatitude(), location.getLongitude());
        // When both overlays exist they are moved. Otherwise the else branch creates whichever one
        // is missing, so the first fix adds them to the map.
        if (circle != null && marker != null) {
            marker.setPosition(location_wgs84);
            circle.setCenter(location_wgs84);
            moveCameraForMode(location, location_wgs84);
            // The radius is animated only when accuracy changed. For example, with circle radius
            // 30, new accuracy 12 and animDuration 500, the radius eases from 30 to 12 over 500
            // ms.
            if (animDuration > 0 && location.getAccuracy() != lastAccuracy) {
                if (animator != null) {
                    // Cancelling the running animation keeps two animators from writing competing
                    // radii to the same circle.
                    animator.cancel();
                }
                animator = ValueAnimator.ofFloat((float) circle.getRadius(),
                        location.getAccuracy());
                animator.setDuration(animDuration);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The circle can be removed by setTracking or clear while the animation is
                        // still running.
                        if (circle != null) {
                            circle.setRadius((Float) animation.getAnimatedValue());
                        }
                    }
                });
                animator.start();
            } else {
                // This branch covers both an unchanged accuracy and a disabled animation, setting
                // the radius directly.
                if (circle != null) circle.setRadius(location.getAccuracy());
            }
        } else {
            if (circle == null) {
                circleOptions.setRadius(location.getAccuracy());
                circleOptions.setCenter(location_wgs84);
                circle = map.addCircle(circleOptions);
            }
            if (marker == null) {
                markerOptions.setPosition(location_wgs84);
                marker = map.addMarker(markerOptions);
            }
            moveCameraForMode(location, location_wgs84);
        }
        // Recorded after drawing so that setLocationMode and onSensorChanged can recenter on the
        // most recent point, and so the next fix can detect an accuracy change.
        lastLatLng = location_wgs84;
        lastAccuracy = location.getAccuracy();
    }

    /**
     * Applies the per-fix behaviour of the current mode. Modes 0 and 1 and unknown values turn the
     * marker to the GPS bearing, and mode 0 also centers the camera. Mode 2 does nothing. Mode 3
     * centers the camera with the fix's bearing at the current zoom. Modes 4 to 6 rely on the
     * sensor for rotation; 4 and 6 also center the camera, with mode 6 using a 250 ms animation.
     * It is called only after updateLocation has assigned the marker, and it is synchronized with
     * setLocationMode so a mode change cannot happen partway through.
     */
    private synchronized void moveCameraForMode(Location location, LatLng location_wgs84) {
        switch (locationMode) {
            case 0:
                marker.setRotation(location.getBearing());
                map.animateCamera(CameraUpdateFactory.newLatLng(location_wgs84));
                break;
            case 1:
                marker.setRotation(location.getBearing());
                break;
            case 2:
                break;
            case 3:
                map.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new com.meituan.qcs.android.map.model.CameraPosition(location_wgs84, map.getZoomLevel(), 0, location
                                .getBearing())));
                break;
            case 4:
                // registerSensor returns early once sensorManager is set, so calling it on every
                // fix registers the listener only once.
                registerSensor(context);
                map.animateCamera(CameraUpdateFactory.newLatLng(location_wgs84));
                break;
            case 5:
                registerSensor(context);
                break;
            case 6:
                registerSensor(context);
                map.animateCamera(CameraUpdateFactory.newLatLng(location_wgs84), 250, null);
                break;
            default:
                marker.setRotation(location.getBearing());
                break;
        }
    }

    /**
     * Undoes what the old mode left behind before the new mode is stored: marker rotation goes
     * back to 0 for modes 0, 1, 4 and 5, and the camera bearing goes back to 0 at the last point
     * for mode 3 (animated) and mode 6 (instant). Unregistering the sensor first stops stale
     * sensor updates; a sensor-driven mode registers again on its next fix.
     */
    private synchronized void setLocationMode(int mode) {
        if (locationMode == mode) return;
        unregisterSensor();
        // reset old status
        switch (locationMode) {
            case 0:
                if (marker != null) marker.setRotation(0);
                break;
            case 1:
                if (marker != null) marker.setRotation(0);
                break;
            case 2:
                break;
            case 3:
                // Without a previous fix there is no point to recenter on, so the camera is left
                // as it is.
                if (map != null && lastLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new com.meituan.qcs.android.map.model.CameraPosition(lastLatLng, map.getZoomLevel(), 0,
                                    0)));
                }
                break;
            case 4:
                if (marker != null) marker.setRotation(0);
                break;
            case 5:
                if (marker != null) marker.setRotation(0);
                break;
            case 6:
                if (map != null && lastLatLng != null) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new com.meituan.qcs.android.map.model.CameraPosition(lastLatLng, map.getZoomLevel(), 0,
                                    0)));
                }
                break;
            default:
                break;
        }
        locationMode = mode;
    }

    /**
     * Restyles live overlays in place or, if they do not exist yet, builds the options that
     * updateLocation will use to create them. The style's rotation value becomes the marker
     * z-index and the circle gets one less, so the circle sits below the marker. For example, a
     * value of 3 gives marker 3 and circle 2.
     */
    private void applyStyleToOverlays(MyLocationStyle style) {
        if (marker != null) {
            marker.setAnchor(style.getAnchorU(), style.getAnchorV());
            marker.setIcon(style.getIcon());
            marker.setZIndex(style.getRotation());
        } else {
            markerOptions =
                    new MarkerOptions()
                            .setVisible(true)
                            .setZIndex(style.getRotation())
                            .setAnchor(style.getAnchorU(), style.getAnchorV())
                            .setIcon(style.getIcon());
        }
        if (circle != null) {
            circle.setStrokeColor(style.getStrokeColor());
            circle.setFillColor(style.getFillColor());
            circle.setStrokeWidth(style.getStrokeWidth());
            circle.setZIndex((int) (style.getRotation() - 1));
            // The circle's visibility follows the style's isMyLocationEnabled; the marker is
            // always created visible.
            circle.setVisible(style.isMyLocationEnabled());
        } else {
            circleOptions =
                    new CircleOptions()
                            .setVisible(style.isMyLocationEnabled())
                            .setZIndex((int) (style.getRotation() - 1))
                            .setFillColor(style.getFillColor())
                            .setStrokeColor(style.getStrokeColor())
                            .setStrokeWidth(style.getStrokeWidth());
            // animDuration is set only when the circle options are rebuilt, so restyling while a
            // circle exists keeps the previous duration.
            animDuration = style.getFastestInterval();
        }
    }

    /**
     * Entry point for the weak listener. The fix is cached even when disabled, overlays are
     * updated next, and the external listener is notified last, after the map already shows the
     * new position.
     */
    void onLocationChanged(Location location) {
        lastLocation = location;
        updateLocation(location);
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    private void setTracking(boolean track) {
        if (track) {
            if (locationSource != null) {
                // A new listener is created on every activation; it holds this object only weakly.
                locationSource.activate(new CustomLocationChangedListener(this));
            }
        } else {
            // Stopping tracking removes both overlays and clears the cached point, accuracy and
            // bearing, so the next enable starts drawing from scratch. The mode is kept.
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            if (circle != null) {
                circle.remove();
                circle = null;
            }
            if (locationSource != null) {
                locationSource.deactivate();
            }
            unregisterSensor();
            lastLatLng = null;
            lastAccuracy = 0;
            lastBearing = 0;
        }
    }

    /**
     * Registers with the first orientation sensor at normal delay. Because sensorManager is
     * assigned before registration, a failed attempt is not retried until unregisterSensor clears
     * it. An empty sensor list makes get(0) throw, and the catch prints the exception.
     */
    private void registerSensor(Context context) {
        if (context == null) return;
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            try {
                if (sensorManager != null) {
                    Sensor sensor =
                            sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0);
                    if (sensor == null) {
                        Logger.debug("registerSensor: not support sensor");
                        return;
                    }
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Clearing the manager lets the next registerSensor call fetch it again and register
            // anew.
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // 传感器 100毫秒更新一次
            if (System.currentTimeMillis() - lastSensorTime < 1000 / 10) {
                return;
            }
            // values[0] is the azimuth in degrees; the display rotation is added so the heading
            // matches the screen orientation.
            float degree = sensorEvent.values[0];
            degree = (degree + getDisplayRotation(context)) % 360;
            // 去除阈值 值域-180~180
            if (degree > 180) {
                degree = degree - 360;
            } else if (degree < -180) {
                degree = degree + 360;
            }
            Logger.debug("onSensorChanged: " + lastBearing);
            // Changes under 3 degrees are ignored to avoid jitter. lastSensorTime is updated only
            // after an applied change, so the 100 ms throttle counts from the last applied change.
            if (Math.abs(lastBearing - degree) >= 3) {
                lastBearing = Float.isNaN(degree) ? 0 : degree;
                if (locationMode == 4 || locationMode == 5) {
                    if (marker != null) {
                        marker.setRotation(lastBearing);
                    }
                } else if (locationMode == 6) {
                    if (map != null && lastLatLng != null) {
                        // The camera is turned by the negated heading over 100 ms, keeping the
                        // current zoom.
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                                new com.meituan.qcs.android.map.model.CameraPosition(lastLatLng, map.getZoomLevel(), 0,
                                        -lastBearing)), 100, null);
                    }
                }
                lastSensorTime = System.currentTimeMillis();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Holds the owner through a WeakReference so that a LocationSource keeping this listener does
     * not keep CustomMyLocation alive. After the owner is collected, fixes are dropped.
     */
    private static class CustomLocationChangedListener implements
            LocationSource.OnLocationChangedListener {
        private WeakReference<CustomMyLocation> locationRef;

        public CustomLocationChangedListener(CustomMyLocation delegate) {
            this.locationRef = new WeakReference<>(delegate);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (locationRef.get() != null) {
                locationRef.get().onLocationChanged(location);
            }
        }
    }

}
