/*
 * A circular geofence made of a center point and a radius in meters, checked once in the
 * constructor. contains measures the distance from the center with LocationUtils. Unless told to
 * ignore accuracy, it also accepts a point whose distance, less its accuracy (capped at
 * MAX_ACCURACY), falls inside the radius. Equality compares the center, which uses latitude and
 * longitude only, and the exact radius.
 */
package com.meituan.mars.android.libmain.geofence.model;

import com.meituan.mars.android.libmain.utils.LocationUtils;

public class GeoCircle extends GeoShape {
    private GeoPoint center;
    private double radius;

    /**
     * 创建一个圆形实例
     *
     * @param center 中心点位置
     * @param radius 圆形半径（单位：M）
     * @throws IllegalArgumentException 半径不大于 0 的时候抛出异常
     */
    public GeoCircle(GeoPoint center, double radius) throws IllegalArgumentException {
        this.center = center;
        this.radius = radius;
        // isValid is final, so subclasses cannot weaken this check. A radius of 0, a negative
        // radius or NaN fails, because NaN > 0 is false.
        if (!isValid()) {
            throw new IllegalArgumentException("illegal radius");
        }
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    @Override
    public final boolean isValid() {
        return radius > 0;
    }

    @Override
    public boolean contains(GeoPoint point, boolean ignoreAccuracy) {
        double distance = LocationUtils.meterDistanceBetweenPoints(center.getLatitude(), center.getLongitude(), point.getLatitude(), point.getLongitude());
        boolean isInCircle = distance < radius;
        if (isInCircle) return true;
        if (ignoreAccuracy) {
            return false;
        } else {
            // Example: distance 250 and radius 100. An accuracy of 500 is capped to 200, and 250 -
            // 200 = 50 < 100 gives true. An accuracy of 100 leaves 150, which gives false.
            if ((distance - (point.getAccuracy() > MAX_ACCURACY ? MAX_ACCURACY : point.getAccuracy())) < radius) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected final boolean isSameShape(Object shape) {
        if (shape == this) {
            return true;
        }

        if (shape instanceof GeoCircle) {
            GeoCircle circle = (GeoCircle) shape;
            // The radius is compared with exact double equality. GeoPoint.equals ignores accuracy,
            // so it plays no part here.
            return center.equals(circle.center) && circle.radius == radius;
        }

        return false;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
