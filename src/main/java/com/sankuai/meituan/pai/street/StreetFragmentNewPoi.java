/*
 * Shows street points as a paged list, ordered by distance and narrowed by a typed name and by the
 * device's place. Each text change stores the keyword, clears the categories and schedules a
 * search 500 ms later. That search, in SearchHandler, puts the name into the shared params,
 * reloads the list and asks CategoryPredictApi for the name's categories. Location events from
 * EventRegistry put scaled coordinates into the same params and reload the list. The submit button
 * turns on only after a load has finished, with a non-empty name and categories for it, and it
 * sends these with the location to the activity as NEW_POI. Tapping a listed point that has a task
 * opens its steps screen instead.
 */
package com.sankuai.meituan.pai.street;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.inject.Inject;
import com.meituan.passport.UserCenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.EventRegistry;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.base.PagedItemListFragment;
import com.sankuai.meituan.pai.base.PagedLoader;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.controller.CityController;
import com.sankuai.meituan.pai.event.PoiUpdateListener;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiParams;
import com.sankuai.meituan.pai.model.datarequest.street.model.PoiException;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.model.datarequest.street.request.StreetPoiRequest;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.CategoryPredict;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.steps.StepsActivity;
import com.sankuai.meituan.pai.street.api.CategoryPredictApi;

import java.util.ArrayList;
import java.util.List;

public class StreetFragmentNewPoi extends PagedItemListFragment {
	@Inject
	private CityController cityController;
	/**
	 * Created with the fragment, and registered with EventRegistry in onStart and again on each
	 * pull to refresh.
	 */
	private PoiUpdateListener listener = new StreetEventListener(this);
	/**
	 * Set only between onActivityCreated and onDestroyView; scheduleSearch drops a search while it
	 * is null.
	 */
	private Handler handler;
	private TextView submitButton;
	private TextView countView;
	private SearchView searchView;
	private TextView emptyHint;
	/**
	 * Set by the first finished load and never cleared here, so afterwards only the name and the
	 * categories control the submit button.
	 */
	private boolean loaded;

	/**
	 * The query for every list load: the location listener writes latitude and longitude,
	 * onPointNameChanged writes pointName, and createDataRequest reads them all.
	 */
	PoiParams params = new PoiParams();
	/**
	 * The last request built, kept so onLoadFinished can show its total.
	 */
	StreetPoiRequest poiRequest;
	/**
	 * Last known place in degrees; while it is null, submitNewPoi sends 0, 0.
	 */
	LatLng location;
	/**
	 * Latest search text, set on every change before the delayed search runs.
	 */
	String keyword;
	/**
	 * Null means no category answer has come yet for the current keyword; an empty list means the
	 * answer named no category.
	 */
	ArrayList<Category> categories;
	private StreetPoiPrice prices;

	@Override
	protected List convertItems(Object result) {
		// filterPois returns the list as it came, and subclasses can narrow it.
		return filterPois((List) result);
	}

	@Override
	public void handleLoadResult(Loader loader,
			Object result, Exception exception) {
		// Every load goes through onLoadFinished, which passes it on to the base only while the
		// fragment is visible.
		onLoadFinished(loader, (List) result, exception);
	}

	public static Fragment updateFooterVisibility() {
		return new StreetFragmentNewPoi();
	}

	@Override
	protected void addItems(List result) {
		// Points are ordered by StreetPoi.sortPoiWithDistance before the base adapter gets them.
		super.addItems(StreetPoi.sortPoiWithDistance(result));
	}

	@Override
	protected ItemAdapter<StreetPoi> createAdapter() {
		return new StreetPoiAdapter(getActivity());
	}

	@Override
	protected DataRequest<List<StreetPoi>> createDataRequest(boolean reload) {
		// A new request on every load reads the current params, so name and place changes take
		// effect at the next refresh.
		poiRequest = new StreetPoiRequest(params, 0, 20);
		DataRequest<List<StreetPoi>> request = new DataRequest(poiRequest,
				DataSource.NET, 20);
		return request;
	}

	@Override
	protected PagedLoader<List<StreetPoi>> createLoader(
			DataRequest request) {
		return new PagedLoader(getActivity(), null, null, false, request, getRequestSource());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here for each view lifetime, since onDestroyView drops the previous handler.
		handler = new SearchHandler(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventRegistry.register(PaiApplication.getAppContext(), listener);
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Drops a pending search so it cannot run against destroyed views.
			handler.removeMessages(1);
		}
		handler = null;
		super.onDestroyView();
	}

	protected List<StreetPoi> filterPois(List<StreetPoi> pois) {
		return pois;
	}

