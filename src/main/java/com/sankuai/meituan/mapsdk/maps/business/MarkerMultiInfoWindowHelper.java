/*
 * Shows several info windows at once by rendering each marker's info window view into a bitmap and
 * adding it to the map as a separate marker placed above its owner. markerInfoWindows links each
 * owner marker to its info window marker. showInfoWindow creates or refreshes an entry, the hide
 * methods remove both the map marker and the entry, and the onMarker callbacks keep an existing
 * window in step with its owner's position, icon, anchor, visibility and translate animation.
 * Views come from the map's info window adapter and are limited to the PaddingHolder view's size.
 * They are drawn into one shared cached bitmap and anchored so that the window sits above the
 * owner's icon, using the owner's info window offset or offsetY.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation;

import java.util.HashMap;
import java.util.Map;

/**
 * marker多InfoWindow助手
 */
public class MarkerMultiInfoWindowHelper {
    /**
     * Keys are owner markers and values are their info window markers. An owner has an entry only
     * while its window is on the map, which is exactly what isInfoWindowShown reports.
     */
    private final Map<Marker, Marker> markerInfoWindows = new HashMap<>();
    private PaddingHolder paddingHolder;
    /**
     * Reused by every render while the measured size stays the same, so successive windows are
     * drawn into one bitmap object that is cleared first.
     */
    private Bitmap cachedBitmap;
    private int offsetY;
    /**
     * Read once in the constructor, so changing it affects only helpers created afterwards. It is
     * the gap in pixels between the top of the owner icon and the bottom of the window when the
     * marker sets no positive offset of its own.
     */
    public static int defaultOffsetY = 12;
    private MTMap.OnInfoWindowClickListener infoWindowClickListener;
    private MTMap map;

    public MarkerMultiInfoWindowHelper(PaddingHolder paddingHolder, MTMap map) {
        this.paddingHolder = paddingHolder;
        this.map = map;
        offsetY = defaultOffsetY;
    }

    public void showInfoWindow(Marker marker) {
        // The adapter is required because getInfoWindowView asks it for the view; without one,
        // nothing is shown.
        if (marker == null || map.getInfoWindowAdapter() == null) {
            return;
        }
        if(!marker.isInfoWindowEnable()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        // The first show adds a new map marker; a later show for the same owner re-renders into
        // the existing one instead of adding a duplicate. If creation fails (no view, no icon
        // bitmap, zero-size bounds), no entry is stored and the owner counts as not shown.
        if (infoWindowMarker == null) {
            infoWindowMarker = createInfoWindowMarker(marker, getInfoWindowView(marker));
            if(infoWindowMarker != null) {
                markerInfoWindows.put(marker, infoWindowMarker);
            }
        } else {
            refreshInfoWindowMarker(marker, infoWindowMarker, getInfoWindowView(marker));
        }
    }

    public void hideInfoWindow(Marker marker) {
        if(marker == null) {
            return;
        }
        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            // The window marker is removed from the map before the entry is dropped, so hiding an
            // owner without a window does nothing.
            infoWindowMarker.remove();
            markerInfoWindows.remove(marker);
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        if(marker == null) {
            return false;
        }
        return markerInfoWindows.containsKey(marker);
    }

    /**
     * Returns true whenever the clicked marker is one of the info window markers, even with no
     * listener set, so the click is reported as handled. The listener receives the owning marker,
     * not the info window marker.
     */
    public boolean onInfoWindowMarkerClick(Marker marker) {
        if(marker == null) {
            return false;
        }
        boolean result = false;
        // A linear search over the values is needed because the table is keyed by owner; it stops
        // at the first match.
        for (Map.Entry<Marker, Marker> entry : markerInfoWindows.entrySet()) {
            if(marker.equals(entry.getValue())) {
                result = true;
                if(infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(entry.getKey());
                }
                break;
            }
        }
        return result;
    }

    public void hideAllInfoWindows() {
        // Each window marker is removed from the map first, then the whole table is cleared at
        // once, so the map is not modified while it is being iterated.
        for (Map.Entry<Marker, Marker> entry : markerInfoWindows.entrySet()) {
            if(entry.getValue() != null) {
                entry.getValue().remove();
            }
        }
        markerInfoWindows.clear();
    }

    /**
     * Clickability is fixed when each window is created, so a listener set here makes only windows
     * created afterwards clickable.
     */
    public void setOnInfoWindowClickListener(MTMap.OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    //////////////////////////////////////////////////////////
    ///// marker 响应 map 操作
    /////////////////////     marker 响应 map 操作
    /////         marker 响应 map 操作

    public void onMarkerPositionChanged(Marker marker, LatLng latLng) {
        if(marker == null || latLng == null || map == null) {
            return;
        }
        // Each onMarker callback does nothing unless the map has multiple info windows enabled,
        // and acts only on owners that already have a window.
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            // Only the position moves. The anchor already encodes the pixel offset from the
            // owner's icon, so the window keeps its place relative to it.
            infoWindowMarker.setPosition(latLng);
        }
    }

    public void onMarkerIconChanged(Marker marker, BitmapDescriptor icon) {
        if(marker == null || icon == null || icon.getBitmap() == null || map == null) {
            return;
        }
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            // The anchor depends on the owner icon's size and anchor, so icon and anchor changes
            // both re-render the window and recompute the anchor through refreshInfoWindowMarker.
            refreshInfoWindowMarker(marker, infoWindowMarker, getInfoWindowView(marker));
        }
    }

