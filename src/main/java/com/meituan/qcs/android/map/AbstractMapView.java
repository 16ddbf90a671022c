/*
 * Picks a map adapter from an integer map type and builds it by reflection, so each map back end
 * only has to be on the classpath when it is actually chosen. The map type comes from a
 * constructor argument, or from the XML attributes `mapType` and `mapKey` when no type was given.
 * The adapter is then held in `adapter` for the subclass's `createMapView`. That method returns
 * the child view and the `MapView` that all lifecycle calls and `getMap` are forwarded to.
 * Construction throws `MapCreateException` if the type is unknown or the adapter cannot be built.
 */
package com.meituan.qcs.android.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.qcs.android.map.interfaces.MapViewAdapter;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.MapCreateException;

import java.lang.reflect.Constructor;

/**
 * SDK对外View基类, 负责加载adapter, 持有并管理不同平台的地图对象,
 * 生命周期方法委托给内部地图View.
 **/
public abstract class AbstractMapView extends FrameLayout implements com.meituan.qcs.android.map.interfaces.MapView {
    /**
     * 高德地图加载tag
     */
    public static final int MAP_TYPE_AMAP = 1;
    /**
     * 腾讯地图加载tag
     */
    public static final int MAP_TYPE_TENCENT = 1 << 1;
    /**
     * 美团移动平台推出的地图加载tag
     */
    public static final int MAP_TYPE_MEITUAN = 1 << 1 | 1;
    /**
     * Value 4; builds the same adapter class as MAP_TYPE_MEITUAN but passes 1 instead of 0 as its
     * first constructor argument.
     */
    public static final int MAP_TYPE_MEITUAN_ALT = 4;
    /**
     * 百度地图加载tag
     */
    public static final int MAP_TYPE_BAIDU = 5;
    /**
     * Value 6; creates the adapter with exactly the same arguments as MAP_TYPE_MEITUAN (value 3).
     */
    public static final int MAP_TYPE_MEITUAN_DEFAULT = 6;

    /**
     * Equals 8; the value 7 has no constant, so it reaches the default branch of `initialize` and
     * throws.
     */
    public static final int MAP_TYPE_MEITUAN_THIRD = 1 << 3;

    /**
     * 高德2D地图加载tag
     */
    public static final int MAP_TYPE_AMAP_2D = 9;

    /**
     * 美团地图加载tag
     */
    public static final int MAP_TYPE_MEITUAN_FOURTH = 10;

    /**
     * -1 means "not set". Constructors that take no map type leave it at -1, which lets
     * `initialize` read the type from XML attributes.
     */
    private int mapType = -1;
    protected MapViewAdapter adapter;
    private String mapKey;
    /**
     * Assigned from the second element of the pair returned by `createMapView`. Every lifecycle
     * method and `getMap` forward to it.
     */
    protected com.meituan.qcs.android.map.interfaces.MapView delegateMapView;
    private MeituanMapViewOptions options;
    /**
     * Its ordinal is passed to some adapter constructors, and `getMap` copies it onto the returned
     * map.
     */
    private Platform platform = Platform.NATIVE;

