/*
 * Drives AMap offline map downloads through one OfflineMapManager that both list adapters share.
 * initViews builds the province ExpandableListView and the downloaded ListView, hands them to the
 * ViewPager, and wires the two tab texts. The manager is created in initProvinceView and has to
 * exist before initDownloadedList passes it to DownloadedMapAdapter. Download, update-check and
 * remove callbacks from the manager only post messages to handler, which refreshes the visible
 * list or shows a Toast. onDestroy releases the manager.
 */
package com.sankuai.meituan.pai.more.offlinemap;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline map screen with two pages: page 0 lists provinces to download and page 1 lists
 * downloaded maps. Tab taps and onPageSelected keep the tab styling in step with the page.
 */
public class OfflineMapActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, OfflineMapManager.OfflineMapDownloadListener {

    private ViewPager contentViewPager;
    private TextView downloadListText;
    private TextView downloadedListText;
    /**
     * Created with this activity as its download listener, so onDownload, onCheckUpdate and
     * onRemove are its callbacks. It stays null until initProvinceView runs.
     */
    private OfflineMapManager offlineMapManager = null;// 离线地图下载控制器
    private ProvinceExpandableAdapter provinceAdapter; // 使用可折叠列表的省份适配器
    private DownloadedMapAdapter downloadedAdapter; // 已下载的离线地图列表适配器
    private ExpandableListView provinceListView;
    private ListView downloadedListView;
    /**
     * Indices 0 to 2 hold the synthetic overview, municipality and Hong Kong/Macau groups. SDK
     * provinces follow in SDK order. ProvinceExpandableAdapter receives this same list object.
     */
    private List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();// 离线地图省份列表
    private PagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_map_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化界面，主要的作用是初始化标题栏和分页视图
     */
    private void initViews() {
        setTitle("离线地图");
        // The order matters here. initProvinceView creates offlineMapManager, and
        // initDownloadedList passes that field to its adapter, so swapping the two calls would
        // hand the adapter null.
        initProvinceView();
        initDownloadedList();
        downloadListText = (TextView) findViewById(R.id.download_list_text);
        downloadedListText = (TextView) findViewById(R.id.downloaded_list_text);
        downloadListText.setOnClickListener(OfflineMapActivity.this);
        downloadedListText.setOnClickListener(OfflineMapActivity.this);
        contentViewPager = (ViewPager) findViewById(R.id.content_viewpage);

        // Both list views must already exist here, because the pager adapter receives them as its
        // pages.
        pagerAdapter = new OfflineMapPagerAdapter(contentViewPager,
                provinceListView, downloadedListView);
        contentViewPager.setAdapter(pagerAdapter);
        // The page listener is registered only after this call, so the initial selection never
        // goes through onPageSelected. The starting tab look therefore comes from the layout.
        contentViewPager.setCurrentItem(0);
        contentViewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化省份列表，省份列表使用了可折叠ListView进行了省份的嵌套
     */
    public void initProvinceView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, and only the ExpandableListView found inside is kept as the
        // page view.
        View child = inflater.inflate(R.layout.offline_province_listview, null);
        provinceListView = (ExpandableListView) child
                .findViewById(R.id.province_download_list);
        offlineMapManager = new OfflineMapManager(this, this);

        // The provinces list must be filled before the adapter below is constructed with it.
        buildProvinceList();// 构造省份列表

        provinceAdapter = new ProvinceExpandableAdapter(provinces,
                offlineMapManager, this);
        provinceListView.setAdapter(provinceAdapter);
        // The adapter also serves as the list's expand and collapse listener, so it sees group
        // open and close events directly.
        provinceListView.setOnGroupCollapseListener(provinceAdapter);
        provinceListView.setOnGroupExpandListener(provinceAdapter);
        // A null group indicator removes the default expand arrow, leaving each group row's own
        // layout to show state.
        provinceListView.setGroupIndicator(null);
    }

