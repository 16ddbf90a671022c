/*
 * Holds the channel and event id strings of map reporting as compile-time constants, so callers
 * refer to them by name.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

/**
 * 集团大数据信息上报相关id
 */
public class ReportConstants {

    public static final String CHANNEL_DITU = "ditu";
    public static final String BUY_CHANNEL_ID = "c_ditu_qxbuybhp";
    public static final String NSP_CHANNEL_ID = "c_ditu_nsp5iif6";

    /**
     * The seven numbered map-view event ids are opaque strings; nothing here ties a number to a
     * meaning or an order.
     */
    public static final String MAP_VIEW_EVENT_ID_1 = "b_ditu_8v04y3iy_mv";

    public static final String MAP_VIEW_EVENT_ID_2 = "b_ditu_j7cfqie2_mv";

    public static final String MAP_VIEW_EVENT_ID_3 = "b_ditu_2jco159o_mv";

    public static final String MAP_VIEW_EVENT_ID_4 = "b_ditu_9knyvdrw_mv";

    public static final String MAP_VIEW_EVENT_ID_5 = "b_ditu_up8e22ct_mv";

    public static final String MAP_VIEW_EVENT_ID_6 = "b_ditu_5uv4hroq_mv";

    public static final String MAP_VIEW_EVENT_ID_7 = "b_ditu_u83whkdo_mv";
}