    public AbstractMapView(@NonNull Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int mapType) {
        super(context);
        this.mapType = mapType;
        initialize(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int mapType, Platform platform) {
        super(context);
        this.mapType = mapType;
        this.platform = platform;
        initialize(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int mapType, Platform platform, String mapKey) {
        super(context);
        this.mapType = mapType;
        this.platform = platform;
        this.mapKey = mapKey;
        initialize(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int mapType, Platform platform, String mapKey, MeituanMapViewOptions options) {
        super(context);
        this.mapType = mapType;
        this.platform = platform;
        this.mapKey = mapKey;
        this.options = options;
        initialize(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    /**
     * Runs inside every constructor, so all the fields set by that constructor must already be
     * assigned when it is called. `createMapView` is invoked from here, before any subclass field
     * initializers have run.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        Exception exception = null; // create adapter error
        // Styled attributes are read only when no type was passed in, so a type given in code wins
        // over XML. If XML gives no `mapType`, the value stays -1 and the default branch throws.
        if (attrs != null && mapType == -1) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapView);
            mapType = a.getInt(R.styleable.MapView_mapType, -1);
            mapKey = a.getString(R.styleable.MapView_mapKey);
            a.recycle();
        }
        // Each branch loads the adapter class by name, and `setAccessible(true)` allows a
        // non-public constructor to be used. Any failure, such as the class being absent from the
        // classpath, is kept in `exception` rather than thrown at once.
        switch (mapType) {
            case MAP_TYPE_AMAP:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.amapadapter.AmapMapAdapterImpl").getDeclaredConstructor();
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case MAP_TYPE_TENCENT:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.tencentadapter.TencentMapAdapter").getDeclaredConstructor();
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            // For example, mapType 3 with Platform.FLUTTER calls the adapter constructor as (0, 2,
            // mapKey, options). `mapKey` and `options` may be null when the constructor used did
            // not set them.
            case MAP_TYPE_MEITUAN:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter").getDeclaredConstructor(int.class, int.class, String.class, MeituanMapViewOptions.class);
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance(0, platform.ordinal(), mapKey, options);
                } catch (Exception e) {
                    exception = e;
                }

                break;
            case MAP_TYPE_MEITUAN_ALT:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter").getDeclaredConstructor(int.class, int.class, String.class, MeituanMapViewOptions.class);
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance(1, platform.ordinal(), mapKey, options);
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case MAP_TYPE_MEITUAN_THIRD:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter").getDeclaredConstructor(int.class, int.class, String.class, MeituanMapViewOptions.class);
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance(2, platform.ordinal(), mapKey, options);
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case MAP_TYPE_MEITUAN_FOURTH:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter").getDeclaredConstructor(int.class, int.class, String.class, MeituanMapViewOptions.class);
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance(3, platform.ordinal(), mapKey, options);
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case MAP_TYPE_AMAP_2D:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.amap2dadapter.AmapMapAdapterImpl").getDeclaredConstructor();
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance();
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case MAP_TYPE_BAIDU:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.navi.map.baiduadapter.BaiduMapAdapterImpl").getDeclaredConstructor(Context.class);
                    constructor.setAccessible(true);
                    // This adapter takes only a Context; `getContext()` returns the context given
                    // to the FrameLayout super constructor.
                    adapter = (MapViewAdapter) constructor.newInstance(getContext());
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case MAP_TYPE_MEITUAN_DEFAULT:
                try {
                    Constructor constructor = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter").getDeclaredConstructor(int.class, int.class, String.class, MeituanMapViewOptions.class);
                    constructor.setAccessible(true);
                    adapter = (MapViewAdapter) constructor.newInstance(0, platform.ordinal(), mapKey, options);
                } catch (Exception e) {
                    exception = e;
                }
                break;
            // Unlisted values, including -1 when no type was configured, end here before any view
            // is created.
            default:
                throw new MapCreateException("this mapType '" + mapType + "' is not exist");
        }
        // A recorded reflection failure is wrapped as the cause. Otherwise, a generic message
        // asking for a mapType is thrown.
        if (adapter == null) {
            if (exception != null) {
                throw new MapCreateException(exception);
            }
            throw new MapCreateException("please set MapView's or TextureMapView's mapType in xml or constructor");
        }
        // Runs only once an adapter exists, so the subclass can build its view from `adapter`.
        Pair<? extends View, com.meituan.qcs.android.map.interfaces.MapView> mapViewPair = createMapView(context, attrs, defStyleAttr);
        delegateMapView = mapViewPair.second;
        // Clears any existing children, so the delegate's view is the only child of this layout.
        this.removeAllViews();
        // When the view was inflated from XML, the child is explicitly given MATCH_PARENT in both
        // directions. Code-built views use FrameLayout's default layout params.
        if (attrs != null) {
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(mapViewPair.first, layoutParams);
        } else {
            this.addView(mapViewPair.first);
        }
    }

    @Override
    public QcsMap getMap() {
        // Stamps the current platform onto the map every time it is fetched. A null map is
        // returned unchanged.
        QcsMap qmap = delegateMapView.getMap();
        if (qmap != null) {
            qmap.setPlatform(platform);
        }
        return qmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This and the following lifecycle methods only forward to the delegate. The host must
        // call them in the usual Activity or Fragment order for the underlying map to work.
        delegateMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        delegateMapView.onResume();
    }

    @Override
    public void onPause() {
        delegateMapView.onPause();
    }

    @Override
    public void onRestart() {
        delegateMapView.onRestart();
    }

    @Override
    public void onStart() {
        delegateMapView.onStart();
    }

    @Override
    public void onStop() {
        delegateMapView.onStop();
    }

    @Override
    public void onDestroy() {
        delegateMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        delegateMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        delegateMapView.onSaveInstanceState(outState);
    }

    /**
     * Must return a non-null pair: `first` is added as the child view, and `second` is stored as
     * the delegate. It is called during construction, so it must not depend on subclass instance
     * fields.
     */
    public abstract Pair<? extends View, com.meituan.qcs.android.map.interfaces.MapView> createMapView(Context context, AttributeSet attrs, int defStyleAttr);

    /**
     * The ordinal is passed as an int to adapter constructors (NATIVE 0, MRN 1, FLUTTER 2), so
     * reordering these constants changes what adapters receive.
     */
    public static enum Platform {
        NATIVE,
        MRN,
        FLUTTER;
    }
}
