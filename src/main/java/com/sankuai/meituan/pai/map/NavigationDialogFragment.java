/*
 * Shows a sheet of buttons that hand a destination off to an external map app for route planning.
 * onCreate reads the destination LatLng and an optional POI name from the fragment arguments, and
 * onCreateView wires each app button to one of the open* methods, which build an app-specific URI
 * from the coordinates and the encoded name. Each open* method first checks that some activity can
 * handle the intent; if none can, it shows a toast and, when a market handler exists, opens the
 * matching store page. The cancel button and a tap on the root layout both remove the fragment.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.sankuai.meituan.pai.util.FragmentUtils;

import timber.log.Timber;

public class NavigationDialogFragment extends BaseFragment {

    public static final String KEY_STREET_MODEL = "streetModel";
    public static final String KEY_POI_NAME = "poiName";

    public Button baiduButton;
    public Button gaodeButton;
    public Button tencentButton;
    public Button cancelButton;

    private LatLng destination;
    private String poiName = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; if KEY_STREET_MODEL is missing, destination stays
        // null and the app button handlers do nothing.
        destination = getArguments().getParcelable(KEY_STREET_MODEL);
        poiName = getArguments().getString(KEY_POI_NAME);
        // A missing name becomes the empty string, so Uri.encode and the string concatenations
        // below never receive null.
        poiName = poiName == null ? "" : poiName;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_navagation_sheet, container, false);

        RelativeLayout root = (RelativeLayout) v.findViewById(R.id.daohang_main_rt);

        baiduButton = (Button) v.findViewById(R.id.baidu_btn);
        gaodeButton = (Button) v.findViewById(R.id.gaode_btn);
        tencentButton = (Button) v.findViewById(R.id.tencent_btn);
        cancelButton = (Button) v.findViewById(R.id.cancel_btn);

        baiduButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while destination is null.
                if (destination != null) {
                    openBaiduMap(destination.latitude, destination.longitude);
                }
            }
        });

        gaodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destination != null) {
                    openAmap(destination.latitude, destination.longitude);
                }

            }
        });

        tencentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destination != null) {
                    // Only this handler reads the current device location, since openTencentMap
                    // takes an explicit start point while the other two URIs carry only the
                    // destination.
                    Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                    openTencentMap(location.getLatitude(), location.getLongitude(),
                            destination.latitude, destination.longitude);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.removeFragment(NavigationDialogFragment.this);
            }
        });

        // Taps on the root layout that no child consumes also dismiss the sheet, the same way
        // cancel does.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.removeFragment(NavigationDialogFragment.this);
            }
        });

        return v;
    }

    /**
     * Sends the destination only. For example latitude 31.2, longitude 121.5 and name "A B" give
     * dlat=31.2&dlon=121.5 and end with dname=A%20B.
     */
    public void openAmap(double latitude, double longitude) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // poiName is appended last, encoded. The coordinates are passed through without
        // conversion.
        intent.setData(Uri.parse("amapuri://route/plan?" + "sourceApplication=paidian&" + "dlat=" + latitude + "&dlon=" + longitude + "&dev=0&t=0" +
                "&dname=" + Uri.encode(poiName)));
        // resolveActivity returns null when no installed app handles the URI, which selects the
        // fallback branch.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            // The store intent is resolved before starting it too, so on a device without a market
            // handler only the toast appears.
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (it.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(it);
            }
        }
    }

    public void openBaiduMap(double latitude, double longitude) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Name and coordinates share the single destination parameter, joined by a pipe; only the
        // name is encoded, and coord_type declares the coordinates as gcj02.
        intent.setData(Uri.parse("baidumap://map/direction?destination=name:" + Uri.encode(poiName) + "|latlng:" +
                latitude + "," + longitude + "&mode=driving&src=andr.baidu.openAPIdemo&coord_type=gcj02"));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Only this method wraps startActivity in a try block; a launch failure is logged
            // through Timber and the sheet stays open.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        } else {
            Toast.makeText(getActivity(), "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (it.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(it);
            }
        }
    }

    /**
     * Unlike the other two open methods, this one takes both the start and the end point as
     * arguments.
     */
    public void openTencentMap(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // fromcoord and tocoord are "lat,lng" pairs built from the doubles' string forms, e.g.
        // 31.2,121.5; the from label is a fixed literal and only the destination name is encoded.
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive" +
                "&from=我的位置&fromcoord=" + fromLatitude + "," + fromLongitude + "&tocoord=" +
                toLatitude + "," + toLongitude + "&to="
                + Uri.encode(poiName)));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (it.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(it);
            }
        }
    }
}
