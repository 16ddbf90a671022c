/*
 * Shows a paged, distance-sorted list of street points returned by a similar-point request, with a
 * header and a footer. The request is built from the latitude, longitude and name in the fragment
 * arguments. onCreate and pull-to-refresh both fill the shared query params and restart the loader
 * keyed by this fragment's hashCode. The typed handleLoadResult then destroys that loader, shows
 * the total count and passes the data to the base class. After that it either enables the two
 * footer buttons or, for an empty list, navigates on by itself. Navigation goes through the host
 * activity cast to StreetNavigator, which the code requires the activity to implement.
 */
package com.sankuai.meituan.pai.street;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.ItemAdapter;
import com.sankuai.meituan.pai.base.PagedItemListFragment;
import com.sankuai.meituan.pai.base.PagedLoader;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiParams;
import com.sankuai.meituan.pai.model.datarequest.street.model.PoiException;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.model.datarequest.street.request.SimilarStreetPoiRequest;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;

import java.util.ArrayList;
import java.util.List;

public class StreetFragmentSimilar extends
		PagedItemListFragment {
	private Button rightButton;
	private Button leftButton;
	private TextView headerText;
	private TextView nameText;
	private TextView countText;
	/**
	 * Filled by refreshData and read by createDataRequest, so refreshData must run before each
	 * load.
	 */
	private PoiParams queryParams = new PoiParams();
	/**
	 * Kept so handleLoadResult can read the total count of the request that just finished.
	 */
	SimilarStreetPoiRequest similarRequest;

	@Override
	protected List<StreetPoi> convertItems(Object result) {
		// The raw loader result is cast to a StreetPoi list; filterPois returns it unchanged here.
		return filterPois((List<StreetPoi>) result);
	}

	// Delegates the untyped load callback to the typed handler below.
	@Override
	public void handleLoadResult(Loader loader, Object data, Exception exception) {
		handleLoadResult(loader, (List) data, exception);
	}

	/**
	 * Returns a fresh instance with no arguments, so the caller must set arguments for refreshData
	 * to find coordinates and a name.
	 */
	public static Fragment updateFooterVisibility() {
		StreetFragmentSimilar fragment = new StreetFragmentSimilar();

		return fragment;
	}

	@Override
	protected void addItems(List pois) {
		// The base class receives the items already ordered by distance, not in server order.
		super.addItems(StreetPoi.sortPoiWithDistance(pois));
	}

	@Override
	protected ItemAdapter<StreetPoi> createAdapter() {
		return new StreetPoiAdapter(getActivity());
	}

	@Override
	protected DataRequest<List<StreetPoi>> createDataRequest(boolean refresh) {
		// Every load asks for offset 0 and 20 items, whatever the refresh flag is.
		similarRequest = new SimilarStreetPoiRequest(queryParams, 0, 20);
		return new DataRequest<List<StreetPoi>>(similarRequest,
				DataSource.NET, 20);

	}

	@Override
	protected PagedLoader createLoader(DataRequest dataRequest) {
		return new PagedLoader<>(getActivity(), null, null, false,
				dataRequest, getRequestSource());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the first load as soon as the fragment is created, using the arguments it was
		// given.
		refreshData();
	}

	protected List<StreetPoi> filterPois(List<StreetPoi> pois) {
		return pois;
	}

	/** The header over the list: the title, then the new point's name and the count. */
	@Override
	protected View getHeaderView() {
		LinearLayout header = new LinearLayout(getActivity());
		header.setOrientation(LinearLayout.VERTICAL);
		// The title goes first, then the row with the name and count, so nameText and countText
		// exist before any result arrives.
		header.addView(createHeaderView());
		header.addView(createNameView());
		return header;
	}

	@Override
	protected View getFooterView() {
		// Both footer buttons start disabled and are enabled only by a non-empty load result.
		return createButtonsView();
	}

	protected View createHeaderView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_deal, null);
		headerText = (TextView) headerView
				.findViewById(R.id.header_title);
		headerText.setText(R.string.similar_text);
		return headerView;
	}

	@Override
	public void onRefresh(PullToRefreshBase pullToRefreshBase) {
		super.onRefresh(pullToRefreshBase);
		// Rebuilds the query params from the arguments and restarts the loader, so a pull always
		// re-queries from the first page.
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout f = new FrameLayout(getActivity());
		f.addView(v);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		// The base list view is wrapped in a FrameLayout and returned.
		return f;
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// A result for request code 100 reloads the list, but only when it is RESULT_OK; other
		// codes are ignored.
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				refresh();
			}
			break;
		}
	}

	public void handleLoadResult(Loader<List<StreetPoi>> loader,
			List<StreetPoi> data, Exception exception) {

		// A result that arrives after the fragment is detached or hidden is dropped, so no views
		// are touched.
		if (getActivity() == null || !isVisible()) {
			return;
		}
		if (getActivity() != null){
			// Destroying the loader with the same id that refreshData restarts means the next
			// refresh creates a new load.
			getActivity().getSupportLoaderManager().destroyLoader(hashCode());
		}


		// A PoiException only shows its message; processing continues, so the count and the base
		// handling still run.
		if (getActivity() != null && exception instanceof PoiException) {
			Toast.makeText(getActivity(), exception.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		showCount(similarRequest.getTotalCount());
		super.handleLoadResult(loader, data, exception);

		// Only a non-null empty list skips. A null list, as from a failed load, falls to the else
		// branch and enables both buttons.
		if (data != null && data.isEmpty()) {
			// when data is empty skip similar
			skipSimilar();
		} else {
			leftButton.setEnabled(true);
			rightButton.setEnabled(true);
		}
	}

	protected View createNameView() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_street_address, null);

		nameText = (TextView) view.findViewById(R.id.address);
		countText = (TextView) view.findViewById(R.id.num_text);
		// Falls back to an empty name when there are no arguments or no "name" entry.
		String name = "";
		Bundle args = this.getArguments();
		if (args != null) {
			name = args.getString("name");
			if (name == null) {
				name = "";
			}
		}
		nameText.setText(name);
		return view;
	}

	protected View createButtonsView() {
		View buttonLayout = getActivity().getLayoutInflater().inflate(
				R.layout.layout_btn_foot, null);

		leftButton = (Button) buttonLayout.findViewById(R.id.left_btn);
		leftButton.setEnabled(false);
		leftButton.setText(R.string.same_poi);
		// The left button confirms that a similar point exists.
		leftButton.setOnClickListener(new ConfirmClickListener(this));

		rightButton = (Button) buttonLayout.findViewById(R.id.right_btn);
		rightButton.setEnabled(false);
		rightButton.setText(R.string.unsame_poi);
		// The right button goes back through the navigator instead of moving forward.
		rightButton.setOnClickListener(new CancelClickListener(this));

		return buttonLayout;
	}

	private void showCount(int count) {
		// The count is shown with a fixed suffix appended, for example 5 becomes "5条".
		countText.setText(String.valueOf(count) + "条");
	}

	final void confirmSimilar() {
		navigateWithSimilar(true);
	}

	final void goBack() {
		((StreetNavigator) getActivity()).navigate(NavigationAction.BACK,
				null);
	}

	private void skipSimilar() {
		navigateWithSimilar(false);
	}

	/**
	 * Builds fresh arguments for the next screen with the similar flag and the displayed name, and
	 * forwards prices and categories only if the current arguments hold them. It then asks for a
	 * FORCE_NEW navigation.
	 */
	private void navigateWithSimilar(boolean isSimilar) {
		Bundle args = new Bundle();
		args.putBoolean("is_has_similar", isSimilar);
		args.putString("name", nameText.getText()
				.toString());
		Bundle prevArgs = getArguments();
		if (prevArgs != null) {
			StreetPoiPrice selectPrice = (StreetPoiPrice) prevArgs
					.getParcelable("prices");
			if (selectPrice != null) {
				args.putParcelable("prices", selectPrice);
			}

			ArrayList<Parcelable> categories = prevArgs
					.getParcelableArrayList("categories");
			if (categories != null) {
				args.putParcelableArrayList("categories",
						categories);
			}
		}

		((StreetNavigator) getActivity()).navigate(NavigationAction.FORCE_NEW,
				args);
	}

	private void refreshData() {
		// Missing arguments give the coordinates 0 and 0 and an empty name; the int coordinates
		// are sent as strings.
		int latitude = 0;
		int longitude = 0;
		String name = "";
		Bundle args = this.getArguments();
		if (args != null) {
			latitude = args.getInt("latitude", 0);
			longitude = args.getInt("longitude", 0);
			name = args.getString("name");
			if (name == null) {
				name = "";
			}
		}
		queryParams.put("latitude", String.valueOf(latitude));
		queryParams.put("longitude", String.valueOf(longitude));
		queryParams.put("pointName", name);
		Bundle reloadArgs = new Bundle();
		reloadArgs.putBoolean("refresh", true);
		// The "refresh" flag tells the callbacks (this fragment) that this is a fresh load;
		// restartLoader replaces any load running under the same id.
		getActivity().getSupportLoaderManager().restartLoader(hashCode(), reloadArgs, this);
	}

	/**
	 * The listener holds the fragment explicitly, so the nested class is static and calls back
	 * through that reference.
	 */
	static class ConfirmClickListener implements View.OnClickListener {
		private final StreetFragmentSimilar fragment;

		ConfirmClickListener(StreetFragmentSimilar fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.confirmSimilar();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final StreetFragmentSimilar fragment;

		CancelClickListener(StreetFragmentSimilar fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Clicking the right button only navigates back; no result is sent.
			fragment.goBack();
		}
	}
}
