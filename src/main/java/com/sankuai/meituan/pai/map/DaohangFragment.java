/*
 * Presents a sheet of buttons that hand navigation to a StreetMap's location off to an external
 * map app. onCreate reads the StreetMap from the fragment arguments, and each app button resolves
 * a target with getTargetLatLng, reads the current fix from RealTimeLocation and builds that app's
 * URI intent. If the app cannot be launched, the user gets a toast and, for two of the three apps,
 * the store page. The cancel button and a tap on the backdrop layout both remove the fragment
 * through FragmentUtils.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.StreetMap;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.MapUtil;
import com.sankuai.meituan.pai.util.StringUtils;

public class DaohangFragment extends BaseFragment {

    /**
     * Argument key the caller must use for the StreetMap parcelable; with any other key streetMap
     * stays null and every app button does nothing.
     */
    public static String TAG_DATA = "tag_data";
    public Button cancelButton;
    public Button baiduButton;
    public Button gaodeButton;
    public Button tencentButton;
    private StreetMap streetMap;

    /**
     * Returns the navigation target for a StreetMap; the coordinate strings are parsed by
     * StringUtils.getLitude.
     */
    public LatLng getTargetLatLng(StreetMap map) {
        LatLng latLng;
        // With two or more points, the current location and the first and last points go to
        // MapUtil.getNearLatLng, and its result is the target; with null, zero or one point the
        // map's own lat/lng is used instead.
        if (map.points != null && map.points.length >= 2) {
            RealTimeLocation realTimeLocation = RealTimeLocation.getInstance(getContext());
            Location location = realTimeLocation.getLocation();

            latLng = MapUtil.getNearLatLng(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    new LatLng(StringUtils.getLitude(map.points[0].lat),
                            StringUtils.getLitude(map.points[0].lng)),
                    new LatLng(StringUtils.getLitude(map.points[map.points.length - 1].lat),
                            StringUtils.getLitude(map.points[map.points.length - 1].lng)));
        } else {
            latLng = new LatLng(StringUtils.getLitude(map.lat), StringUtils.getLitude(map.lng));
        }

        return latLng;
    }

    public void openGaodeNavi(double lat, double lng) {
        // The check is by package name: when it fails, nothing is launched from the navigation URI
        // and the store page is opened instead.
        if (MapUtil.isAvilible(getActivity(), "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // Coordinates go in exactly as getTargetLatLng returned them, with no conversion,
            // unlike the Baidu path.
            Uri uri = Uri.parse("androidamap://navi?sourceApplication=paidian" + "&lat="
                    + lat + "&lon=" + lng + "&dev=" + 0);
            intent.setData(uri);
            startActivity(intent);
        } else {//未安装
            Toast.makeText(getActivity(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            //跳转至应用市场，调起应用市场客户端到高德地图下载界面，安装高德地图APP
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opening the store is guarded by resolveActivity, so a device with no store app gets
            // only the toast instead of an ActivityNotFoundException.
            if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }

    }

    public void openBaiduNavi(double myLat, double myLng, double targetLat, double targetLng) {
        if (MapUtil.isAvilible(getActivity(), "com.baidu.BaiduMap")) {
            try {
                Intent intent = new Intent();
                // Origin and destination arrive here already converted by the click listener; this
                // method concatenates the doubles into the URI unchanged.
                intent.setData(Uri.parse(
                        "baidumap://map/direction?" +
                                "&origin=" + myLat + "," + myLng +
                                "&destination=" + targetLat + "," + targetLng +
                                "&mode=driving&" +
                                "src=andr.baidu.openAPIdemo"));
                startActivity(intent);
            } catch (Exception e) {
                // Any failure to start the activity is only logged; no toast is shown.
                Log.e("intent", e.getMessage());
            }
        } else {
            Toast.makeText(getActivity(), "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            //跳转至应用市场，调起应用市场客户端到百度地图下载界面，安装百度地图APP
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Unlike the other two apps, there is no package check: the intent is launched only if
     * resolveActivity finds a handler, and the fallback is a toast with no store link.
     */
    public void openTencentNavi(double myLat, double myLng, double targetLat, double targetLng) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String url = "qqmap://map/routeplan?type=drive" +
                "&fromcoord=" + myLat + "," + myLng +
                "&tocoord=" + targetLat + "," + targetLng;
        Uri uri = Uri.parse(url);
        intent.setData(uri);

        if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取参数
        streetMap = getArguments().getParcelable(TAG_DATA);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_navagation_sheet, container, false);
        RelativeLayout daohangRt = (RelativeLayout) view.findViewById(R.id.daohang_main_rt);
        baiduButton = (Button) view.findViewById(R.id.baidu_btn);
        gaodeButton = (Button) view.findViewById(R.id.gaode_btn);
        tencentButton = (Button) view.findViewById(R.id.tencent_btn);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        baiduButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null == streetMap) {
                    return;
                }
                LatLng latLng = getTargetLatLng(streetMap);
                // Both the target and the current fix are passed through MapUtil.gaoDeToBaidu
                // before building the URI; the other two buttons use unconverted coordinates.
                LatLng latLngBaidu = MapUtil.gaoDeToBaidu(latLng.latitude, latLng.longitude);
                RealTimeLocation realTimeLocation = RealTimeLocation.getInstance(getActivity());
                Location location = realTimeLocation.getLocation();
                LatLng myLatLng = MapUtil.gaoDeToBaidu(location.getLatitude(), location.getLongitude());
                openBaiduNavi(myLatLng.latitude, myLatLng.longitude, latLngBaidu.latitude, latLngBaidu.longitude);
            }
        });

        gaodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == streetMap) {
                    return;
                }
                LatLng latLng = getTargetLatLng(streetMap);
                openGaodeNavi(latLng.latitude, latLng.longitude);
            }
        });

        tencentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null == streetMap) {
                    return;
                }
                LatLng latLng = getTargetLatLng(streetMap);
                RealTimeLocation realTimeLocation = RealTimeLocation.getInstance(getActivity());
                Location location = realTimeLocation.getLocation();
                openTencentNavi(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and a tap on the backdrop layout both close the sheet the same way.
                FragmentUtils.removeFragment(DaohangFragment.this);
            }
        });

        daohangRt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.removeFragment(DaohangFragment.this);
            }
        });

        return view;
    }
}
