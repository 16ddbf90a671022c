/*
 * Stand-in for the Tencent map SDK (CameraUpdateFactory): camera changes by target, zoom, scroll and bounds.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

/**
 * Builds camera changes as objects whose apply method runs only when TencentMap.moveCamera calls
 * it, with the camera of that moment and the map's Projection, so scrolls and focused zooms work
 * from the screen as it is then. Fitting bounds works on the zoom-0 Web Mercator plane: a span of
 * 2 plane pixels across a 1024-pixel width gives zoom log2(512) = 9. A width or height of zero or
 * less, or bounds spanning nothing, keeps the current zoom, and the zoom is not limited here;
 * moveCamera clamps it to the map's range.
 */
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

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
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

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomBy(float amount) {
        return zoomBy(amount, null);
    }

    /**
     * Zooms by the amount; with a focus, the map point under the focus stays under it.
     */
    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                float zoom = current.zoom + amount;
                if (focus == null) {
                    return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
                }
                LatLng under = projection.fromScreenLocation(focus);
                double scale = Math.pow(2, -amount);
                double[] t = Projection.project(current.target);
                double[] u = Projection.project(under);
                LatLng target = Projection.unproject(u[0] + (t[0] - u[0]) * scale, u[1] + (t[1] - u[1]) * scale);
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /**
     * Moves the camera by pixels on screen.
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                Point center = projection.toScreenLocation(current.target);
                LatLng target = projection.fromScreenLocation(
                        new Point(Math.round(center.x + xPixel), Math.round(center.y + yPixel)));
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /**
     * Fits the bounds into a width by height area with padding, centered.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return fit(bounds, width - 2 * padding, height - 2 * padding, current);
            }
        };
    }

    /**
     * Fits the bounds into the map less the padding of each side, given left, right, top, bottom.
     */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right,
                                                   final int top, final int bottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return fit(bounds, projection.getWidth() - left - right, projection.getHeight() - top - bottom,
                        current);
            }
        };
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, CameraPosition current) {
        double[] sw = Projection.project(bounds.southwest);
        double[] ne = Projection.project(bounds.northeast);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        float zoom = current.zoom;
        if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
            double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height / spanY : Double.MAX_VALUE);
            zoom = (float) (Math.log(scale) / Math.log(2));
        }
        LatLng center = Projection.unproject((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
        return new CameraPosition(center, zoom, current.tilt, current.bearing);
    }
}
