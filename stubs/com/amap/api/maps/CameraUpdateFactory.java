/*
 * Stand-in for the AMap SDK (CameraUpdateFactory): camera changes by target, zoom and bounds.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
            }
        };
    }

    /**
     * Fits the bounds into the map less the padding on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                double[] sw = Projection.project(bounds.southwest);
                double[] ne = Projection.project(bounds.northeast);
                double spanX = Math.abs(ne[0] - sw[0]);
                double spanY = Math.abs(sw[1] - ne[1]);
                int width = projection.getWidth() - 2 * padding;
                int height = projection.getHeight() - 2 * padding;
                float zoom = current.zoom;
                if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
                    double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                            spanY > 0 ? height / spanY : Double.MAX_VALUE);
                    zoom = (float) (Math.log(scale) / Math.log(2));
                }
                LatLng center = Projection.unproject((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }
}