	@Override
	protected View createEmptyTextView() {
		View emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.lay_sign_empty, null);
		emptyHint = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyHint.setText(R.string.label_no_result);
		return emptyView;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		super.onRefresh(refreshView);
		EventRegistry.register(PaiApplication.getAppContext(), listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		// The list's own view is wrapped in a FrameLayout, and the wrapper is what the fragment
		// returns.
		FrameLayout resultView = new FrameLayout(getActivity());

		resultView.addView(rootView);

		FrameLayout.LayoutParams searchViewLp = new FrameLayout.LayoutParams(
				-1, -2);
		searchViewLp.gravity = Gravity.BOTTOM;

		// searchView comes from getHeaderView and must already be set here; setIconified(false)
		// shows the field expanded.
		searchView.setQueryHint(getString(R.string.newpoi_search_hint));
		searchView.setIconified(false);

		return resultView;
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// A tap may arrive while the activity is going away, and then nothing happens.
		if(getActivity()==null||getActivity().isFinishing()) {
			return;
		}
		super.onListItemClick(parent, view, position, id);
		// Without a login the tap only opens the login screen and the point is not opened.
		if (!UserCenter.getInstance(getActivity()).isLogin()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			StreetPoiAdapter adapter = (StreetPoiAdapter) getListAdapter();
			// The list's own header rows (the pull-to-refresh header) come before the items.
			StreetPoi poi = adapter.getItem(position - parent.getHeaderViewsCount());
			// Only points whose task id is above zero open; opening the steps screen also finishes
			// this activity.
			if (poi.getTaskId() > 0) {
				ShowPoi showPoi = toShowPoi(poi);
				if (showPoi.getId() > 0) {
					openSteps(showPoi);
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		super.onScroll(arg0, arg1, arg2, arg3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code openSteps uses, so a RESULT_OK from the steps screen reloads the
		// list.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	@Override
	public boolean onBackPressed() {
		((StreetNavigator) getActivity()).navigate(NavigationAction.FINISH,
				null);
		// Back always ends the whole flow: FINISH is posted to the activity, and true keeps
		// StreetActivity.onKeyUp from passing the key to super.
		return true;
	}

	public void onLoadFinished(Loader<List<StreetPoi>> loader,
			List<StreetPoi> result, Exception exception) {
		// Results that arrive while the fragment is hidden or detached are dropped, along with the
		// count and the submit update.
		if (getActivity() != null && isVisible()) {
			// A PoiException's message is shown in a toast, and the load is still handed on with
			// the exception.
			if (getActivity() != null && exception instanceof PoiException) {
				Toast.makeText(getActivity(), exception.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			// The total comes from the request built for this load.
			showCount(poiRequest.getTotal());
			setLoaded(true);
			updateSubmitState();
			super.handleLoadResult(loader, result, exception);
		}
	}

	public void onPointNameChanged(String pointName) {
		if (!isAdded()) {
			return;
		}
		// A cleared field puts an empty string, because scheduleSearch turns null into one.
		params.put("pointName", pointName);
		refresh();

	}

	@Override
	protected View getHeaderView() {
		View rootView = getActivity().getLayoutInflater().inflate(
				R.layout.lay_header_new_poi, null);

		submitButton = (TextView) rootView.findViewById(R.id.submit);
		// Off until updateSubmitState finds a finished load, a name and categories.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new SubmitClickListener2(this));
		searchView = (SearchView) rootView.findViewById(R.id.search);
		try {
			// The platform's search text view is found by its resource name; if any step fails,
			// the text keeps its default size.
			TextView searchText = (TextView) searchView
					.findViewById(getResources().getIdentifier(
							"android:id/search_src_text", null, null));
			searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.text_size_large));
		} catch (Exception e ) {
		}
	
		searchView.setOnQueryTextListener(new SearchTextListener(this)
			);

		countView = (TextView) rootView.findViewById(R.id.count);
	
		// Hidden until showCount runs after a finished load.
		countView.setVisibility(View.INVISIBLE);
		return rootView;
	}

	final void submitNewPoi() {
		String name = keyword;
		// With no location yet this sends 0, 0. Degrees are scaled by 1e6 and truncated, so
		// 39.9087651 becomes 39908765.
		int lat = 0;
		int lng = 0;
		if (location != null) {
			lat = (int) (1000000 * location.latitude);
			lng = (int) (1000000 * location.longitude);
		}
		// NEW_POI makes StreetActivity show the similar screen with this bundle as its arguments.
		Bundle data = new Bundle();
		data.putString("name", name);
		data.putInt("latitude", lat);
		data.putInt("longitude", lng);
		data.putParcelable("prices", prices);
		data.putParcelableArrayList("categories", categories);
		((StreetNavigator) getActivity()).navigate(
				NavigationAction.NEW_POI, data);
	}

	private void showCount(int number) {
		// Example: a total of 37 shows as 37 followed by the unit text.
		countView.setText(String.valueOf(number) + "条");
		countView.setVisibility(View.VISIBLE);
	}

	private boolean isLoaded() {
		return loaded;
	}

	private void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	final void updateSubmitState() {
		// Example: typing a name sets categories to null and turns the button off. When the
		// prediction for that name returns, even with no category, the button turns on again if a
		// load has finished.
		if (isLoaded() && !TextUtils.isEmpty(keyword) && categories != null) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	private void openSteps(ShowPoi poi) {

		Intent intent = new Intent(getActivity(), StepsActivity.class);

		intent.putExtra("extra_poi", poi);
		// Request code 100 is what onActivityResult checks for.
		startActivityForResult(intent, 100);

	}

	private ShowPoi toShowPoi(StreetPoi streetPoi) {

		ShowPoi showPoi = new ShowPoi();
		// A null point gives id 0, which onListItemClick does not open.
		if (streetPoi == null) {
			showPoi.setId(0L);
		} else {
			showPoi.setDistance(String.valueOf(streetPoi.getDistance()));
			showPoi.setName(streetPoi.getPointName());
			showPoi.setId(streetPoi.getTaskId());
			showPoi.setPaiIncome(streetPoi.getPrice());
			showPoi.setRemark(streetPoi.getAddress());
			// Coordinates are stored scaled by 1e6 and read in degrees: 39908765 gives 39.908765.
			showPoi.setLat(streetPoi.getLatitudeValue());
			showPoi.setLng(streetPoi.getLongitudeValue());
			showPoi.setPaiNotFound(streetPoi.getNotFoundPrice());
			showPoi.setPhoneOptional(streetPoi.isPhoneOptional());
			showPoi.setFrontPrice(streetPoi.getFrontPrice());
			showPoi.setPhonePrice(streetPoi.getPhonePrice());
		}

		return showPoi;
	}

	private void scheduleSearch(String keyword) {
		if (handler != null) {
			if (keyword == null) {
				keyword = "";
			}
			// Each change cancels the pending search and starts a new 500 ms wait, so typing a, ab
			// and abc within half a second runs one search, for abc.
			handler.removeMessages(1);
			Message message = Message.obtain();
			message.what = 1;
			message.obj = keyword;
			handler.sendMessageDelayed(message, 500);

		}
	}

	/**
	 * The device's place, told by EventRegistry: the list asks around it again. Without a fix it
	 * asks around 0, 0 (the search needs a place).
	 */
	static class StreetEventListener implements PoiUpdateListener {
		private final StreetFragmentNewPoi fragment;

		StreetEventListener(StreetFragmentNewPoi fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Events for a detached fragment are ignored.
			if (!fragment.isAdded()) {
				return;
			}
			int lat = 0;
			int lng = 0;
			// Without a fix the params get 0, 0, and the place kept for submit changes only on a
			// real fix.
			if (location != null) {
				fragment.location = new LatLng(location.getLatitude(), location.getLongitude());
				lat = (int) (1000000 * location.getLatitude());
				lng = (int) (1000000 * location.getLongitude());
			}
			// Coordinates go into params as decimal text of the 1e6-scaled integers, the same
			// scale submitNewPoi uses.
			fragment.params.put("latitude", String.valueOf(lat));
			fragment.params.put("longitude", String.valueOf(lng));
			fragment.refresh();
		}
	}

	/** The typed name: the submit waits for its categories, and the search is scheduled. */
	static class SearchTextListener implements SearchView.OnQueryTextListener {
		private final StreetFragmentNewPoi fragment;

		SearchTextListener(StreetFragmentNewPoi fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves the submit key to the SearchView's default handling, since
			// the search runs from text changes alone.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			fragment.keyword = newText;
			// Categories for the old text no longer apply, so submit stays off until the new
			// name's prediction arrives.
			fragment.categories = null;
			fragment.updateSubmitState();
			fragment.scheduleSearch(newText);
			return true;
		}
	}

	/**
	 * A scheduled search (what 1, the name): the list of that name loads, and the app's category
	 * search (street/api/CategoryPredictApi) gives the name's categories for a new point.
	 */
	static class SearchHandler extends Handler {
		private final StreetFragmentNewPoi fragment;

		SearchHandler(StreetFragmentNewPoi fragment) {
			// Bound to the main looper, so messages and the views they touch are handled on the UI
			// thread.
			super(android.os.Looper.getMainLooper());
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			final String name = (String) msg.obj;
			// The list reloads for every name, empty ones included, but only a non-empty name asks
			// for categories.
			fragment.onPointNameChanged(name);
			if (!TextUtils.isEmpty(name) && fragment.isAdded()) {
				CategoryPredictApi.predict(fragment.getActivity(), name, 0, 0, 0, new ResultCallback<CategoryPredict>() {
					@Override
					public void onSuccess(CategoryPredict result) {
						// An answer for a name typed over since is dropped; none found is an empty list.
						if (fragment.isAdded() && name.equals(fragment.keyword)) {
							fragment.categories = new ArrayList<Category>();
							if (result.getCategory() != null) {
								fragment.categories.add(result.getCategory());
							}
							fragment.updateSubmitState();
						}
					}

					// On failure the categories stay null, so submit stays off for this name.
					@Override
					public void onFailure() {
					}
				});
			}
		}
	}

	static class SubmitClickListener2 implements View.OnClickListener {
		private final StreetFragmentNewPoi fragment;

		SubmitClickListener2(StreetFragmentNewPoi fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.submitNewPoi();
		}
	}
}
