/*
 * Turns a provider code and an SDK map object into the shared MapView interface. It loads the
 * matching adapter class by name through reflection and calls that class's one-argument
 * constructor taking an Object. Because adapters are looked up by name only, a provider whose
 * adapter class is absent from the classpath gives a printed stack trace and a null result. Both
 * methods return null for a null object, an unknown code, or any failure while loading,
 * constructing or casting.
 */
package com.meituan.qcs.android.map.business;

import com.meituan.qcs.android.map.interfaces.MapView;

import java.lang.reflect.Constructor;

public class MapTransformUtils {
    /**
     * These are the provider codes callers pass; 4 is not defined, so passing it falls to the
     * default case and yields null.
     */
    public static final int TYPE_AMAP = 1;
    public static final int TYPE_TENCENT = 2;
    public static final int TYPE_MEITUAN = 3;
    public static final int TYPE_AMAP_2D = 5;

    public static MapView createMapView(int type, Object object) {
        // A null object returns null before any class is loaded.
        if (object == null) {
            return null;
        }
        // The 2D code is checked before the switch and exists only in this method;
        // createTextureMapView has no case for it and returns null.
        if (type == TYPE_AMAP_2D) {
            String tClassStr = "com.meituan.qcs.android.map.amap2dadapter.AmapMapViewImpl";
            try {
                Class tClass = Class.forName(tClassStr);
                // getDeclaredConstructor together with setAccessible lets the adapter keep a
                // non-public constructor, and the SDK object is passed in as a plain Object.
                Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                mapViewImpl.setAccessible(true);
                return (MapView) mapViewImpl.newInstance(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        switch (type) {
            case TYPE_AMAP:
                String tClassStr0 = "com.meituan.qcs.android.map.amapadapter.AmapMapViewImpl";
                try {
                    Class tClass = Class.forName(tClassStr0);
                    Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                    mapViewImpl.setAccessible(true);
                    return (MapView) mapViewImpl.newInstance(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_TENCENT:
                String tClassStr1 = "com.meituan.qcs.android.map.tencentadapter.TencentMapViewImpl";
                try {
                    Class tClass = Class.forName(tClassStr1);
                    Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                    mapViewImpl.setAccessible(true);
                    return (MapView) mapViewImpl.newInstance(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_MEITUAN:
                String tClassStr2 = "com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapViewImpl";
                try {
                    Class tClass = Class.forName(tClassStr2);
                    Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                    mapViewImpl.setAccessible(true);
                    return (MapView) mapViewImpl.newInstance(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // This return is reached for unknown codes and after any caught failure.
        return null;
    }

    /**
     * Mirrors createMapView but loads the texture-backed adapter class of each provider.
     */
    public static MapView createTextureMapView(int type, Object object) {
        if (object == null) {
            return null;
        }
        switch (type) {
            case TYPE_AMAP:
                String tClassStr0 = "com.meituan.qcs.android.map.amapadapter.AmapTextureMapViewImpl";
                try {
                    Class tClass = Class.forName(tClassStr0);
                    Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                    mapViewImpl.setAccessible(true);
                    return (MapView) mapViewImpl.newInstance(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_TENCENT:
                String tClassStr1 = "com.meituan.qcs.android.map.tencentadapter.TencentTextureMapViewImpl";
                try {
                    Class tClass = Class.forName(tClassStr1);
                    Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                    mapViewImpl.setAccessible(true);
                    return (MapView) mapViewImpl.newInstance(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_MEITUAN:
                String tClassStr2 = "com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanTextureMapViewImpl";
                try {
                    Class tClass = Class.forName(tClassStr2);
                    Constructor mapViewImpl = tClass.getDeclaredConstructor(Object.class);
                    mapViewImpl.setAccessible(true);
                    return (MapView) mapViewImpl.newInstance(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }
}
