/*
 * Manages offline map downloads: a single nearby-city entry for the current location and a list of
 * already downloaded cities, both shown by OfflineCityAdapter. onStart builds the
 * OfflineMapManager and adapter, loads the downloaded cities, then reverse-geocodes the last known
 * location through ReverseGeocodeListener; given an address, showLocalCity picks the nearby city
 * from the downloaded list or from the manager. Row widgets carry an Integer tag whose high 16
 * bits pick the list (0 nearby, 1 downloaded) and whose low 16 bits give the index, and onClick
 * and onCheckedChanged decode it. Download progress arrives through onDownload and updates only
 * the nearby item, and onStop stops the manager and empties every list.
 */
package com.sankuai.meituan.pai.more;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.EventRegistry;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.PinnedHeaderListView.PinnedHeaderListView;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roboguice.inject.InjectView;

public class OfflineMapActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, OfflineMapDownloadListener {
    @Inject
    @Named("status_center")
    private StatusCenter statusCenter;
    OfflineMapManager offlineManager;
    /**
     * After showLocalCity this holds exactly one item, the city for the current location;
     * updateCityState and isSingleCityPending act only when the size is exactly 1 and only on
     * index 0.
     */
    List<OfflineCityItem> nearbyCities = new ArrayList<OfflineCityItem>();
    private List<OfflineCityItem> allCities = new ArrayList<OfflineCityItem>();
    /**
     * Codes of the downloaded cities ticked for deletion; whether this list is empty decides
     * whether the bottom bar shows.
     */
    private List<String> selectedCodes = new ArrayList<String>();
    /**
     * The raw list from getDownloadOfflineMapCityList, kept so showLocalCity can reuse an already
     * downloaded city before asking the manager.
     */
    private List<OfflineMapCity> downloadCities;
    RegeocodeAddress lastAddress;

    // 所有城市
    @InjectView(R.id.city_list)
    private PinnedHeaderListView cityListView;
    // 底部提示
    @InjectView(R.id.tip_close)
    private TextView tipClose;
    @InjectView(R.id.tip_bar)
    private RelativeLayout tipBar;
    // 底部按钮
    @InjectView(R.id.bottom_bar)
    private LinearLayout bottomBar;
    @InjectView(R.id.delete_button)
    private Button deleteButton;
    @InjectView(R.id.clear_button)
    private Button clearButton;

    /**
     * Set from EventRegistry.getLastLocation in onStart only while still null, so it keeps the
     * first location found for this activity instance.
     */
    private Location currentLocation;

    OfflineCityAdapter cityAdapter;

