/*
 * Implements the native side of a Flutter business plugin: each method reads its arguments from
 * the MethodCall through getArgumentOrDefault, queries Android or app services via the weakly held
 * Activity, and answers through MethodChannel.Result. Map navigation takes two steps:
 * gotoMapNavigation stores the destination in fields and shows a cached bottom dialog, whose
 * buttons later read those fields to launch the Baidu, Amap or Tencent map app by URI, falling
 * back to that app's store page. Image uploads share one FileUploader that cancelUpload can flag.
 * Many methods answer false, null or empty values once the Activity has been collected.
 */
package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.banma.base.common.utils.NetUtil;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.banma.shadow.dao.ShadowPrefs;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.Navigator;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.controller.CityController;
import com.sankuai.meituan.pai.location.PaiLocationUtils;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.RenderTaskBasic;
import com.sankuai.meituan.pai.permissionhelper.PermissionConstants;
import com.sankuai.meituan.pai.permissionhelper.PermissionUtils;
import com.sankuai.meituan.pai.util.DeviceInfoUtil;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.LocationSettingsHelper;
import com.sankuai.pai.paidian_shoptask.IPaidianBusinessPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class BusinessPluginImpl implements IPaidianBusinessPlugin {

    /**
     * Weak so the plugin does not pin the Activity; each method re-reads it, and a null result
     * means the screen has gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on the first showNavigationDialog and kept, so repeat navigations reuse one dialog
     * instance.
     */
    private Dialog navigationDialog;

    // navigation destination
    private double destLat;
    /**
     * Written by gotoMapNavigation just before the dialog shows; the button handlers read these
     * fields when clicked rather than when the dialog is built, so the cached dialog always
     * targets the latest destination.
     */
    private double destLng;
    private String destName;

    /**
     * Shared by every uploadImage call; cancelUpload sets the cancel flag on this instance.
     */
    private FileUploader fileUploader;

    private static final String DEVICE_ID_KEY = "deviceid";
    private static final String UNION_ID_KEY = "unionid";

    public BusinessPluginImpl(Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        fileUploader = new FileUploader();
    }

    public void cancelUpload() {
        fileUploader.setIsCancel(true);
    }

    @Override
    public void gotoMapNavigation(MethodCall call, MethodChannel.Result result) {
        // Without an Activity there is nothing to host the dialog, so the call fails with code
        // 601.
        if (activityRef.get() == null) {
            result.error("601", "无法打开地图导航", "需要在Activity中打开");
            return;
        }
        // The casts below require lat and lng to arrive as Double values; missing keys or null
        // values leave the coordinate at 0.
        Map<String, Object> target = getArgumentOrDefault(call, "destLocation", null);
        double lat = 0d;
        double lng = 0d;
        if (target != null) {
            if (target.containsKey("lat")) {
                Double latVal = (Double) target.get("lat");
                if (latVal != null) {
                    lat = latVal;
                }
            }
            if (target.containsKey("lng")) {
                Double lngVal = (Double) target.get("lng");
                if (lngVal != null) {
                    lng = lngVal;
                }
            }
        }

        // A (0, 0) pair counts as no destination: no dialog opens, yet the call still succeeds.
        // One nonzero coordinate is enough, so lat 0 with lng 121.4 still shows the dialog, and
        // destName falls back to the default label when absent.
        if (lat != 0 || lng != 0) {
            String name = getArgumentOrDefault(call, "destName", "任务地点");
            this.destLat = lat;
            this.destLng = lng;
            this.destName = name;
            showNavigationDialog();
        }
        result.success(null);
    }

    @Override
    public void uploadImage(MethodCall call, final MethodChannel.Result result) {
        // Null or empty filePaths fail with 601 before any upload starts; result is null-checked
        // throughout, so a null result only suppresses the replies.
        final List<String> filePaths = getArgument(call, "filePaths");
        if (filePaths == null || filePaths.isEmpty()) {
            if (result != null) {
                result.error("601", "参数非法", null);
            }
            return;
        }
        // A copy of the list goes to the uploader, while filePaths itself is kept to order the
        // returned URLs; the token comes from the login state of the current Activity.
        fileUploader.uploadImages(new ArrayList<>(filePaths), new FileUploader.UploadImageListener() {
            @Override
            public void onUpLoaderFinish(int llNowUpImageSuccessNumber, int llNeedUpImageTotalNumber, HashMap<String, ImageUploadRes> uploadResults) {
                // Partial success is reported as an error with no URLs. When every file succeeded,
                // URLs are collected in filePaths order, skipping paths with no result or an empty
                // url, so three paths with one empty url return a list of two.
                if (llNowUpImageSuccessNumber == llNeedUpImageTotalNumber) {
                    List<String> urls = new ArrayList<>();
                    for (String key : filePaths) {
                        if (uploadResults.containsKey(key)) {
                            ImageUploadRes res = uploadResults.get(key);
                            if (res != null && res.data != null && !TextUtils.isEmpty(res.data.url)) {
                                urls.add(res.data.url);
                            }
                        }
                    }
                    if (result != null) {
                        result.success(urls);
                    }
                } else if (result != null) {
                    result.error("upload_image_failed", "上传图片失败", null);
                }
            }

            @Override
            public void onProgress(int index, int total) {

            }
        }, LoginUtil.getInstance(activityRef.get()).getToken(), 1);
    }

    @Override
    public void getReachableStatus(MethodCall call, MethodChannel.Result result) {
        Activity activity = activityRef.get();
        int status = NetUtil.getNetworkType(activity);
        // Types outside 0 to 2 are reported as 2, so -1 or 5 become 2 while 1 passes through
        // unchanged.
        if (status < 0 || status > 2) {
            result.success(2);
            return;
        }
        result.success(status);
    }

    @Override
    public void printCodeLog(MethodCall call, MethodChannel.Result result) {
        // Logging errors are swallowed and the call always succeeds, so Flutter never sees a
        // failure here; empty or missing text writes nothing.
        try {
            String log = getArgumentOrDefault(call, "log", "");
            if (!TextUtils.isEmpty(log)) {
                NovaCodeLog.logInfo(FlutterContainerActivity.class, log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.success(null);
    }

    @Override
    public void openWebView(MethodCall call, MethodChannel.Result result) {
        String url = getArgumentOrDefault(call, "url", "");
        // query defaults to an empty map, which skips the loop and opens url with no added
        // parameters.
        Map<String, Object> query = getArgumentOrDefault(call, "query", new HashMap<String, Object>());
        Uri.Builder builder = Uri.parse(url).buildUpon();

        if (query != null && query.size() > 0) {
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                // Null values are dropped and the rest are added with toString after any query the
                // url already has; for query {id: 5, tag: null} only id=5 is appended, encoded by
                // Uri.Builder.
                if (entry.getValue() == null) {
                    continue;
                }
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
        }
        Navigator.Companion.openUrl(activityRef.get(), builder.toString());
        result.success(null);
    }

    @Override
    public void getWifiInfo(MethodCall call, MethodChannel.Result result) {
        result.success(DeviceInfoUtil.INSTANCE.getWifiInfo(activityRef.get()));
    }

    @Override
    public void serviceEnabled(MethodCall call, MethodChannel.Result result) {
        // Only the "location" type is recognised; any other type, and a missing Activity, answer
        // false rather than an error.
        String type = getArgumentOrDefault(call, "type", "");
        switch (type) {
            case "location": {
                if (activityRef.get() != null) {
                    result.success(LocationSettingsHelper.isLocationEnabled(activityRef.get()));
                } else {
                    result.success(false);
                }
                break;
            }
            default:
                result.success(false);
        }
    }

    @Override
    public void hasPermission(MethodCall call, MethodChannel.Result result) {
        // Like serviceEnabled, only "location" is checked, against the permissions of the location
        // group; the Activity is tested but not passed to the check.
        String type = getArgumentOrDefault(call, "type", "");
        switch (type) {
            case "location": {
                if (activityRef.get() != null) {
                    result.success(PermissionUtils.isGranted(PermissionConstants.getPermissions("android.permission-group.LOCATION")));
                } else {
                    result.success(false);
                }
                break;
            }
            default:
                result.success(false);
        }
    }

    @Override
    public void getDeviceId(MethodCall call, MethodChannel.Result result) {
        // Answers a map with keys deviceid and unionid; both values are empty strings when the
        // Activity is gone.
        Map<String, Object> map = new ArrayMap<>();
        String androidId = activityRef.get() != null ? DeviceInfoUtil.INSTANCE.getAndroidId(activityRef.get()) : "";
        String unionId = activityRef.get() != null ? BaseConfigCommon.getInstance(activityRef.get()).getUuid() : "";
        map.put(DEVICE_ID_KEY, androidId);
        map.put(UNION_ID_KEY, unionId);
        result.success(map);
    }

    @Override
    public void isJailBreak(MethodCall call, MethodChannel.Result result) {
        // Answers the root flag stored in ShadowPrefs, without any check of its own.
        result.success(ShadowPrefs.getIsRoot());
    }

    @Override
    public void getWifiList(MethodCall call, MethodChannel.Result result) {
        // Wi-Fi and cell lists are read with the Application context; null is answered when the
        // Activity is gone.
        if (activityRef.get() != null) {
            result.success(PaiLocationUtils.getWifiList(activityRef.get().getApplication()));
        } else {
            result.success(null);
        }
    }

    @Override
    public void getStationList(MethodCall call, MethodChannel.Result result) {
        if (activityRef.get() != null) {
            result.success(PaiLocationUtils.getCellList(activityRef.get().getApplication()));
        } else {
            result.success(null);
        }
    }

    @Override
    public void getCity(MethodCall call, MethodChannel.Result result) {
        // Answers cityID from CityController and cityName from RealTimeLocation, or null when the
        // Activity is gone.
        if (activityRef.get() != null) {
            Map<String, Object> map = new ArrayMap<>();
            map.put("cityID", new CityController(activityRef.get()).getCityId());
            map.put("cityName", RealTimeLocation.getInstance(activityRef.get().getApplication()).getUserCityName());
            result.success(map);
        } else {
            result.success(null);
        }
    }

    @Override
    public void showToast(MethodCall call, MethodChannel.Result result) {
        if (activityRef.get() != null) {
            String msg = getArgumentOrDefault(call, "toastContent", "");
            // Only "short" or a missing showTime gives LENGTH_SHORT; any other value, such as
            // "long" or a typo, gives LENGTH_LONG. The toast is centred, and the call succeeds
            // even when no toast could be shown.
            int duration = "short".equals(getArgumentOrDefault(call, "showTime", "short")) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(activityRef.get(), msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        result.success(null);
    }

    @Override
    public void goSetting(MethodCall call, MethodChannel.Result result) {
        PermissionUtils.launchAppDetailsSettings();
        result.success(null);
    }

    /**
     * @param task    任务信息
     * @param eventId 点击事件唯一标识
     */
    private void reportPoiClick(RenderTaskBasic task, String eventId) {
        // A null task sends nothing; otherwise a click event with poi_id and a custom JSON object
        // is written, tagged with a page key generated from this plugin instance.
        if (task == null) {
            return;
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("poi_id", task.poiId);
        try {
            JSONObject object = new JSONObject();
            object.put("taskid",
                    ((task == null) || (task.taskids == null) || (task.taskids.length <= 0)) ? "" : new Gson().toJson(task.taskids));// taskinfo标识
            maps.put("custom", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String page_id = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("dianping_nova").writeModelClick(
                page_id,
                eventId,
                maps,
                "c_xz0z08rs");
    }

    private <T> T getArgument(MethodCall call, String key) {
        // Same as getArgumentOrDefault with a null default.
        return getArgumentOrDefault(call, key, (T) null);
    }

    private <T> T getArgumentOrDefault(MethodCall call, String key, T defaultValue) {
        // The default comes back for a null call, an empty key, or a missing or null value. The
        // cast to T is unchecked, so a wrong-typed argument only fails where the caller uses the
        // value.
        if (call == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        T value = call.argument(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * 展示地图导航对话框
     */
    private void showNavigationDialog() {
        if (navigationDialog == null) {
            navigationDialog = createNavigationDialog();
        }
        navigationDialog.show();
    }

    /**
     * 关闭地图导航对话框
     */
    private void dismissNavigationDialog() {
        // isShowing guards against dismissing an absent or already hidden dialog.
        if (navigationDialog != null && navigationDialog.isShowing()) {
            navigationDialog.dismiss();
        }
    }

    private Dialog createNavigationDialog() {
        Dialog dialog = new Dialog(activityRef.get(), R.style.BottomDialog);
        View content = LayoutInflater.from(activityRef.get()).inflate(R.layout.map_navagation_sheet, null, false);

        RelativeLayout main = content.findViewById(R.id.daohang_main_rt);
        Button baiduBtn = content.findViewById(R.id.baidu_btn);
        Button gaodeBtn = content.findViewById(R.id.gaode_btn);
        Button tencentBtn = content.findViewById(R.id.tencent_btn);
        Button cancelBtn = content.findViewById(R.id.cancel_btn);

        // The three map buttons launch navigation but leave the dialog open; cancel and the outer
        // area close it.
        baiduBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBaiduNavigation(destLat, destLng);
            }
        });
        gaodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAmapNavigation(destLat, destLng);
            }
        });
        tencentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tencent routes need an explicit start point, so the current location is read at
                // click time; the other two apps receive only the destination.
                RealTimeLocation location = RealTimeLocation.getInstance(activityRef.get());
                Location loc = location.getLocation();
                openTencentNavigation(loc.getLatitude(), loc.getLongitude(), destLat, destLng);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNavigationDialog();
            }
        });
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNavigationDialog();
            }
        });

        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = activityRef.get().getResources().getDisplayMetrics().widthPixels; // 宽度
        // The window spans the full display width, and measure(0, 0) passes unspecified specs so
        // the height is the content's natural height.
        content.measure(0, 0);
        lp.height = content.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * If no app handles the route URI, shows a toast and opens the store page when a store app
     * resolves; otherwise nothing launches. destName is appended encoded.
     */
    public void openAmapNavigation(double lat, double lon) {
        // 高德地图设置
        Intent navIntent = new Intent();
        navIntent.setAction(Intent.ACTION_VIEW);
        navIntent.addCategory(Intent.CATEGORY_DEFAULT);
        StringBuilder amapBuilder = new StringBuilder()
                .append("amapuri://route/plan")
                .append("?sourceApplication=paidian")
                .append("&dlat=")
                .append(lat)
                .append("&dlon=")
                .append(lon)
                .append("&dev=0&t=0")
                .append("&dname=")
                .append(Uri.encode(destName));
        Uri mUri = Uri.parse(amapBuilder.toString());
        navIntent.setData(mUri);
        // resolveActivity is checked first so startActivity is only called when an app can handle
        // the amapuri scheme.
        if (navIntent.resolveActivity(activityRef.get().getPackageManager()) != null) {
            activityRef.get().startActivity(navIntent);
        } else {
            Toast.makeText(activityRef.get(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (marketIntent.resolveActivity(activityRef.get().getPackageManager()) != null) {
                activityRef.get().startActivity(marketIntent);
            }
        }
    }

    public void openBaiduNavigation(double lat, double lon) {
        // Coordinates go into the destination parameter after the encoded name, declared as gcj02;
        // launch errors are caught and logged through Timber, and a missing app falls back to a
        // toast and the store page.
        StringBuilder builder = new StringBuilder()
                .append("baidumap://map/direction?destination=name:")
                .append(Uri.encode(destName))
                .append("|latlng:")
                .append(lat)
                .append(",")
                .append(lon)
                .append("&mode=driving&src=andr.baidu.openAPIdemo&coord_type=gcj02");
        Intent navIntent = new Intent();
        navIntent.setAction(Intent.ACTION_VIEW);
        navIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri mUri = Uri.parse(builder.toString());
        navIntent.setData(mUri);
        if (navIntent.resolveActivity(activityRef.get().getPackageManager()) != null) {
            try {
                activityRef.get().startActivity(navIntent);
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        } else {
            Toast.makeText(activityRef.get(), "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (marketIntent.resolveActivity(activityRef.get().getPackageManager()) != null) {
                activityRef.get().startActivity(marketIntent);
            }
        }
    }

    public void openTencentNavigation(double fromlat, double fromlon, double tolat, double tolon) {
        // Unlike the other two, takes the start point as parameters; from is a fixed label and
        // only destName is encoded. A missing app gives a toast, then the store page if a store
        // app resolves.
        Intent navIntent = new Intent();
        navIntent.setAction(Intent.ACTION_VIEW);
        navIntent.addCategory(Intent.CATEGORY_DEFAULT);
        StringBuilder builder = new StringBuilder()
                .append("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=")
                .append(fromlat)
                .append(",").append(fromlon)
                .append("&tocoord=")
                .append(tolat)
                .append(",")
                .append(tolon)
                .append("&to=")
                .append(Uri.encode(destName));
        Uri mUri = Uri.parse(builder.toString());
        navIntent.setData(mUri);
        if (navIntent.resolveActivity(activityRef.get().getPackageManager()) != null) {
            activityRef.get().startActivity(navIntent);
        } else {
            Toast.makeText(activityRef.get(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (marketIntent.resolveActivity(activityRef.get().getPackageManager()) != null) {
                activityRef.get().startActivity(marketIntent);
            }
        }
    }
}
