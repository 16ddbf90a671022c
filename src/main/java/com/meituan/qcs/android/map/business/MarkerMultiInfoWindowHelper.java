/*
 * Lets several markers show info windows at once by drawing each marker's adapter view into a
 * bitmap and adding that bitmap to the map as a separate marker, called a bubble here.
 * infoWindowMarkers maps each source marker to its bubble: showInfoWindow creates a bubble or
 * redraws the existing one, while hideInfoWindow and clearInfoWindows remove bubbles from both the
 * map and the table. Rendering runs getInfoWindowView, then viewToBitmap, then calculateAnchor,
 * which places the bubble over the source icon. All rendering shares one reusable bitmap buffer.
 * The setInfoWindow* and animation methods act only while the map reports multi info windows as
 * enabled.
 */
package com.meituan.qcs.android.map.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.meituan.qcs.android.map.AbstractQcsMap;
import com.meituan.qcs.android.map.Logger;
import com.meituan.qcs.android.map.factory.BitmapDescriptorFactory;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.MarkerOptions;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.meituan.qcs.android.map.model.animation.TranslateAnimation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MarkerMultiInfoWindowHelper {
    /**
     * Read once in the constructor, so changing it only affects helpers created afterwards. It is
     * the pixel gap between the source icon and the bubble.
     */
    public static int defaultOffset = 12;

    /**
     * Key is the source marker and value is its bubble; a source has an entry only while its
     * bubble is on the map.
     */
    private final Map<Marker, Marker> infoWindowMarkers = new HashMap<>();
    private Context context;
    private PaddingHolder paddingHolder;
    private AbstractQcsMap map;
    private QcsMap.OnInfoWindowClickListener clickListener;
    /**
     * Scratch buffer reused by every viewToBitmap call. It is reallocated only when the measured
     * view size changes.
     */
    private Bitmap infoWindowBitmap;
    /**
     * Fallback gap, used when the source marker's own info window Y offset is not positive.
     */
    private int infoWindowOffset;

    public MarkerMultiInfoWindowHelper(final Context context,
                                       final PaddingHolder paddingHolder,
                                       final AbstractQcsMap map) {
        this.context = context;
        this.paddingHolder = paddingHolder;
        this.map = map;
        this.infoWindowOffset = defaultOffset;
    }

    /**
     * The first call for a marker builds and adds a bubble. Later calls ask the adapter for a
     * fresh view and redraw the existing bubble in place, so this also refreshes the content.
     */
    public void showInfoWindow(final Marker marker) {
        if (marker == null || map.getInfoWindowAdapter() == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] showInfoWindow --> marker: " + marker
                    + ", mMap.getInfoWindowAdapter(): " + map.getInfoWindowAdapter());
            return;
        }
        if (!marker.isInfoWindowEnable()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] showInfoWindow --> marker.isInfoWindowEnable(): " + marker.isInfoWindowEnable());
            return;
        }

        Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker == null) {
            View tInfoWindowView = getInfoWindowView(marker);

            tInfoWindowMarker = createInfoWindowMarker(marker, tInfoWindowView);
            // Creation can fail, for example when the source has no icon bitmap or the map view
            // has no size yet. No entry is stored then, so a later call tries again.
            if (tInfoWindowMarker == null) {
                Logger.debug("[MarkerMultiInfoWindowHelper] showInfoWindow -->  tInfoWindowMarker is null");
                return;
            }

            infoWindowMarkers.put(marker, tInfoWindowMarker);
        } else {
            View tInfoWindowView = getInfoWindowView(marker);

            updateInfoWindowMarker(marker, tInfoWindowMarker, tInfoWindowView);
        }
    }

    /**
     * Removes the bubble from the map as well as from the table; a marker with no bubble is
     * ignored.
     */
    public void hideInfoWindow(final Marker marker) {
        if (marker == null) {
            return;
        }

        Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            tInfoWindowMarker.remove();
            infoWindowMarkers.remove(marker);
        }
    }

    public boolean hasInfoWindow(final Marker marker) {
        if (marker == null) {
            return false;
        }

        if (infoWindowMarkers.containsKey(marker)) {
            return true;
        }

        return false;
    }

    /**
     * The clicked marker is a bubble, not a source marker; the listener gets its source marker.
     * The click is consumed whenever it belongs to this helper, even with no listener set.
     */
    public boolean handleInfoWindowClick(final Marker marker) {
        if (marker == null) {
            return false;
        }

        boolean tIsIntercept = false;
        // Scans every entry, so the cost grows with the number of open bubbles.
        for (Map.Entry<Marker, Marker> tEntry : infoWindowMarkers.entrySet()) {
            if (marker.equals(tEntry.getValue())) {
                tIsIntercept = true;
                if (clickListener != null) {
                    clickListener.onInfoWindowClick(tEntry.getKey());
                }
                // Each bubble belongs to one source, so the scan stops at the first match.
                break;
            }
        }

        Logger.debug("[MarkerMultiInfoWindowHelper] createInfoWindowMarker --> tIsIntercept: " + tIsIntercept);
        return tIsIntercept;
    }

    /**
     * Removes each bubble from the map before dropping all entries; null bubbles are skipped.
     */
    public void clearInfoWindows() {
        Iterator<Map.Entry<Marker, Marker>> iterator = infoWindowMarkers.entrySet().iterator();
        Map.Entry<Marker, Marker> tEntryTmp;
        while (iterator.hasNext()) {
            tEntryTmp = iterator.next();

            if (tEntryTmp.getValue() != null) {
                tEntryTmp.getValue().remove();
            }
        }

        infoWindowMarkers.clear();
    }

    public void setOnInfoWindowClickListener(QcsMap.OnInfoWindowClickListener listener) {
        clickListener = listener;
    }

    /**
     * Moves only the bubble. The source marker's position is left to the caller.
     */
    public void setInfoWindowPosition(final Marker marker, final LatLng latlng) {
        if (marker == null || latlng == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setPosition --> marker: " + marker + ", latlng: " + latlng
                    + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setPosition --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            tInfoWindowMarker.setPosition(latlng);
            Logger.debug("[MarkerMultiInfoWindowHelper] setPosition --> done");
        }
    }

    /**
     * The bubble is redrawn from the source marker's current icon and anchor together with a fresh
     * adapter view. The given descriptor is only checked for a usable bitmap.
     */
    public void setInfoWindowIcon(final Marker marker, final BitmapDescriptor icon) {
        if (marker == null || icon == null || icon.getBitmap(context) == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setIcon --> marker: " + marker + ", icon: " + icon
                    + ", icon.getBitmap(mContext): " + (icon == null ? null : icon.getBitmap(context))
                    + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setIcon --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            View tInfoWindowView = getInfoWindowView(marker);

            updateInfoWindowMarker(marker, tInfoWindowMarker, tInfoWindowView);
            Logger.debug("[MarkerMultiInfoWindowHelper] setIcon --> done");
        }
    }

    /**
     * The new anchor is not applied directly. The bubble's anchor is recomputed from the source
     * marker's current anchor when it is redrawn.
     */
    public void setInfoWindowAnchor(final Marker marker, final float anchorU, final float anchorV) {
        if (marker == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setAnchor --> marker: " + marker + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setAnchor --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        final Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            View tInfoWindowView = getInfoWindowView(marker);

            updateInfoWindowMarker(marker, tInfoWindowMarker, tInfoWindowView);
            Logger.debug("[MarkerMultiInfoWindowHelper] setAnchor --> done");
        }
    }

    /**
     * Hiding removes the bubble entirely. Passing true changes nothing; a bubble comes back only
     * through showInfoWindow.
     */
    public void setInfoWindowVisible(final Marker marker, final boolean visility) {
        if (marker == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setVisible --> marker: " + marker + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setVisible --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            // Reusing hideInfoWindow drops the table entry too, so hasInfoWindow returns false
            // afterwards.
            if (!visility) {
                hideInfoWindow(marker);
            }
            Logger.debug("[MarkerMultiInfoWindowHelper] setVisible --> done");
        }
    }

    /**
     * Disabling removes the bubble, the same as hiding; enabling does not create one.
     */
    public void setInfoWindowEnabled(final Marker marker, final boolean enabled) {
        if (marker == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setInfoWindowEnable --> marker: " + marker + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setInfoWindowEnable --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            if (!enabled) {
                hideInfoWindow(marker);
            }
            Logger.debug("[MarkerMultiInfoWindowHelper] setInfoWindowEnable --> done");
        }
    }

    public void setInfoWindowZIndex(final Marker marker, final float zindex) {
        if (marker == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setZIndex --> marker: " + marker + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setZIndex --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        final Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        if (tInfoWindowMarker != null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] setVisible --> done");
        }
    }

    public void startInfoWindowAnimation(final Marker marker, final Animation animation) {
        if (marker == null || map == null || animation == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] startAnimation --> marker: " + marker
                    + ", animation: " + animation + ", mMap: " + map);
            return;
        }
        if (!map.isMultiInfoWindowEnabled()) {
            Logger.debug("[MarkerMultiInfoWindowHelper] startAnimation --> mMap.isMultiInfoWindowEnabled(): "
                    + map.isMultiInfoWindowEnabled());
            return;
        }

        final Marker tInfoWindowMarker = infoWindowMarkers.get(marker);
        // Animations other than TranslateAnimation are ignored without any log.
        if (tInfoWindowMarker != null && animation instanceof TranslateAnimation) {
            tInfoWindowMarker.startAnimation(animation);
            Logger.debug("[MarkerMultiInfoWindowHelper] startAnimation --> done");
        }
    }

    /**
     * Returns null unless the source has an icon bitmap, because calculateAnchor measures that
     * bitmap to place the bubble.
     */
    private Marker createInfoWindowMarker(final Marker marker, final View infoWindowView) {
        if (marker == null || infoWindowView == null || paddingHolder == null || context == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] createInfoWindowMarker --> marker: " + marker
                    + ", infoWindowView: " + infoWindowView + ", mPaddingHolder: " + paddingHolder
                    + ", mContext: " + context + ", mMap: " + map);
            return null;
        }

        if (marker.getIcon() == null || marker.getIcon().getBitmap(context) == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] createInfoWindowMarker --> marker.getIcon(): "
                    + marker.getIcon() + ", marker.getIcon().getBitmap(mContext): "
                    + (marker.getIcon() == null ? null : marker.getIcon().getBitmap(context)));

            return null;
        }

        Bitmap tIcon = viewToBitmap(infoWindowView, paddingHolder.getViewWidth(), paddingHolder.getViewHeight(),
                marker.getIcon(), marker.getAnchorX(), marker.getAnchorY(), 0);
        if (tIcon == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] createInfoWindowMarker --> tIcon is null");
            return null;
        }

        // The bubble starts at the source position and has no info window of its own, so it cannot
        // nest. 2147483647f is the largest int as a float and keeps it above other markers.
        MarkerOptions markerOptions = new MarkerOptions()
                .setPosition(marker.getPosition())
                .setInfoWindowEnabled(false)
                .setDraggable(false)
                .setVisible(true)
                .setZIndex(2147483647f)
                .setIcon(BitmapDescriptorFactory.fromBitmap(tIcon));
        float[] tAnchor = calculateAnchor(marker, tIcon);
        markerOptions.setAnchor(tAnchor[0], tAnchor[1]);

        Marker tInfoWindowMarker = map.addMarker(markerOptions);
        if (tInfoWindowMarker != null) {
            // Clickability is fixed here: setting a listener later does not change bubbles already
            // shown.
            tInfoWindowMarker.setClickable(clickListener != null);
        }

        return tInfoWindowMarker;
    }

    /**
     * The anchor is recomputed before the new icon is set, because a new view can give the bitmap
     * a different size.
     */
    private void updateInfoWindowMarker(final Marker refer, final Marker marker, final View infoWindowView) {
        if (refer == null || infoWindowView == null
                || paddingHolder == null || context == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] updateInfoWindowMarker --> marker: " + refer
                    + ", infoWindowView: " + infoWindowView + ", mPaddingHolder: " + paddingHolder
                    + ", mContext: " + context + ", mMap: " + map);
            return;
        }

        final Bitmap tBitmap = viewToBitmap(infoWindowView, paddingHolder.getViewWidth(), paddingHolder.getViewHeight(),
                refer.getIcon(), refer.getAnchorX(), refer.getAnchorY(), 0);
        if (tBitmap == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] updateInfoWindowMarker --> tIcon is null");
            return;
        }

        // Reached only when viewToBitmap returned non-null, which already proved refer's icon
        // bitmap exists, as calculateAnchor requires.
        float[] tAnchor = calculateAnchor(refer, tBitmap);
        marker.setAnchor(tAnchor[0], tAnchor[1]);

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(tBitmap));
    }

    /**
     * Returns the anchor that centres the bubble over the source icon and puts its bottom edge one
     * icon height plus a gap above the marker position. Example: icon 40x60 with anchor (0.25,
     * 1.0), gap 12, bubble 200x80. offsetX = round(40 * -0.25) = -10, so anchorX = 0.5 - 10/200 =
     * 0.45. offsetY = 60 + 12 = 72, so anchorY = 1 + 72/80 = 1.9.
     */
    private float[] calculateAnchor(final Marker relation, final Bitmap bitmap) {
        final Bitmap relationIcon = relation.getIcon().getBitmap(context);
        // 偏移
        int tAnchorOffsetX = Math.round(relationIcon.getWidth() * (relation.getAnchorX() - 0.5f));
        // 重新计算比例
        int tAnchorOffsetY = Math.round(relationIcon.getHeight() * (relation.getAnchorY())) +
                (relation.getInfoWindowOffsetY() > 0 ? relation.getInfoWindowOffsetY() : infoWindowOffset);

        float anchorX = 0.5f + (tAnchorOffsetX * 1.0f / bitmap.getWidth());

        // An anchor above 1 lies below the bitmap, which lifts the whole bubble above the
        // geographic point.
        float anchorY = 1.f + (tAnchorOffsetY * 1.0f / bitmap.getHeight());

        return new float[]{anchorX, anchorY};
    }

    /**
     * Returns the shared infoWindowBitmap, not a new bitmap, so its pixels are replaced by the
     * next call.
     */
    private Bitmap viewToBitmap(View infoWindowView,
                                int width,
                                int height,
                                BitmapDescriptor icon,
                                float anchorU,
                                float anchorV,
                                int offset) {
        // A zero size means the map view has not been laid out yet, so nothing can be measured.
        if (infoWindowView == null || width <= 0 || height <= 0 || icon == null
                || icon.getBitmap(context) == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] viewToBitmap --> infoWindowView: " + infoWindowView
                    + ", width: " + width + ", height: " + height + ", bitmapDescriptor: " + icon
                    + ", bitmapDescriptor.getBitmap(mContext): " + (icon == null ? null : icon.getBitmap(context)));

            return null;
        }

        // AT_MOST caps the bubble at the map view's size while letting the view wrap its content.
        // The layout call is needed so the view has bounds before it is drawn.
        infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));

        infoWindowView.layout(0, 0, infoWindowView.getMeasuredWidth(), infoWindowView.getMeasuredHeight());
        final int tInfoWidth = infoWindowView.getMeasuredWidth();
        final int tInfoHeight = infoWindowView.getMeasuredHeight();
        if (infoWindowBitmap == null || tInfoWidth != infoWindowBitmap.getWidth() || tInfoHeight != infoWindowBitmap.getHeight()) {
            infoWindowBitmap = Bitmap.createBitmap(tInfoWidth, tInfoHeight, Bitmap.Config.ARGB_4444);
        }
        Canvas tCanvas = new Canvas(infoWindowBitmap);
        // Clearing is required because the buffer may still hold the previous bubble's pixels.
        tCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        infoWindowView.draw(tCanvas);

        return infoWindowBitmap;
    }

    /**
     * Expects the map to have an info window adapter. Only showInfoWindow checks for one before
     * this is reached.
     */
    private View getInfoWindowView(Marker marker) {
        if (marker == null || map == null) {
            Logger.debug("[MarkerMultiInfoWindowHelper] getInfoWindowView --> marker: " + marker + ", mMap: " + map);
            return null;
        }

        // A full custom window takes priority; the contents view is the fallback when
        // getInfoWindow returns null.
        View tInfoWindowView = map.getInfoWindowAdapter().getInfoWindow(marker);

        if (tInfoWindowView == null) {
            tInfoWindowView = map.getInfoWindowAdapter().getInfoContents(marker);
        }

        // Gives a view without a background a fully transparent one before it is drawn into the
        // bitmap.
        if (tInfoWindowView != null && tInfoWindowView.getBackground() == null) {
            // 全透明的白色背景
            tInfoWindowView.setBackgroundColor(0x00FFFFFF);
        }

        return tInfoWindowView;
    }
}