    private LoaderCallbacks<List<OfflineCityItem>> loaderCallbacks = new CityLoaderCallbacks(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        PushAgent.getInstance(this).onAppStart();
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        tipClose.setOnClickListener(this);
        setTitle("离线地图");
        // The bottom bar starts hidden because nothing is selected yet.
        setFooterVisible(2);
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // 1 shows the bottom bar, 2 hides it
    private void setFooterVisible(int mode) {
        // Any mode other than 1 or 2 is ignored and leaves the bar as it was; hiding uses
        // INVISIBLE, so the bar keeps its space.
        switch (mode) {
        case 1:
            bottomBar.setVisibility(View.VISIBLE);
            break;
        case 2:
            bottomBar.setVisibility(View.INVISIBLE);
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean checked) {
        // The tag packs two 16-bit values: for tag 0x10005 the type is 1 and the position is 5,
        // which is the sixth downloaded city.
        int type = (((Integer) b.getTag()) >> 16) & 0xFFFF;
        int position = (((Integer) b.getTag())) & 0xFFFF;
        // Only checkboxes in the downloaded list (type 1) change the selection, and the size check
        // drops positions that lie outside the current list.
        if (type == 1 && position < allCities.size()) {
            if (checked) {
                selectedCodes.add(allCities.get(position).getCode());
            } else {
                // remove(Object) takes out only the first equal code, so a code that was added
                // twice stays once after a single uncheck.
                selectedCodes.remove(allCities.get(position).getCode());
            }
            // The bar shows whenever at least one code is selected and hides when the selection
            // becomes empty.
            if (selectedCodes.size() == 0) {
                setFooterVisible(2);
            } else {
                setFooterVisible(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int l = 0xFFFF;
        switch (view.getId()) {
        case R.id.offline_down_state_imageView:
        case R.id.offline_down_btn:
            // Download buttons act only on the nearby entry (type 0); e.g. tag 0x00000 means
            // nearby item 0.
            int type = (((Integer) view.getTag()) >> 16) & l;
            if (type == 0) {
                int position = (((Integer) view.getTag())) & l;
                if (position < nearbyCities.size()) {
                    // If downloadByCityCode throws AMapException, the item state and tip bar are
                    // left untouched and only a toast with the error message appears.
                    try {
                        offlineManager.downloadByCityCode(nearbyCities.get(position)
                                .getCode());
                        // The item is given state 8 and redrawn right after the request, and the
                        // tip bar, shown when the nearby city was not found among the downloads,
                        // is hidden.
                        nearbyCities.get(position).setState(8);
                        cityAdapter.notifyDataSetChanged();
                        tipBar.setVisibility(View.GONE);
                    } catch (AMapException e) {
                        Toast.makeText(this, "下载出现异常" + e.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        case R.id.offline_down_pause_btn:
            int type2 = (((Integer) view.getTag()) >> 16) & l;

            if (type2 == 0) {

                int position = (((Integer) view.getTag())) & l;
                if (position < nearbyCities.size()) {
                    // pause() is called on the manager without a city code; the nearby item is
                    // then set to state 7 and redrawn.
                    offlineManager.pause();
                    nearbyCities.get(position).setState(7);
                    cityAdapter.notifyDataSetChanged();
                }

            }
            break;
        case R.id.tip_close:
            tipBar.setVisibility(View.GONE);
            break;
        case R.id.delete_button:
            boolean reload = false;
            // Iterator.remove lets selected entries leave allCities during the loop; each one is
            // also removed from the manager using its getCity() value.
            for (Iterator<OfflineCityItem> i = allCities.iterator(); i.hasNext();) {
                OfflineCityItem c = i.next();
                if (selectedCodes.contains(c.getCode())) {
                    offlineManager.remove(c.getCity());
                    i.remove();
                }
            }
            // reload is set when any selected code matches the nearby entry, which carries its own
            // copy of the city state from toCityItem.
            for (OfflineCityItem item : nearbyCities) {
                if (selectedCodes.contains(item.getCode())) {
                    reload = true;
                }
            }
            setFooterVisible(2);
            selectedCodes.clear();
            if (reload) {
                // Emptying downloadCities means showLocalCity will not find the city there and
                // fetches it from the manager again; allCities itself is not reloaded on this
                // path.
                downloadCities.clear();
                reverseGeocode();
            }else{
                cityAdapter.notifyDataSetChanged();
            }
            break;
        case R.id.clear_button:
            // Unticks every downloaded city, empties the selection and hides the bar, then redraws
            // the list.
            for (OfflineCityItem c : allCities) {
                c.setChecked(false);
            }
            selectedCodes.clear();
            cityAdapter.notifyDataSetChanged();
            setFooterVisible(2);
            break;
        }

    }

    /**
     * 执行反向地理编码操作
     */
    private void reverseGeocode() {
        // Builds the query from currentLocation's latitude and longitude with a radius of 200 and
        // the "autonavi" coordinate type; currentLocation must be non-null when this runs.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                currentLocation.getLatitude(), currentLocation.getLongitude()), 200,
                "autonavi");
        GeocodeSearch search = new GeocodeSearch(this);
        search.setOnGeocodeSearchListener(new ReverseGeocodeListener(this));
        // The call returns at once, and the address is delivered later to ReverseGeocodeListener.
        search.getFromLocationAsyn(query);
    }

    /**
     * 加载已下载的列表
     */
    private void loadDownloadedCities() {
        // Both downloadCities and allCities receive these cities; allCities is appended to rather
        // than replaced, and onStop is what empties it between visits.
        downloadCities = offlineManager.getDownloadOfflineMapCityList();
        addCityItems(downloadCities);
        cityAdapter.notifyDataSetChanged();
    }

    final void initLoader() {
        getSupportLoaderManager().b(loaderCallbacks.hashCode(), new Bundle(),
                loaderCallbacks);
    }
    
    private void showLocalCity(RegeocodeAddress locationAddress) {
        // A null address leaves nearbyCities unchanged.
        if (locationAddress != null) {
            OfflineMapCity city = null;
            // A downloaded city with a matching code is reused and the tip bar is left as it is;
            // otherwise the city is looked up in the manager by code and the tip bar is shown.
            for (OfflineMapCity d : downloadCities) {
                if (d.getCode().equals(locationAddress.getCityCode())) {
                    city = d;
                    break;
                }
            }
            if (city == null) {
                city = offlineManager.getItemByCityCode(locationAddress.getCityCode());
                tipBar.setVisibility(View.VISIBLE);
            }
            // Clearing first means nearbyCities holds exactly one item afterwards, which
            // updateCityState and isSingleCityPending depend on.
            nearbyCities.clear();
            nearbyCities.add(toCityItem(city));
        }
    }


    private void addCityItems(List<OfflineMapCity> cities) {
        for (OfflineMapCity city : cities) {
            allCities.add(toCityItem(city));
        }
    }

    private OfflineCityItem toCityItem(OfflineMapCity city) {
        // Copies each field into a new item, so later changes to the OfflineMapCity are not
        // reflected; pending and checked always start false.
        OfflineCityItem cityItem = new OfflineCityItem();
        cityItem.setCompleteCode(city.getcompleteCode());
        cityItem.setCity(city.getCity());
        cityItem.setCode(city.getCode());
        cityItem.setUrl(city.getUrl());
        cityItem.setSize(city.getSize());
        cityItem.setProvince(city.getProvince());
        cityItem.setPending(false);
        cityItem.setChecked(false);
        cityItem.setState(city.getState());
        return cityItem;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The progress dialog is dismissed in this method only on the no-location branch.
        showProgressDialog(R.string.loading);
        // Manager and adapter are rebuilt on every start because onStop stops the manager and
        // detaches the adapter; the activity itself is the download listener.
        offlineManager = new OfflineMapManager(this, this);
        cityAdapter = new OfflineCityAdapter(nearbyCities, allCities, this, this);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);
        loadDownloadedCities();
        if(currentLocation == null){
            currentLocation = EventRegistry.getLastLocation();
        }
        if(currentLocation != null){
            reverseGeocode();
        }else{
            // Without a location no nearby entry is built, so only the downloaded cities are
            // listed.
            dismissProgressDialog();
            Toast.makeText(this, "本地地址获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the manager and empties every list, so the next onStart rebuilds them from scratch
        // instead of appending duplicates.
        offlineManager.stop();
        cityListView.setAdapter(null);
        allCities.clear();
        nearbyCities.clear();
        selectedCodes.clear();
        downloadCities.clear();
    }

    @Override
    public void onDownload(int success, int progress, String cityCode) {
        // cityCode is never compared, so a callback for any city updates the single nearby item.
        switch (success) {
        // Code 4 also sets StatusCenter's first status to false, notifies listeners and appends
        // the nearby item object itself to allCities; the other listed codes only update the
        // state, and unlisted codes are ignored.
        case 4:
            if (nearbyCities.size() == 1) {//只在附近城市一项中更新进度
                statusCenter.setFirstStatus(false);
                statusCenter.notifyStatusChanged();
                allCities.add(nearbyCities.get(0));
                updateCityState(success, progress);
            }

            break;
        case -1:
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
            updateCityState(success, progress);
            break;
        }
    }

    public void updateCityState(int state, int percent) {
        // The raw code becomes the item state and progress becomes its completeCode, e.g.
        // onDownload(2, 40, code) gives state 2 and completeCode 40.
        synchronized (this) {
            if (nearbyCities.size() == 1) {
                nearbyCities.get(0).setCompleteCode(percent);
                nearbyCities.get(0).setState(state);
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // id indexes allCities, and clicks at list positions 0 to 2 are ignored; e.g. id 0 at
        // position 3 toggles the first downloaded city.
        if (id >= 0 && id < allCities.size() && position >= 3) {
            OfflineCityItem c = allCities.get((int) id);
            c.setChecked(!c.isChecked());
            cityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // While the single nearby item is pending, back shows a confirmation dialog instead of
        // leaving.
        if (isSingleCityPending()) {
            showBackConfirm();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isSingleCityPending() {
        // False unless there is exactly one nearby item; within this class pending is only ever
        // set to false, by toCityItem.
        return (nearbyCities.size() == 1) ? nearbyCities.get(0).isPending() : false;
    }

    private void showBackConfirm() {
        // The positive and negative buttons are handled by BackClickListener and
        // CancelClickListener, each given this activity.
        new AlertDialog.Builder(this)
         .setTitle("温馨提示")
         .setMessage(
                getResources().getString(
                        R.string.single_city_is_downloading))
         .setPositiveButton("返回", new BackClickListener(this))
         .setNegativeButton("取消", new CancelClickListener(this)).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home follows the same confirmation rule as back; every item returns true except home
        // with nothing pending, which returns false after the default handling.
        case android.R.id.home:
            if (isSingleCityPending()) {
                showBackConfirm();
            } else {
                super.onOptionsItemSelected(item);
                return false;
            }
            return true;
        }
        return true;
    }

}
