/*
 * Shows a paged list of malls around the device, built on PagedItemListFragment's request, convert
 * and add hooks. A location loader, keyed by locationListener's hash code and started in
 * onActivityCreated, stores each fix in poiQuery as micro-degrees and calls refresh, and every
 * request built by createDataRequest carries that poiQuery. Pulling to refresh or tapping the
 * nearby option restarts that loader for a new fix. Tapping a row opens the mall with request code
 * 100 when a user is logged in, or the login screen otherwise, and an OK result from the mall
 * reloads the list. A bottom overlay holds a hint line and a button that jumps back to the top of
 * the list.
 */
package com.sankuai.meituan.pai.mall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.base.PagedItemListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.controller.CityController;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.mall.store.MallActivity;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.request.MallPoiRequest;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiParams;
import com.sankuai.meituan.pai.model.datarequest.street.model.PoiException;

import java.util.List;

import roboguice.inject.InjectView;

public class MallListFragment extends PagedItemListFragment<List<MallPoi>, MallPoi> {

    @Inject
    CityController cityController;

    @Inject
    @Named("commonLocationLoaderFactory")
    LocationLoaderFactory locationLoaderFactory;

    @Inject
    @Named("guide")
    private SharedPreferences guidePreferences;

    private View overlayView;

    /**
     * Set in getHeaderView; the two option listeners switch its text between the nearby and
     * address titles.
     */
    private TextView headerTextView;
    /**
     * Set in onCreateView from the overlay; it shows the no-location hint or the coordinates
     * chosen by the address option.
     */
    TextView bottomHintView;
    @InjectView(R.id.bottom_button)
    TextView bottomButton;
    /**
     * Shared query object; LocationCallbacks sets its location right before the refresh it
     * triggers.
     */
    PoiParams poiQuery = new PoiParams();
    /**
     * Last fix as a map LatLng; it stays null until the first location arrives.
     */
    LatLng currentLatLng;
    /**
     * Its hash code is the loader id used by initLoader in onActivityCreated and by restartLoader
     * in onRefresh and the nearby option, so all three refer to the same loader.
     */
    LoaderManager.LoaderCallbacks<Location> locationListener = new LocationCallbacks(this);
    LoaderManager.LoaderCallbacks<AddressResult> addressListener = new AddressCallbacks(this);

