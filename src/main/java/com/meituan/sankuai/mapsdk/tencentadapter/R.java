package com.meituan.sankuai.mapsdk.tencentadapter;

public final class R {

    public static final class drawable {
        public static final int mapsdk_node_bus = 2130837775;
        public static final int mapsdk_node_car = 2130837776;
        public static final int mapsdk_node_end = 2130837777;
        public static final int mapsdk_node_ride = 2130837778;
        public static final int mapsdk_node_start = 2130837779;
        public static final int mapsdk_node_walking = 2130837780;
        public static final int marker_default = 2130837781;
    }

    public static final class id {
        public static final int mapsdk_mapview = 2131690361;
    }

    public static final class layout {
        public static final int map_2d_sdk_fragment_map = 2130968754;
    }

    public static final class string {
        public static final int app_name = 2131296297;
    }
}
