/*
 * Holds the settings a location client needs: auth key, uuid, user id, city id type, application
 * context and network requester. Instances come from the nested Builder, whose setters write
 * straight into one service object. Its build call registers that object with MtLocationManager
 * before returning it. The getters then expose the values. Setting the user id is the only call
 * with side effects: when offline mode is on in the stored config, it may start a download of that
 * user's offline data.
 */
package com.meituan.mars.android.libmain;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.offline.OfflineSeek;
import com.meituan.mars.android.libmain.offline.OfflineUserDataDownloader;
import com.meituan.mars.android.libmain.provider.CellInfo;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.RadioInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.List;

public class MtLocationService {
    public static final String GPS = "mars";             // gps定位
    public static final String NETWORK = "network";        // 网络定位
    public static final String GEARS = "gears";
    public static final String BOTH = "both";             // 同时进行GPS和网络定位请求

    /**
     * Allowed values for requestCityId; the setter stores any int without checking it against
     * these three.
     */
    public static final int REQUEST_CITYID_TYPE_NO_CITYID = 0;    // 不发送城市id
    public static final int REQUEST_CITYID_TYPE_MEITUAN_CITYID = 1; // 美团cityid
    public static final int REQUEST_CITYID_TYPE_DIANPING_CITYID = 2; // 点评cityid


    private static final String TAG = "MtLocationService ";


    /**
     * Starts as the empty string and stays so when the builder is given a null or empty key.
     */
    private String authKey = "";
    private int requestCityId = REQUEST_CITYID_TYPE_NO_CITYID; // 0 不发送 ；1，传递美团 cityid;2,传递点评cityid
    private String uuid = "";
    /**
     * 用户 ID
     */
    private String userid = "";

    /**
     * Stored as given, null included, and handed to the offline downloader by setUserid.
     */
    private NetworkRequester networkRequester;
    private Context context;

    /**
     * 获取 Context
     *
     * @return android.content.Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * app验证码
     *
     * @return String
     */
    public String getAuthKey() {
        return authKey;
    }

    /**
     * 用户uuid
     *
     * @return String
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 获取 MtLocationManager 实例
     *
     * @return MtLocationManager
     */
    public MtLocationManager getLocationManager() {
        return MtLocationManager.getInstance();
    }

    /**
     * 获取网络请求执行者
     *
     * @return NetworkRequester
     */
    public NetworkRequester getNetworkRequester() {
        return networkRequester;
    }

    /**
     * 获取cityid的使用类型
     *
     * @return int
     */
    public int getRequestCityIdType() {
        return requestCityId;
    }

    /**
     * 获取用户id
     *
     * @return String
     */
    public String getUserid() {
        return userid;
    }

    private void setAuthKey(String authKey) {
        if (!TextUtils.isEmpty(authKey)) {
            this.authKey = authKey;
        }
    }

    private void setContext(Context context) {
        if (context != null) {
            // Keeping only the application context means the service does not hold on to a
            // shorter-lived Activity or Service.
            this.context = context.getApplicationContext();
        } else {
            // On null the field keeps its previous value, which is null for a fresh builder.
            LogUtils.d("MtLocationService context is null");
        }
    }

    private void setNetworkRequester(NetworkRequester requester) {
        this.networkRequester = requester;
    }

    private void setRequestCityIdType(int cityId) {
        this.requestCityId = cityId;
    }

    private void setUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            this.uuid = uuid;
        }
    }

    /**
     * 注入用户id
     *
     * @param userid 用户id
     */
    public void setUserid(String userid) {
        // A null or empty id leaves the stored one unchanged, but the offline branch below still
        // runs.
        if (!TextUtils.isEmpty(userid)) {
            this.userid = userid;
        }
        // Reads the useOffline flag with the context set through the Builder, so setContext should
        // come first; the default false skips all offline work.
        if (ConfigCenter.getPreferences(context).getBoolean("useOffline", false)) {
            // No download is started while an offline seek is running.
            if (OfflineSeek.getInstance(context).getUserRunning()) {
                LogUtils.d("MtLocationService offline seeking,stop downloading");
            } else {
                List<CellInfo> cell = RadioInfoProvider.getInstance(context).getCellInfoList();

                String mac = null;
                // The first cell's key is sent as mac; with no cells, mac stays null and is passed
                // on as null.
                if (cell != null && cell.size() != 0) {
                    mac = cell.get(0).cellKey;
                }
                // Tests the argument, not the field, so an empty argument starts no download even
                // if an earlier id is stored.
                if (!TextUtils.isEmpty(userid)) {
                    LogUtils.d("MtLocationService  userid is: " + userid);
                    OfflineUserDataDownloader.getInstance(context).downloadOfflineData(getNetworkRequester(), userid, mac);
                }
            }
        }

    }



    /**
     * Each builder owns exactly one service object and its setters change it in place, so calling
     * build twice returns and registers the same object.
     */
    public static class Builder {
        private MtLocationService locationService;

        public Builder() {
            locationService = new MtLocationService();
        }

        public Builder setAuthKey(String authKey) {
            locationService.setAuthKey(authKey);
            return this;
        }

        public Builder setContext(Context context) {
            locationService.setContext(context);
            return this;
        }

        public Builder setNetworkRequester(NetworkRequester requester) {
            locationService.setNetworkRequester(requester);
            return this;
        }

        public Builder setRequestCityId(int cityId) {
            locationService.setRequestCityIdType(cityId);
            return this;
        }

        public Builder setUuid(String uuid) {
            locationService.setUuid(uuid);
            return this;
        }


        /**
         * Registers the service with MtLocationManager as a side effect, then hands back the same
         * object.
         */
        public MtLocationService build() {
            MtLocationManager.setLocationService(locationService);
            return locationService;
        }


    }



}
