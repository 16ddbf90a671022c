/*
 * Lists points page by page from the network and lets the user keep points locally as collects. A
 * load runs createDataRequest, createLoader, handleLoadResult, onPoiLoadFinished and then
 * addItems, where saved collects are matched by id before the superclass receives the items.
 * reloadCollects rebuilds the list from the collect table through the same addItems path. The
 * sortByDistance flag switches modes: while it is set, loader results are not passed on, items are
 * sorted by distance, and the superclass's scroll handling is skipped. A tap on a row opens the
 * steps screen, or the login screen when no user is logged in.
 */
package com.sankuai.meituan.pai.poi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.aj;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.EventRegistry;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.base.PagedItemListFragment;
import com.sankuai.meituan.pai.base.PagedLoader;
import com.sankuai.meituan.pai.city.CityController;
import com.sankuai.meituan.pai.location.PoiUpdateListener;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.model.dao.Collect;
import com.sankuai.meituan.pai.model.dao.DaoSession;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiDataRequest;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiParams;
import com.sankuai.meituan.pai.steps.StepsActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class PoiListFragment extends PagedItemListFragment<ShowPoi, List<ShowPoi>> implements
        aj<List<ShowPoi>>, CollectListener {
    @Inject
    @Named("guide")
    private SharedPreferences guidePreferences;

    /**
     * Set in onCreateView, so these are null until the view exists.
     */
    View footerView;
    TextView footerText;
    @InjectView(R.id.goCollect)
    TextView bottomButton;

    /**
     * Defaults to false. addItems, onScroll and onPoiLoadFinished each branch on this flag.
     */
    boolean sortByDistance = false;
    /**
     * This same PoiParams object goes into every request that createDataRequest builds.
     */
    PoiParams poiRequestParams = new PoiParams();
    @Inject
    @Named("commonLocationLoaderFactory")
    private LocationLoaderFactory locationLoaderFactory;
    /**
     * When set, copyFromCollect measures distance from this point; when null, it falls back to the
     * stored distance.
     */
    LatLng userLocation;
    TextView emptyText;

    List<ShowPoi> poiList = new ArrayList<ShowPoi>();

    @Inject
    CityController cityController;

    @Override
    protected List<ShowPoi> parseResponse(List<ShowPoi> result) {
        return transformPois(result);
    }

    /**
     * Returns the list unchanged. parseResponse routes through this method so that an override can
     * reshape the list.
     */
    protected List<ShowPoi> transformPois(List<ShowPoi> result) {
        return result;
    }

    static int counter = 0;

    /**
     * Both listeners receive this fragment at construction. registerLocation hands
     * locationListener to EventRegistry.
     */
    private PoiUpdateListener locationListener = new PoiUpdateHandler(this);
    aj<AddressResult> addressListener;

    {
        addressListener = new AddressResultListener(this);
    }


    @Override
    public void handleLoadResult(android.support.v4.a.o<List<ShowPoi>> loader, List<ShowPoi> result,
                                 Exception exception) {
        // Loader results go through onPoiLoadFinished instead of straight to the superclass.
        onPoiLoadFinished(loader, result, exception);
    }

    @Override
    protected void addItems(List<ShowPoi> items) {
        if (!sortByDistance) {
            // Every page reads all saved collects, and markCollected compares each item with each
            // collect, so the work grows as items times collects.
            List<Collect> collect = RoboGuice.getInjector(getActivity())
                    .getInstance(DaoSession.class).getCollectDao().loadAll();
            if (collect != null && items != null) {
                //有收藏的数据
                markCollected(items, collect);
                // poiList is replaced only when both lists are non-null.
                poiList = items;
            }
        } else {
            if (items != null) {
                // In distance mode the items are sorted and no collect marks are applied.
                items = ShowPoi.sortPoiWithDistance(items);
            }
        }
        super.addItems(items);
    }

    private void markCollected(List<ShowPoi> items, List<Collect> collect) {
        for (ShowPoi item : items) {
            for (Collect coll : collect) {
                // Each Collect id is a boxed Long and must be non-null for longValue. A match only
                // sets the flag to true and never clears one.
                if (item.getId() == coll.getId().longValue()) {
                    item.setCollect(true);
                }
            }
        }
    }

    @Override
    protected ItemAdapter<ShowPoi> createAdapter() {
        ShowPoiAdapter showPoiAdapter = new ShowPoiAdapter(getActivity());
        // The adapter calls back through CollectListener, which this fragment implements with
        // saveCollect.
        showPoiAdapter.setCollectListener(this);
        return showPoiAdapter;
    }

    @Override
    protected DataRequest<List<ShowPoi>> createDataRequest(boolean forceReload) {
        // forceReload is not read: every call builds the same request from poiRequestParams with
        // the arguments 0 and 20, read from DataSource.NET.
        PoiFetchTask poiFetchTask = new PoiFetchTask(new PoiDataRequest(
                poiRequestParams,
                0, 20
        ));

        return new DataRequest<List<ShowPoi>>(poiFetchTask, DataSource.NET, 20);
    }

    @Override
    protected PagedLoader createLoader(DataRequest dataRequest) {
        return new PagedLoader(getActivity(), null, null, false, dataRequest, getLoaderId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title view is inflated without a parent. Its city-switch view gets an
        // AddressClickListener and its location title gets a LocationClickListener.
        View customTitleView = LayoutInflater.from(getActivity()).inflate(
                R.layout.ab_base_custom_title, null);
        View locationTitle = customTitleView.findViewById(R.id.locationTitle);
        View switchCity = customTitleView.findViewById(R.id.switch_cur_city);
        switchCity.setOnClickListener(new AddressClickListener(this));
        locationTitle.setOnClickListener(new LocationClickListener(this));

        getSupportActionBar().c(true);
        android.support.v7.a.c customView = new android.support.v7.a.c(
                Gravity.RIGHT);
        // The title view is handed to the action bar together with an object built from
        // Gravity.RIGHT.
        getSupportActionBar().a(customTitleView, customView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs on every start, so returning to this fragment registers the location
        // listener again.
        registerLocation();
    }

    final void reloadCollects() {
        List<Collect> collect = RoboGuice.getInjector(getActivity())
                .getInstance(DaoSession.class).getCollectDao().loadAll();
        List<ShowPoi> poiTmp = new ArrayList<ShowPoi>();
        for (Collect poi : collect) {
            ShowPoi showPoi = new ShowPoi();
            copyFromCollect(poi, showPoi);
            poiTmp.add(showPoi);
        }
        // The rebuilt rows take the same addItems path, so the current mode still applies: they
        // are sorted in distance mode, or matched against collects otherwise, which leaves them
        // all marked.
        addItems(poiTmp);
        ((ShowPoiAdapter) getAdapter()).notifyDataSetChanged();

        // Scrolls to the first row only when there is at least one collect.
        if (poiTmp.size() != 0) {
            getListView().setSelection(0);
        }

    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view,
                null);
        // emptyText keeps the message view, which starts out showing R.string.poi_error_tip.
        emptyText = (TextView) emptyView.findViewById(R.id.empty_string);
        emptyText.setText(R.string.poi_error_tip);
        return emptyView;
    }

    /**
     * Only creates and returns a new PoiListFragment, which PoiListActivity adds to its container.
     */
    public static android.support.v4.app.h updateFooterVisibility() {
        return new PoiListFragment();
    }

    @Override
    public void a(com.handmark.pulltorefresh.library.c refreshView) {
        super.a(refreshView);
        // After the superclass handles the pull, the location listener is registered again.
        registerLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // wrap the list in a frame so the footer can sit at the bottom
        View pullToRefreshListFragment = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = new FrameLayout(getActivity());
        layout.addView(pullToRefreshListFragment);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        footerView = inflater.inflate(R.layout.layout_poi_list_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.poi_list_footer_text);
        // The footer is added after the list, so the FrameLayout draws it on top of the list's
        // lower edge.
        layout.addView(footerView, params);

        bottomButton = (TextView) footerView.findViewById(R.id.goCollect);
        // The button is taken from the footer view, and clicks on it go to a CollectClickListener.
        bottomButton.setOnClickListener(new CollectClickListener(this));

        return layout;
    }

    @Override
    public void a(ListView l, View v, int position, long id) {
        // Taps are ignored once the activity is gone or finishing, before anything else runs.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.a(l, v, position, id);
        // Without a login, the tap opens LoginActivity instead of the point.
        if (!userCenter.isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            ShowPoi poi = ((ShowPoiAdapter) getAdapter()).getItem(position);
            openSteps(poi);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (!sortByDistance) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        } else if (loadMoreView != null) {
            loadMoreView.reset();
            loadMoreView.setText(R.string.unexpand_text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 must match the one openSteps uses; only an OK result triggers
        // refresh().
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    private void openSteps(ShowPoi poi) {
        Intent intent = new Intent(getActivity(), StepsActivity.class);
        // The point travels as the extra "extra_poi", so ShowPoi must be storable in an Intent
        // extra.
        intent.putExtra("extra_poi", poi);
        startActivityForResult(intent, 100);
    }

    public void onPoiLoadFinished(android.support.v4.a.o<List<ShowPoi>> loader,
                                  List<ShowPoi> result, Exception exception) {
        if (getActivity() != null) {
            // The activity's loader manager is called first with this fragment's hashCode(). Then
            // the result is passed on only outside distance mode, so pages that arrive while
            // sortByDistance is set never reach the list.
            getActivity().getSupportLoaderManager().a(hashCode());
        }

        if (!sortByDistance) {
            super.handleLoadResult(loader, result, exception);
        }
    }

    @Override
    public void saveCollect(ShowPoi poi) {
        // A null point is ignored. Otherwise a Collect is built with the current user's id, and
        // isCollect decides the action: true inserts or replaces the row, false deletes it.
        if (poi == null) return;
        Collect collect = new Collect();
        collect.setUserId(userCenter.getUserId());
        copyToCollect(poi, collect);
        if (poi.isCollect()) {
            RoboGuice.getInjector(getActivity()).getInstance(DaoSession.class).getCollectDao()
                    .insertOrReplace(collect);
        } else {
            RoboGuice.getInjector(getActivity()).getInstance(DaoSession.class).getCollectDao()
                    .delete(collect);
        }

    }

    private void copyToCollect(ShowPoi poi, Collect collect) {
        // Field names differ between the two types: name maps to pointName, paiIncome to price and
        // remark to address. copyFromCollect applies the reverse mapping.
        collect.setId(poi.getId());
        collect.setPointName(poi.getName());
        collect.setPrice(poi.getPaiIncome());
        collect.setAddress(poi.getRemark());
        // The distance string must hold a whole number; otherwise Long.parseLong throws
        // NumberFormatException before anything is saved.
        collect.setDistance(Long.parseLong(poi.getDistance()));
        collect.setLongitude(poi.getLng());
        collect.setLatitude(poi.getLat());
        collect.setNotFoundPrice(poi.getPaiNotFound());
        collect.setPhoneOptional(poi.isPhoneOptional());
        collect.setFrontPrice((poi.getFrontPrice()));
        collect.setPhonePrice(poi.getPhonePrice());
    }

    private void copyFromCollect(Collect collect, ShowPoi poi) {
        poi.setId(collect.getId());
        poi.setName(collect.getPointName());
        poi.setPaiIncome(collect.getPrice());
        poi.setRemark(collect.getAddress());
        if (userLocation != null) {
            LatLng poiLatlng = new LatLng(collect.getLatitude(), collect.getLongitude());
            // Adding 0.5 before Math.round turns 12.3 into 12.8 and then 13, and turns an exact
            // 12.0 into 12.5 and then 13 as well.
            float distance = AMapUtils.calculateLineDistance(poiLatlng, userLocation);
            poi.setDistance(String.valueOf((int) Math.round(distance + 0.5)));
        } else {
            // Without a current location, the distance stored at save time is reused, and that
            // Long must be non-null for toString.
            poi.setDistance(collect.getDistance().toString());
        }

        poi.setLng(collect.getLongitude());
        poi.setLat(collect.getLatitude());
        poi.setPaiNotFound(collect.getNotFoundPrice());
        poi.setPhoneOptional(collect.getPhoneOptional());
        poi.setFrontPrice(collect.getFrontPrice());
        poi.setPhonePrice(collect.getPhonePrice());
        // Every rebuilt point is flagged as collected, since it came from the collect table.
        poi.setCollect(true);
    }

    final void registerLocation() {
        // Registers on the application context rather than the activity, once per call.
        EventRegistry.register(AppContext.getInstance(), locationListener);
    }


}
