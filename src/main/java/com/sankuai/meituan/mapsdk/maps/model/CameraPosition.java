package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

/**
 * Immutable camera state; all four fields are final and set only by the constructors.
 */
public final class CameraPosition {
    /**
     * The {@link LatLng} location to point the {@link CameraPosition} at.
     */
    public final LatLng target;

    /**
     * The zoom level for the {@link CameraPosition}.
     */
    public final float zoom;


    /**
     * 地图视野内容相对于水平面的倾斜角度
     */
    public final float tilt;

    /**
     * 地图视野内容相对于正北方向的顺时针偏转角
     */
    public final float bearing;


    /**
     * Constructs an instance with the given target and zoom, without tilt and bearing.
     */
    public CameraPosition(@NonNull LatLng target, float zoom) {
        // Tilt and bearing both default to 0.
        this(target, zoom, 0F, 0F);
    }


    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.target = target;
        this.tilt = tilt;
        this.bearing = bearing;
    }


    /**
     * Creates a builder for a new {@link CameraPosition} instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates an initialized {@link CameraPosition.Builder} instance.
     *
     * @param previous A camera position to use as a template for a new {@link
     *                 CameraPosition}.
     */
    public static Builder builder(@NonNull CameraPosition previous) {
        return new Builder(previous);
    }

    /**
     * Creates a {@link CameraPosition} with the supplied target and zoom.
     *
     * @param target {@link LatLng} to set as the target.
     * @param zoom The zoom level to set.
     * @return A configured {@link CameraPosition}.
     */
    public static CameraPosition create(LatLng target, float zoom) {
        // Same as the two-argument constructor, so tilt and bearing are 0.
        return new CameraPosition(target, zoom);
    }

    /**
     * Builds {@link CameraPosition} instances.
     */
    public static final class Builder {

        /**
         * The builder keeps only target and zoom; an unset target stays null and an unset zoom
         * stays 0.
         */
        private LatLng target;
        private float zoom;


        public Builder() {
        }

        /**
         * previous must be non-null; only its target and zoom are copied.
         */
        public Builder(CameraPosition previous) {
            setTarget(previous.target).setZoom(previous.zoom);
        }

        /**
         * 设置地图中心点
         *
         * @param target The target to set.
         * @return This builder for chaining.
         */
        public Builder setTarget(@NonNull LatLng target) {
            this.target = target;
            return this;
        }

        /**
         * 设置缩放级别
         *
         * @param zoom The zoom to set.
         * @return This builder for chaining.
         */
        public Builder setZoom(float zoom) {
            this.zoom = zoom;
            return this;
        }


        /**
         * Creates a {@link CameraPosition} using the configuration present in this builder.
         *
         * @return An initialized {@link CameraPosition} created with the current state of this
         * builder.
         */
        public CameraPosition build() {
            // Always yields tilt and bearing of 0, whatever template the builder started from.
            return new CameraPosition(target, zoom);
        }
    }
}