    public void onMarkerAnchorChanged(Marker marker, float u, float v) {
        if(marker == null || map == null) {
            return;
        }
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            refreshInfoWindowMarker(marker, infoWindowMarker, getInfoWindowView(marker));
        }
    }

    public void onMarkerVisibleChanged(Marker marker, boolean visible) {
        if(marker == null || map == null) {
            return;
        }
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            // Hiding removes the window, and becoming visible again does not bring it back; a new
            // showInfoWindow call is needed.
            if(!visible) {
                hideInfoWindow(marker);
            }
        }
    }

    public void onMarkerEnableChanged(Marker marker, boolean enable) {
        if(marker == null || map == null) {
            return;
        }
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            if(!enable) {
                hideInfoWindow(marker);
            }
        }
    }

    public void onMarkerZIndexChanged(Marker marker, float zIndex) {
        if(marker == null || map == null) {
            return;
        }
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
    }

    public void onMarkerAnimationStart(Marker marker, Animation animation) {
        if(marker == null || map == null || animation == null) {
            return;
        }
        if(!map.isMultiInfoWindowEnabled()) return;

        Marker infoWindowMarker = markerInfoWindows.get(marker);
        if(infoWindowMarker != null) {
            // Only translate animations are copied to the window so it moves with its owner; other
            // animation types leave it untouched.
            if(animation instanceof TranslateAnimation) {
                infoWindowMarker.setAnimation(animation);
            }
        }
    }

    //////////////////////////////////////////////////////////
    ///// Marker Info Window 相关逻辑
    /////////////////////     Marker Info Window 相关逻辑
    /////         Marker Info Window 相关逻辑

    private Marker createInfoWindowMarker(Marker marker, View infoContents) {
        if (marker == null || infoContents == null || paddingHolder == null || map == null) {
            return null;
        }

        // The owner's icon bitmap is needed for its size in computeInfoWindowAnchor.
        if(marker.getIcon() == null || marker.getIcon().getBitmap() == null) return null;

        // The view is limited to the PaddingHolder view's size. A size of zero makes
        // renderInfoWindowBitmap return null, and no marker is added.
        Bitmap bitmap = renderInfoWindowBitmap(infoContents, paddingHolder.getViewWidth(), paddingHolder.getViewHeight(), marker.getIcon(), marker.getAnchorU(), marker.getAnchorV(), 0);

        if (bitmap == null) {
            return null;
        }

        // The options take an int z index: Integer.MAX_VALUE, so the window draws above any
        // ordinary zIndex.
        MarkerOptions markerOptions = new MarkerOptions().setPosition(marker.getPosition())
                .infoWindowEnable(false).setDraggable(false).fastLoad(true).setZIndex(Integer.MAX_VALUE)
                .setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        float[] anchor = computeInfoWindowAnchor(marker, bitmap);


        markerOptions.setAnchor(anchor[0],
                anchor[1]);
        Marker infoWindowMarker = map.addMarker(markerOptions);

        if(infoWindowMarker != null) {
            // 必须点击响应回调不为空时，callout才可以响应点击事件
            infoWindowMarker.setClickable(infoWindowClickListener != null);
        }

        return infoWindowMarker;
    }

    private void refreshInfoWindowMarker(Marker marker, Marker infoWindowMarker, View infoContents) {
        if (marker == null || infoContents == null || paddingHolder == null || map == null) {
            return;
        }

        // If rendering fails, the window keeps its previous icon and anchor.
        Bitmap bitmap = renderInfoWindowBitmap(infoContents, paddingHolder.getViewWidth(), paddingHolder.getViewHeight(), marker.getIcon(), marker.getAnchorU(), marker.getAnchorV(), 0);

        if (bitmap == null) {
            return;
        }

        float[] anchor = computeInfoWindowAnchor(marker, bitmap);

        infoWindowMarker.setAnchor(anchor[0],
                anchor[1]);
        infoWindowMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Returns (u, v) for the window bitmap so that its bottom centre sits over the owner icon's
     * centre. For example, a 40x60 icon anchored at (0.25, 1) with offsetY 12 gives markerXOffet
     * round(40 * -0.25) = -10 and anchorY 60 + 12 = 72. For a 200x100 window this yields u = 0.5 -
     * 10/200 = 0.45 and v = 1 + 72/100 = 1.72. A v above 1 lifts the window 72 px above the map
     * point.
     */
    private float[] computeInfoWindowAnchor(Marker marker, Bitmap bitmap) {
        Bitmap markerBitmap = marker.getIcon().getBitmap();
        int anchorY = 0;
        int markerYOffet = Math.round(markerBitmap.getHeight() * marker.getAnchorV());
        int markerXOffet = Math.round(markerBitmap.getWidth() * (marker.getAnchorU() - 0.5f));
        // Only a positive per-marker offset overrides offsetY; zero or a negative value falls back
        // to the helper's value.
        anchorY = markerYOffet + (marker.getInfoWindowOffsetY() > 0 ? marker.getInfoWindowOffsetY() : offsetY);
        return new float[]{
                0.5f + markerXOffet * 1f / bitmap.getWidth(),
                1f + (anchorY) * 1f / bitmap.getHeight()
        };
    }

    private Bitmap renderInfoWindowBitmap(View infoWindow, int width, int height, BitmapDescriptor icon, float anchorU, float anchorV, int orientationDegree) {
        if (infoWindow == null || width <= 0 || height <= 0 || icon == null || icon.getBitmap() == null) {
            return null;
        }

        // AT_MOST lets the view wrap its content but never exceed the map view's width and height.
        infoWindow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());

        int bitmapWidth = infoWindow.getMeasuredWidth();
        int bitmapHeight = infoWindow.getMeasuredHeight();
        // The bitmap is reallocated only when the measured size changes. The returned bitmap is
        // the shared cachedBitmap, so the next render draws over the same object.
        if (cachedBitmap == null || bitmapWidth != cachedBitmap.getWidth() || bitmapHeight != cachedBitmap.getHeight()) {
            cachedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        }

        Canvas cacheCanvas = new Canvas(cachedBitmap);
        // Clearing is required because a reused bitmap still holds the previous window's pixels,
        // and the view may not paint every pixel.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        infoWindow.draw(cacheCanvas);

        return cachedBitmap;
    }

    private View getInfoWindowView(Marker marker) {
        if (marker == null || map == null) {
            return null;
        }

        // getInfoWindow takes precedence; getInfoContents is asked only when it returns null.
        View infoContents = map.getInfoWindowAdapter().getInfoWindow(marker);

        if (infoContents == null) {
            infoContents = map.getInfoWindowAdapter().getInfoContents(marker);
        }

        if(infoContents != null && infoContents.getBackground() == null) {
            // 确保Marker模拟的bitmap获取时是白色透明的背景而不是透明
            infoContents.setBackgroundColor(Color.WHITE & 0xFFFFFF);
        }

        return infoContents;
    }
}
