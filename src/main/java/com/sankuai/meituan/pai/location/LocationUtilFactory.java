/*
 * Maps a location source type to a new ILocationUtil: GPS and NETWORK get the system-provider
 * classes, and MEITUAN or any unmatched case gets LocationUtilImplMeituan. Each call builds a
 * fresh instance, so objects returned by this factory share no state created here.
 */
package com.sankuai.meituan.pai.location;

/**
 * LocationUtil创建工厂
 */
public class LocationUtilFactory {

    public enum Type {
        GPS,
        NETWORK,
        MEITUAN;

        /**
         * Turns an ordinal into a Type and falls back to MEITUAN when it is out of range. For
         * example, 0 gives GPS and 1 gives NETWORK, while 3 or -1 give MEITUAN.
         */
        public static Type fromInt(int value) {
            Type type = MEITUAN;
            Type[] values = Type.values();
            int length = values.length;
            if (value >= 0 && value < length) {
                type = values[value];
            }
            return type;
        }
    }

    /**
     * 创建LocationUtil实例
     */
    public static ILocationUtil createInstance(Type type) {

        ILocationUtil util = null;
        switch (type) {
            case GPS:
                util = new LocationUtilImplGps();
                break;
            case NETWORK:
                util = new LocationUtilImplNetwork();
                break;
            case MEITUAN:
                util = new LocationUtilImplMeituan();
                break;
            default:
                util = new LocationUtilImplMeituan();
                break;
        }
        return util;
    }

}
