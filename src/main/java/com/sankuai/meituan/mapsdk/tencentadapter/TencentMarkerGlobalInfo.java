/*
 * Binds the generic MarkerGlobalInfo to Tencent's Marker type, adding no members.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.MarkerGlobalInfo;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

class TencentMarkerGlobalInfo extends MarkerGlobalInfo<Marker> {
}