    @Override
    public void handleLoadResult(Loader<List<MallPoi>> loader, List<MallPoi> results, Exception error) {
        super.handleLoadResult(loader, results, error);
        if (getActivity() != null) {
            // After each load, the loader whose id is this fragment's hash code is destroyed; this
            // is skipped while detached.
            getActivity().getSupportLoaderManager().destroyLoader(this.hashCode());
        }
        // Only a PoiException message is toasted; other errors get no toast here.
        if (getActivity() != null && error instanceof PoiException) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected ItemAdapter<MallPoi> createAdapter() {
        return new MallPoiAdapter(getActivity());
    }

    @Override
    protected DataRequest<List<MallPoi>> createDataRequest(boolean fetchMore) {
        // The arguments (0, 20) and the page size 20 are the same whatever fetchMore is, and the
        // data always comes from DataSource.NET.
        MallPoiRequest mallPoiRequest = new MallPoiRequest(getActivity(), poiQuery, 0,
                20);
        return new DataRequest<>(mallPoiRequest, DataSource.NET, 20);
    }

    @Override
    protected List<MallPoi> convertItems(List<MallPoi> mallPois) {
        // No conversion is needed; the response list is used as it is.
        return mallPois;
    }

    @Override
    protected void addItems(List<MallPoi> pinyinStreets) {
        // A non-null list goes through MallPoi.sortPoiWithDistance before the base adds it; null
        // is passed on unchanged.
        super.addItems(
                pinyinStreets != null ? MallPoi.sortPoiWithDistance(pinyinStreets) : pinyinStreets);
    }

    @Override
    protected View getHeaderView() {
        // The header starts with the nearby title; the option listeners change it later through
        // headerTextView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_mall_list, null);
        headerTextView = (TextView) view.findViewById(R.id.tv_header);
        headerTextView.setText(R.string.mall_list_title_nearby);
        return view;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // After the base refresh, restartLoader drops the existing location loader and creates a
        // new one, so a fresh fix triggers the next query.
        super.onRefresh(refreshView);
        if (getActivity() != null) {
            getActivity().getSupportLoaderManager().restartLoader(locationListener.hashCode(), null,
                    locationListener);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Taps are ignored while detached or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.onListItemClick(l, v, position, id);
            // Without a login the tap only opens LoginActivity, and not for a result, so nothing
            // here opens the mall once login ends.
            if (!UserCenter.getInstance(getActivity()).isLogin()) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
            } else {
                // List positions count header rows, so the header count is subtracted; e.g. with
                // one header, position 3 is adapter item 2.
                openMall(((MallPoiAdapter) getListAdapter()).getItem(position - l.getHeaderViewsCount()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View customText = LayoutInflater.from(getActivity()).inflate(R.layout.view_mall_list_fragment, null);
        View nearbyHelp = customText.findViewById(R.id.mall_help_nearby);
        View addressHelp = customText.findViewById(R.id.mall_help_address);
        nearbyHelp.setOnClickListener(new LocationOptionClickListener(this));
        addressHelp.setOnClickListener(new AddressOptionClickListener(this));
        // Needs the host to be an AppCompatActivity with a support action bar, since the cast and
        // the bar calls are not guarded.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(5);
        actionBar.setCustomView(customText, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        // initLoader reuses a loader already registered under this id, e.g. after a recreation,
        // instead of asking for a new fix; restartLoader elsewhere forces one.
        getActivity().getSupportLoaderManager().initLoader(locationListener.hashCode(),
                null, locationListener);
    }

    /**
     * Creates a plain fragment with no arguments or other setup.
     */
    public static MallListFragment updateFooterVisibility() {
        MallListFragment fragment = new MallListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base list view is wrapped in a FrameLayout so the overlay can sit on top of it,
        // pinned to the bottom at full width and its own height.
        View originView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout parent = new FrameLayout(getActivity());
        parent.addView(originView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        overlayView = inflater.inflate(R.layout.overlay_mall_list, null);
        bottomHintView = (TextView) overlayView.findViewById(R.id.tv_bottom_hint);
        parent.addView(overlayView, layoutParams);
        // The button is taken from the overlay and given the scroll-to-top listener.
        bottomButton = (TextView) overlayView.findViewById(R.id.bottom_button);
        bottomButton.setOnClickListener(new BottomButtonClickListener(this));
        return parent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 100 is the request code openMall uses, so only an OK return from a mall reloads the
        // list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    private void openMall(MallPoi mallPoi) {
        Intent mallIntent = new Intent(getActivity(), MallActivity.class);
        // The mall goes in as an intent extra, so MallPoi must be Parcelable or Serializable for
        // this call to compile.
        mallIntent.putExtra("extra_poi", mallPoi);
        startActivityForResult(mallIntent, 100);
    }

    /** A mall's row: its name, address and distance. */
    static class MallPoiAdapter extends ItemAdapter<MallPoi> {

        MallPoiAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates a new one with the
            // inherited inflater.
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.item_mall_poi, parent, false);
            MallPoi mall = getItem(position);
            ((TextView) view.findViewById(R.id.poi_name)).setText(mall.getPointName());
            ((TextView) view.findViewById(R.id.poi_address)).setText(mall.getAddress());
            ((TextView) view.findViewById(R.id.poi_distance)).setText(mall.getDistance() + "m");
            return view;
        }
    }

    /** The device's place: the malls around it are asked again. */
    static class LocationCallbacks implements LoaderManager.LoaderCallbacks<Location> {
        private final MallListFragment fragment;

        LocationCallbacks(MallListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader<Location> onCreateLoader(int id, Bundle args) {
            return fragment.locationLoaderFactory.createLocationLoader(fragment.getActivity(),
                    LocationLoaderFactory.LoadStrategy.normal);
        }

        @Override
        public void onLoadFinished(Loader<Location> loader, Location location) {
            // Results that arrive after the fragment detaches are dropped.
            if (fragment.getActivity() == null) {
                return;
            }
            if (location == null) {
                // With no fix the hint says so and the list is not reloaded.
                fragment.bottomHintView.setText(R.string.mall_list_no_location);
                return;
            }
            fragment.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Coordinates become integer micro-degrees, and the cast truncates toward zero; e.g.
            // latitude 12.5 becomes 12500000.
            fragment.poiQuery.setLocation((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            // This reload runs only once a fix has been stored in poiQuery.
            fragment.refresh();
        }

        @Override
        public void onLoaderReset(Loader<Location> loader) {
        }
    }

    /**
     * The address of the place. This version has no address loader (the location carries none),
     * so nothing starts these callbacks, and one that did would get no loader.
     */
    static class AddressCallbacks implements LoaderManager.LoaderCallbacks<AddressResult> {
        private final MallListFragment fragment;

        AddressCallbacks(MallListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader<AddressResult> onCreateLoader(int id, Bundle args) {
            return null;
        }

        @Override
        public void onLoadFinished(Loader<AddressResult> loader, AddressResult result) {
        }

        @Override
        public void onLoaderReset(Loader<AddressResult> loader) {
        }
    }

    /** The bar's "nearby": the malls around the device's place again. */
    static class LocationOptionClickListener implements View.OnClickListener {
        private final MallListFragment fragment;

        LocationOptionClickListener(MallListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Restores the nearby title and restarts the location loader for a fresh fix; the
            // fragment must be attached here, since getActivity() is used directly.
            fragment.headerTextView.setText(R.string.mall_list_title_nearby);
            fragment.getActivity().getSupportLoaderManager().restartLoader(
                    fragment.locationListener.hashCode(), null, fragment.locationListener);
        }
    }

    /** The bar's "address": the place that the list is around. */
    static class AddressOptionClickListener implements View.OnClickListener {
        private final MallListFragment fragment;

        AddressOptionClickListener(MallListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only the title changes and the last fix is shown as "lat, lng" in the hint; the list
            // is not reloaded, and before any fix the hint keeps its old text.
            fragment.headerTextView.setText(R.string.mall_list_title_address);
            if (fragment.currentLatLng != null) {
                fragment.bottomHintView.setText(fragment.currentLatLng.latitude + ", " + fragment.currentLatLng.longitude);
            }
        }
    }

    /** The overlay's button: back to the list's top. */
    static class BottomButtonClickListener implements View.OnClickListener {
        private final MallListFragment fragment;

        BottomButtonClickListener(MallListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Selecting position 0 jumps to the very first row of the list, header rows included.
            fragment.getListView().setSelection(0);
        }
    }
}
