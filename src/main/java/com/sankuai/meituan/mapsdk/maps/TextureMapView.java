/*
 * A map view that adds nothing of its own beyond its render type. Every constructor passes its
 * arguments unchanged to AbstractMapView. The only override returns the fixed render type value 1
 * to the base class. A deprecated listener interface and its setter are kept so callers can still
 * register touch listeners through the narrower OnMapTouchListener type, which the setter hands
 * straight to the base implementation.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

/**
 * 纹理渲染 MapView
 */
public class TextureMapView extends AbstractMapView {

    /**
     * @param context 上下文
     */
    @Deprecated
    public TextureMapView(@NonNull Context context) {
        super(context);
    }

    /**
     * @param context    {@link Context}
     * @param renderType 渲染类型
     */
    public TextureMapView(@NonNull Context context, int renderType) {
        // The renderType argument is passed through as given; this class never compares it with
        // the value that getMapRenderType returns.
        super(context, renderType);
    }

    public TextureMapView(@NonNull Context context, int renderType, Platform platform) {
        super(context, renderType, platform);
    }

    public TextureMapView(@NonNull Context context, int renderType, Platform platform, String default_poi) {
        super(context, renderType, platform, default_poi);
    }

    public TextureMapView(@NonNull Context context, int renderType, Platform platform, String default_poi, String default_mid) {
        super(context, renderType, platform, default_poi, default_mid);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 地图触摸事件监听器
     */
    @Deprecated
    public interface OnMapTouchListener extends MapTouchListener {
    }

    @Deprecated
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        // Any OnMapTouchListener is also a MapTouchListener, so the base setter accepts it without
        // conversion.
        super.setOnMapTouchListener(listener);
    }

    @Override
    protected int getMapRenderType() {
        // This constant is the subclass's only behavioural difference. Any call to
        // getMapRenderType on a TextureMapView yields 1, whichever constructor was used.
        return 1;
    }
}
