/*
 * Caches reverse-geocoding results by approximate position, so a nearby fix with similar accuracy
 * reuses a stored AddressResult. A list of SimpleLoc keys is scanned linearly with a tolerant
 * equals. The matching list entry, not the freshly built key, is then used to read or write the
 * map. Both methods are synchronized on the single instance, and entries are only added or
 * updated, never removed.
 */
package com.meituan.mars.android.libmain.geocode;

import android.location.Location;

import com.meituan.android.common.locate.AddressResult;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 坐标地址缓存类
 *
 */
public class LocationAddressCache {
    /**
     * Holds every stored key in insertion order; lookups walk it because SimpleLoc equality is a
     * tolerance test that a hash lookup cannot perform.
     */
    private static CopyOnWriteArrayList<SimpleLoc> locations = new CopyOnWriteArrayList<SimpleLoc>();
    /**
     * Values are reached with the exact SimpleLoc object taken from locations, since SimpleLoc
     * defines equals but inherits Object's identity hashCode.
     */
    private static Map<SimpleLoc, AddressResult> addressResults = new HashMap<SimpleLoc, AddressResult>();


    private static volatile LocationAddressCache instance = null;

    private LocationAddressCache() {
    }

    /**
     * 获得地址缓存 LocationAddressCache 实例
     *
     * @return 返回坐标地址缓存类实例
     */
    public static LocationAddressCache getInstance() {
        // Double-checked locking; the volatile field makes a second thread see a fully built
        // instance.
        if (instance == null) {
            synchronized (LocationAddressCache.class) {
                if (instance == null) {
                    instance = new LocationAddressCache();
                }
            }
        }
        return instance;
    }

    /**
     * 根据坐标获取地址
     *
     * @param loc 坐标
     * @return 返回坐标地址结果类
     */
    synchronized AddressResult getCachedAddress(Location loc) {
        // 将 loc 转化为 SimpleLoc 类
        SimpleLoc s = new SimpleLoc(loc);
        // Returns the first stored key within tolerance, so when several keys are close the oldest
        // one wins.
        for (SimpleLoc l : locations) {
            // 是否等于缓存的 SmipleLoc
            if (s.equals(l)) {
                try {
                    // Uses the stored key l rather than s, because s is a new object that the
                    // map's hash lookup would not find.
                    return addressResults.get(l);
                } catch (Exception e) {
                    LogUtils.log(LocationAddressCache.class, e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 缓存地址
     *
     * @param loc           坐标
     * @param addressResult AddressResult 类
     */
    synchronized void putCachedAddress(Location loc, AddressResult addressResult) {
        SimpleLoc s = new SimpleLoc(loc);

        // With an empty list the scan is skipped; both branches end by adding s as a new key.
        if (!locations.isEmpty()) {
            // 遇到与 s 相等的缓存项时更新其地址，否则加入缓存
            for (SimpleLoc l : locations) {
                // A match replaces the address of the existing key, whose coordinates stay as
                // first stored, so repeated nearby fixes never shift the key.
                if (s.equals(l)) {
                    addressResults.put(l, addressResult);
                    return;
                }
            }
            // 加入缓存
            locations.add(s);
            addressResults.put(s, addressResult);
        } else {
            // 加入缓存
            locations.add(s);
            addressResults.put(s, addressResult);
        }
    }

    /**
     * 用于定义缓存水平的简单坐标类
     */
    static class SimpleLoc {

        /**
         * 纬度
         */
        private final double latitude;
        /**
         * 经度
         */
        private final double longitude;
        /**
         * 精度
         */
        private final float accuracy;

        /**
         * 构造函数
         *
         * @param loc 位置点
         */
        SimpleLoc(Location loc) {
            // A null location becomes 0,0 with accuracy 0, so every null input falls into the same
            // cache entry.
            if (loc == null) {
                LogUtils.d("LocationAddressCache SimpleLoc location is null!");
                latitude = 0d;
                longitude = 0d;
                accuracy = 0f;
            } else {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                accuracy = loc.getAccuracy();
            }
        }

        /**
         * 判断坐标值是否相等
         *
         * @param coord1 坐标数据1
         * @param coord2 坐标数据2
         * @return 如果坐标值相等，返回 true, 否则返回 false
         */
        private boolean isSameCoordinate(double coord1, double coord2) {
            // Example: latitudes 31.23001 and 31.23008 differ by 0.00007, below 1E-4, so they
            // count as the same; 31.2300 and 31.2302 do not.
            if (Math.abs(coord1 - coord2) < 1E-4) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 判断精度值是否相等
         *
         * @param acc1 精度值1
         * @param acc2 精度值2
         * @return 如果相等返回 true, 否则返回 false
         */
        private boolean isSameAccuracy(float acc1, float acc2) {
            // Example: accuracies 25 and 32 differ by 7, within the limit of 10; 25 and 40 differ
            // by 15 and do not match.
            if (Math.abs(acc1 - acc2) < 10f) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 获取纬度
         *
         * @return 返回纬度
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * 获取经度
         *
         * @return 返回经度
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * 获取精度
         *
         * @return 返回精度值
         */
        public float getAccuracy() {
            return accuracy;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SimpleLoc)) {
                return false;
            }
            SimpleLoc sl = (SimpleLoc) o;
            // All three tests must pass. Because each is a tolerance, A can equal B and B can
            // equal C while A differs from C.
            return this.isSameCoordinate(latitude, sl.getLatitude())
                    && this.isSameCoordinate(longitude, sl.getLongitude())
                    && this.isSameAccuracy(accuracy, sl.getAccuracy());
        }
    }
}