    /**
     * 构造可扩展ListView列表里面的省份数据，将概要图、直辖市和港澳的城市重新组装为前三组
     */
    private void buildProvinceList() {

        // SDK提供的默认列表
        List<OfflineMapProvince> officialProvinceList = offlineMapManager.getOfflineMapProvinceList();

        // Three null placeholders reserve indices 0 to 2, so the loop can append real provinces
        // after them. The synthetic groups fill those indices at the end with set.
        provinces.add(null);
        provinces.add(null);
        provinces.add(null);

        // 显示重新组装的城市
        ArrayList<OfflineMapCity> overviewCities = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> municipalityCities = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> hkmacCities = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < officialProvinceList.size(); i++) {
            OfflineMapProvince officialProvince = officialProvinceList.get(i);
            int cityCount = officialProvince.getCityList().size();
            // Only single-city entries are regrouped. An entry with zero cities or two or more
            // cities is appended as it is.
            if (cityCount != 1) {
                provinces.add(officialProvince);
                continue;
            }

            // 对于直辖市包括港澳的数据，重新组装城市数据
            String provinceName = officialProvince.getProvinceName();
            // Names are matched with contains, in this order. Any single-city entry matching none
            // of the three names goes into the municipality group. Example: SDK entries [全国概要图 (1
            // city), 北京 (1 city), 香港 (1 city), a province with 3 cities] give [概要图{全国概要图's city},
            // 直辖市{北京's city}, 港澳{香港's city}, that province].
            if (provinceName.contains("香港")) {
                hkmacCities.addAll(officialProvince.getCityList());
            } else if (provinceName.contains("澳门")) {
                hkmacCities.addAll(officialProvince.getCityList());
            } else if (provinceName.contains("全国概要图")) {
                overviewCities.addAll(officialProvince.getCityList());
            } else {
                municipalityCities.addAll(officialProvince.getCityList());
            }
        }

        // The three groups are built even when empty. With no Hong Kong or Macau entries, index 2
        // is a 港澳 group with an empty city list.
        OfflineMapProvince overview = new OfflineMapProvince();
        overview.setProvinceName("概要图");
        overview.setCityList(overviewCities);

        provinces.set(0, overview);

        OfflineMapProvince municipality = new OfflineMapProvince();
        municipality.setProvinceName("直辖市");
        municipality.setCityList(municipalityCities);

        provinces.set(1, municipality);

        OfflineMapProvince hkmac = new OfflineMapProvince();
        hkmac.setProvinceName("港澳");
        hkmac.setCityList(hkmacCities);
        provinces.set(2, hkmac);
    }

    /**
     * 初始化已下载列表，已下载列表使用的是普通的ListView
     */
    public void initDownloadedList() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Here the inflated root is the ListView itself. Inflating with a null parent drops the
        // XML's layout_ attributes, so the match-width, wrap-height params are set explicitly.
        downloadedListView = (ListView) inflater.inflate(
                R.layout.offline_downloaded_list, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        downloadedListView.setLayoutParams(params);

        // Depends on offlineMapManager, which initProvinceView has already created.
        downloadedAdapter = new DownloadedMapAdapter(this, offlineMapManager);
        downloadedListView.setAdapter(downloadedAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 页面销毁的时候销毁离线地图管理器
        if (offlineMapManager != null) {
            offlineMapManager.destroy();
        }

        // 销毁进度对话框
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * ondownload实现离线地图各种下载状态的监听，记录日志后通知列表刷新
     */
    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Only EXCEPTION_NETWORK_LOADING changes behavior: it shows a Toast and pauses the
        // manager. Every other status is only logged.
        switch (status) {
            case OfflineMapStatus.LOADING:
                Log.d("amap-download", "download: " + completeCode + "%,"
                        + downName);
                break;
            case OfflineMapStatus.UNZIP:
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.WAITING:
                Log.d("amap-waiting", "WAITING: " + completeCode + "%,"
                        + downName);
                break;
            case OfflineMapStatus.PAUSE:
                Log.d("amap-pause", "pause: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.ERROR:
                Log.e("amap-download", "download:  ERROR " + downName);
                break;
            case OfflineMapStatus.EXCEPTION_AMAP:
                Log.e("amap-download", "download:  EXCEPTION_AMAP " + downName);
                break;
            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
                Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING "
                        + downName);
                Toast.makeText(OfflineMapActivity.this, "网络异常", Toast.LENGTH_SHORT)
                        .show();
                offlineMapManager.pause();
                break;
            case OfflineMapStatus.EXCEPTION_SDCARD:
                Log.e("amap-download", "download:  EXCEPTION_SDCARD "
                        + downName);
                break;
            default:
                break;
        }
        // Every status, including unknown ones, ends by posting message 0. The handler is created
        // with the activity on the main looper, so the list refresh runs there.
        handler.sendEmptyMessage(0);
    }

    /**
     * 检查地图更新回调
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        Log.i("amap-demo", "onCheckUpdate " + name + " : " + hasNew);
        // Message 1 makes the handler show msg.obj as a Toast, so obj must be a String.
        Message message = new Message();
        message.what = 1;
        message.obj = "CheckUpdate " + name + " : " + hasNew;
        handler.sendMessage(message);
    }

    /**
     * 城市删除回调
     */
    @Override
    public void onRemove(boolean success, String name, String describe) {
        Log.i("amap-demo", "onRemove " + name + " : " + success + " , "
                + describe);
        // Message 0 is queued before message 1, so the list refresh is handled before the result
        // Toast appears.
        handler.sendEmptyMessage(0);
        Message message = new Message();
        message.what = 1;
        message.obj = "onRemove " + name + " : " + success + " , " + describe;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        // Padding is read before the background change and set again afterward, because setting a
        // background drawable can replace the view's padding with the drawable's own. Left padding
        // is reused for right and top for bottom. For example, left 20 and top 8 become
        // setPadding(20, 8, 20, 8). setCurrentItem also fires onPageSelected when the page
        // actually changes, which repeats this styling and posts a refresh.
        if (v.equals(downloadListText)) {
            int textPaddingLeft = downloadListText.getPaddingLeft();
            int textPaddingTop = downloadListText.getPaddingTop();
            contentViewPager.setCurrentItem(0);
            downloadListText.setTextColor(getResources().getColor(R.color.blue));
            downloadedListText.setTextColor(getResources().getColor(R.color.black2));

            downloadListText
                    .setBackgroundResource(R.drawable.offlinearrow_tab_pressed);
            downloadedListText
                    .setBackgroundResource(R.drawable.offlinearrow_tab_normal);
            downloadedListText.setPadding(textPaddingLeft, textPaddingTop,
                    textPaddingLeft, textPaddingTop);
            downloadListText.setPadding(textPaddingLeft, textPaddingTop,
                    textPaddingLeft, textPaddingTop);
            // Both tab branches refresh the downloaded adapter, whichever page becomes visible.
            downloadedAdapter.refresh();
        } else if (v.equals(downloadedListText)) {
            int textPaddingLeft = downloadedListText.getPaddingLeft();
            int textPaddingTop = downloadedListText.getPaddingTop();
            contentViewPager.setCurrentItem(1);

            downloadListText.setTextColor(getResources().getColor(R.color.black2));
            downloadedListText.setTextColor(getResources().getColor(R.color.blue));

            downloadListText
                    .setBackgroundResource(R.drawable.offlinearrow_tab_normal);
            downloadedListText
                    .setBackgroundResource(R.drawable.offlinearrow_tab_pressed);
            downloadedListText.setPadding(textPaddingLeft, textPaddingTop,
                    textPaddingLeft, textPaddingTop);
            downloadListText.setPadding(textPaddingLeft, textPaddingTop,
                    textPaddingLeft, textPaddingTop);
            downloadedAdapter.refresh();
        }
    }

    /**
     * Message codes: 0 refreshes the list on the current page, 1 shows msg.obj as a Toast, 2
     * dismisses progressDialog and then queues 0, and 3 shows progressDialog if it exists. Other
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 更新下载项目列表
                    // The province page only needs notifyDataSetChanged. The downloaded page goes
                    // through its adapter's refresh method.
                    if (contentViewPager.getCurrentItem() == 0) {
                        provinceAdapter.notifyDataSetChanged();
                    } else {
                        downloadedAdapter.refresh();
                    }
                    break;
                case 1:
                    Toast.makeText(OfflineMapActivity.this, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Posting 0 again instead of refreshing inline runs the list update on a later
                    // pass of the message loop, after the dismissal.
                    handler.sendEmptyMessage(0);
                    break;
                case 3:
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
            }
        }

    };

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Padding is taken from downloadedListText only and applied to both tabs afterward,
        // because the background changes below can reset it.
        int textPaddingLeft = downloadedListText.getPaddingLeft();
        int textPaddingTop = downloadedListText.getPaddingTop();

        // arg0 is the newly selected page index. Only pages 0 and 1 have styling, and any other
        // index changes only the refresh and padding.
        switch (arg0) {
            case 0:
                downloadListText
                        .setBackgroundResource(R.drawable.offlinearrow_tab_pressed);
                downloadedListText
                        .setBackgroundResource(R.drawable.offlinearrow_tab_normal);

                downloadListText.setTextColor(getResources().getColor(R.color.blue));
                downloadedListText.setTextColor(getResources().getColor(R.color.black2));
                break;
            case 1:
                downloadListText
                        .setBackgroundResource(R.drawable.offlinearrow_tab_normal);
                downloadedListText
                        .setBackgroundResource(R.drawable.offlinearrow_tab_pressed);

                downloadListText.setTextColor(getResources().getColor(R.color.black2));
                downloadedListText.setTextColor(getResources().getColor(R.color.blue));
                break;
        }
        // The refresh follows the page change, so message 0 sees the new current item and updates
        // that page's list.
        handler.sendEmptyMessage(0);

        downloadedListText.setPadding(textPaddingLeft, textPaddingTop,
                textPaddingLeft, textPaddingTop);
        downloadListText.setPadding(textPaddingLeft, textPaddingTop,
                textPaddingLeft, textPaddingTop);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
