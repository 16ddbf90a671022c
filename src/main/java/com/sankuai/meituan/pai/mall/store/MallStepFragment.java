/*
 * Runs the first step of the mall flow: the user adds up to two photos of the mall, and the
 * fragment keeps the device location and loads store categories and photo prices for that spot.
 * Photos arrive from CaptureController through MallCaptureCallback into onPhotoReady, with request
 * 2 for the album pick and 100 for the camera. They fill the first empty slot, and their paths are
 * saved across recreation and joined into the host Task. Location fixes come from EventRegistry
 * listeners; each fix restarts both loaders, whose results are handed to MallActivity. The submit
 * button builds a StoreSavePoi from the mall task and the location and dispatches NEXT to the
 * activity.
 */
package com.sankuai.meituan.pai.mall.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.ExceptionAwareLoader;
import com.sankuai.meituan.pai.base.EventRegistry;
import com.sankuai.meituan.pai.event.PoiUpdateListener;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.mall.MallActionListener;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreCategory;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSavePoi;
import com.sankuai.meituan.pai.model.datarequest.mall.request.PoiPriceRequest;
import com.sankuai.meituan.pai.model.datarequest.mall.request.StoreCategoryRequest;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.steps.AlbumActivity;
import com.sankuai.meituan.pai.steps.CaptureCallback;
import com.sankuai.meituan.pai.steps.CaptureController;
import com.sankuai.meituan.pai.steps.CaptureHost;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class MallStepFragment extends BaseFragment {

	/**
	 * Request code for the photo review screen; a result of 200 from it means the reviewed photo
	 * is to be removed.
	 */
	private static final int REQ_CODE_ALBUM = 10;

	public boolean isCommitted() {
		return this.committed;
	}

	public void setCommitted(boolean committed) {
		this.committed = committed;
	}

	private MallActionListener callback;

	protected Picasso picasso;

	@InjectView(R.id.text_status)
	private TextView statusText;
	@InjectView(R.id.submit_button)
	private Button submitButton;

	@InjectView(R.id.tip_text)
	private TextView tipText;

	@InjectView(R.id.tow_con_one)
	private LinearLayout firstPicContainer;
	@InjectView(R.id.tow_con_two)
	private LinearLayout secondPicContainer;

	@InjectView(R.id.tow_img_one)
	private ImageView firstPicView;
	/**
	 * Path of the photo in the first slot; while it is null the submit button stays disabled.
	 */
	String firstPicPath;
	@InjectView(R.id.tow_img_two)
	private ImageView secondPicView;
	/**
	 * Path of the photo in the second slot; it also controls whether the two pick containers are
	 * shown.
	 */
	String secondPicPath;

	private boolean committed;
	/**
	 * Null until a fix or a captured photo supplies one; the loaders and the saved coordinates
	 * depend on it. The location is not saved in the instance state.
	 */
	LatLng location;
	/**
	 * Set to -1 in onCreate, so a save made before any fix sends an accuracy of -1.
	 */
	int accuracy;
	StreetPoiPrice streetPoiPrice;

	/**
	 * Remembers which photo is under review, so the review result can tell which slot to clear; it
	 * is kept across recreation.
	 */
	private String deletePath;

	private CaptureController stepHelper;
	private CaptureCallback stepListener = new MallCaptureCallback(
			this);

	/**
	 * Both callbacks use their own hashCode as the loader id, so each restartLoader call replaces
	 * the earlier load of the same kind on the activity's loader manager.
	 */
	LoaderManager.LoaderCallbacks<List<StoreCategory>> categoryLoader = new CategoryLoaderCallbacks(
			this);
	LoaderManager.LoaderCallbacks<StreetPoiPrice> priceLoader = new PriceLoaderCallbacks(
			this);

	public static MallStepFragment newInstance() {
		MallStepFragment fragment = new MallStepFragment();
		return fragment;
	}

	/**
	 * With a host that is not a MallActionListener the callback stays null and dispatchAction does
	 * nothing.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MallActionListener) {
			this.callback = (MallActionListener) activity;
		} else
			this.callback = null;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picasso = RoboGuice.getInjector(getActivity()).getInstance(
				Picasso.class);
		// Cleared here; CategoryLoaderCallbacks skips its status update while this field is null.
		statusText = null;
		accuracy = -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mall,
				container, false);

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		submitButton.setOnClickListener(new SaveClickListener2(this));
		firstPicContainer
				.setOnClickListener(new AlbumClickListener(this));
		secondPicContainer.setOnClickListener(new PoiClickListener(this));
		firstPicView.setOnClickListener(new ImageClickListener(this));
		secondPicView.setOnClickListener(new RetakeClickListener(this));


		tipText.setText("请拍商厦照片");

		// Redraws any photo paths already held, and sets the button and containers to match.
		refreshPicViews();

		// Every new view starts uncommitted; only the submit button sets this to true.
		this.setCommitted(false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here because it needs the activity; onActivityResult calls it, so it must exist
		// before any result arrives.
		stepHelper = new CaptureController(this, null,
				userCenter.getUser(), picasso, 2, getActivity());
		stepHelper.setCallback(stepListener);
	}

	/**
	 * Decodes each photo file at full size on the main thread.
	 */
	private void refreshPicViews() {

		if (firstPicPath != null)
			firstPicView.setImageBitmap(BitmapFactory.decodeFile(firstPicPath));

		if (secondPicPath != null)
			secondPicView
					.setImageBitmap(BitmapFactory.decodeFile(secondPicPath));

		updateSubmitButton();
		updatePicContainers();
	}


	/**
	 * Uses request code 2, which onPhotoReady handles as the album case once the result passes
	 * through stepHelper.
	 */
	final void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start registers a new LocationCallback and tries a category load with whatever
		// location is already held.
		loadLocation();
		loadStoreCategories();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deleteuri", this.deletePath);

		outState.putString("file_two_one", this.firstPicPath);
		outState.putString("file_two_two", this.secondPicPath);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restores the paths, redraws the slots, rewrites the task's photo string and tries a
		// category load; that load does nothing until a location is held again.
		if (savedInstanceState != null) {

			this.deletePath = savedInstanceState.getString("deleteuri");

			this.firstPicPath = savedInstanceState.getString("file_two_one");
			if (this.firstPicPath != null) {
				this.firstPicView.setImageBitmap(BitmapFactory
						.decodeFile(firstPicPath));
			}

			this.secondPicPath = savedInstanceState.getString("file_two_two");
			if (this.secondPicPath != null)
				this.secondPicView.setImageBitmap(BitmapFactory
						.decodeFile(secondPicPath));

			this.updatePicContainers();
			updateSubmitButton();
			updateBuildingPics();

			loadStoreCategories();

		}
	}

	/**
	 * An empty or null path opens nothing. Otherwise the path is remembered for the review result.
	 */
	private void openAlbum(String path) {
		if (!TextUtils.isEmpty(path)) {
			deletePath = path;
			Intent it = new Intent(getActivity(),
					AlbumActivity.class);
			it.putExtra("path", path);
			startActivityForResult(it, REQ_CODE_ALBUM);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to stepHelper first, including the review screen's; the delete
		// handling below then acts only on REQ_CODE_ALBUM with result 200.
		stepHelper.onActivityResult(requestCode, resultCode, data);

		// 删除图片的回调
		if (requestCode == REQ_CODE_ALBUM && resultCode == 200) {

			// If the first of two photos is deleted, the second moves into the first slot and the
			// second slot is reset. If only the first exists, it is cleared. Deleting the second
			// photo clears only the second slot.
			if (TextUtils.equals(deletePath, firstPicPath)) {
				if (!TextUtils.isEmpty(secondPicPath)) {
					firstPicView
							.setImageDrawable(secondPicView.getDrawable());
					secondPicView
							.setImageResource(R.drawable.icon_common_around_loading_bg);
					firstPicPath = secondPicPath;
					secondPicPath = null;
				} else {
					firstPicView
							.setImageResource(R.drawable.icon_common_around_loading_bg);
					firstPicPath = null;
				}

			} else if (TextUtils.equals(deletePath, secondPicPath)) {
				secondPicView
						.setImageResource(R.drawable.icon_common_around_loading_bg);
				secondPicPath = null;
			}
			updatePicContainers();
			updateSubmitButton();
			updateBuildingPics();
		}
	}

	/**
	 * Joins the slot paths with ";" and stores the string on the host Task. For example, "a.jpg"
	 * and "b.jpg" become "a.jpg;b.jpg", only "a.jpg" stays "a.jpg", and no photos store null.
	 */
	final void updateBuildingPics() {
		if (getActivity() != null
				&& getActivity() instanceof CaptureHost) {
			String pics = null;
			CaptureHost host = (CaptureHost) getActivity();
			if (!TextUtils.isEmpty(firstPicPath)) {
				pics = firstPicPath;
			}

			if (!TextUtils.isEmpty(secondPicPath)) {
				if (!TextUtils.isEmpty(pics))
					pics = pics + ";";
				pics = pics + secondPicPath;
			}
			host.getTask().setBuildingPics(pics);
		}
	}

	/**
	 * Both codes fill the first empty slot. Code 2 updates the views right away and takes the
	 * photo's location. For code 100 in the first slot, the view updates wait for the next
	 * location event through PhotoResultCallback; a second photo updates at once. Other codes are
	 * ignored.
	 */
	public void onPhotoReady(int requestCode, Bitmap bitmap, String photoPath,
			LatLng location) {

		switch (requestCode) {
		case 2:
			if (TextUtils.isEmpty(firstPicPath)) {
				firstPicView.setImageBitmap(bitmap);
				this.firstPicPath = photoPath;
			} else {
				secondPicView.setImageBitmap(bitmap);
				this.secondPicPath = photoPath;
			}

			updatePicContainers();
			updateSubmitButton();
			updateBuildingPics();

			// Replaces any device fix with the photo's location; a null one clears the fix, and
			// the load below then does nothing.
			this.location = location;
			loadStoreCategories();
			break;

		case 100:
			if (TextUtils.isEmpty(firstPicPath)) {
				firstPicView.setImageBitmap(bitmap);
				this.firstPicPath = photoPath;
				EventRegistry.register(getActivity(),
						new PhotoResultCallback(this));
			} else {
				secondPicView.setImageBitmap(bitmap);
				this.secondPicPath = photoPath;
				updatePicContainers();
				updateSubmitButton();
				updateBuildingPics();
			}

			break;
		}

	}

	/**
	 * Both containers follow the second path: they are visible while the second slot is empty and
	 * gone once it is filled.
	 */
	final void updatePicContainers() {
		firstPicContainer.setVisibility(secondPicPath == null ? View.VISIBLE
				: View.GONE);
		secondPicContainer
				.setVisibility(secondPicPath != null ? View.GONE : View.VISIBLE);
	}

	final void updateSubmitButton() {
		submitButton.setEnabled(firstPicPath != null); // 只要一张照片就可以提交了
	}

	/**
	 * Runs only with a location. Coordinates go out as integer micro-degrees: a latitude of 39.9
	 * becomes 39900000, with the fraction truncated toward zero. Both loaders get the same bundle.
	 */
	private void loadStoreCategories() {
		if (hasLocation()) {
			showLocatingHint();
			Bundle bundle = new Bundle();
			bundle.putInt("lat", (int) (location.latitude * 1E06));
			bundle.putInt("lon", (int) (location.longitude * 1E06));
			if (getActivity() != null) {
				getActivity().getSupportLoaderManager().restartLoader(
						categoryLoader.hashCode(), bundle,
						categoryLoader);
				getActivity().getSupportLoaderManager().restartLoader(
						priceLoader.hashCode(), bundle, priceLoader);
				Log.d("MallStepFragment","onLocationChanged success");
			}
		}
		Log.d("MallStepFragment","onLocationChanged ing");
	}


	/**
	 * Also used as the check in CategoryLoaderCallbacks, which shows the located hint only when
	 * the status view is present.
	 */
	final void showLocatingHint() {
		statusText.setText(R.string.locating);
	}

	final void showLocatedHint() {
		statusText.setText(R.string.locating_end);
	}

	/**
	 * The host must be a CaptureHost, or the cast throws. Without a location the coordinates are
	 * 0,0. The mall task's id becomes the store's parentId, and the mall address is reused for the
	 * store.
	 */
	final Bundle buildSaveBundle() {
		CaptureHost host = (CaptureHost) getActivity();
		int longitude = location == null ? 0
				: (int) (location.longitude * 1E06);
		int latitude = location == null ? 0
				: (int) (location.latitude * 1E06);
		int acc = accuracy;
		long parentId = host.getTask().getId();
		String address = host.getTask().getAddress();

		StoreSavePoi savePoi = new StoreSavePoi();
		savePoi.setParentId(parentId);
		savePoi.setLatitude(latitude);
		savePoi.setLongitude(longitude);
		savePoi.setAccuracy(acc);
		savePoi.setAddress(address);

		Bundle bundle = new Bundle();
		bundle.putSerializable("save_poi", savePoi);
		return bundle;
	}

	final boolean hasLocation() {
		return location != null;
	}

	/**
	 * Starts a capture with the given request code; PoiClickListener passes 100, which
	 * onPhotoReady handles as the camera case.
	 */
	private void submitPhotos(int action) {
		stepHelper.startCapture(action);
	}

	/**
	 * Forwards to the host only when onAttach found a MallActionListener.
	 */
	final void dispatchAction(MallAction action, Bundle argument) {
		if (callback != null) {
			callback.onAction(action, argument);
		}
	}

	/**
	 * Registers a new listener on each call; it feeds the first fix into the loaders.
	 */
	private void loadLocation() {
		EventRegistry.register(getActivity(),
				new LocationCallback(this));
	}

	static class MallCaptureCallback implements CaptureCallback {
		private final MallStepFragment fragment;

		MallCaptureCallback(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPhotoCaptured(int requestCode, Bitmap bitmap, String path, LatLng location) {
			fragment.onPhotoReady(requestCode, bitmap, path, location);
		}
	}

	/** The kinds of store at the mall's place ("lat", "lon"), handed to the mall screen. */
	static class CategoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<StoreCategory>> {
		private final MallStepFragment fragment;

		CategoryLoaderCallbacks(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<List<StoreCategory>> onCreateLoader(int id, Bundle args) {
			final int lat = args.getInt("lat");
			final int lon = args.getInt("lon");
			return new ExceptionAwareLoader<List<StoreCategory>>(fragment.getActivity()) {
				@Override
				protected List<StoreCategory> doLoad() throws Exception {
					return new StoreCategoryRequest(lat, lon).execute(DataSource.NET);
				}
			};
		}

		@Override
		public void onLoadFinished(Loader<List<StoreCategory>> loader, List<StoreCategory> categories) {
			// Skipped unless the host is MallActivity and the status view exists. A null list
			// leaves the activity's earlier categories in place.
			if (fragment.getActivity() instanceof MallActivity && fragment.statusText != null) {
				fragment.showLocatedHint();
				if (categories != null) {
					((MallActivity) fragment.getActivity()).setStoreCategories(categories);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<List<StoreCategory>> loader) {
		}
	}

	/** What the photos pay at the place ("lat", "lon"), handed to the mall screen. */
	static class PriceLoaderCallbacks implements LoaderManager.LoaderCallbacks<StreetPoiPrice> {
		private final MallStepFragment fragment;

		PriceLoaderCallbacks(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<StreetPoiPrice> onCreateLoader(int id, Bundle args) {
			return PoiPriceRequest.newLoader(fragment.getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<StreetPoiPrice> loader, StreetPoiPrice price) {
			// The fragment's copy follows every result, null included, while the activity keeps
			// its last non-null price.
			fragment.streetPoiPrice = price;
			if (price != null && fragment.getActivity() instanceof MallActivity) {
				((MallActivity) fragment.getActivity()).setStreetPoiPrice(price);
			}
		}

		@Override
		public void onLoaderReset(Loader<StreetPoiPrice> loader) {
		}
	}

	/** The submit button: on to the store step with the mall's place. */
	static class SaveClickListener2 implements View.OnClickListener {
		private final MallStepFragment fragment;

		SaveClickListener2(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The bundle holds only save_poi; MallActivity passes it on as the store step's
			// arguments.
			fragment.setCommitted(true);
			fragment.dispatchAction(MallAction.NEXT, fragment.buildSaveBundle());
		}
	}

	/** The first slot: a photo picked from the album (request 2). */
	static class AlbumClickListener implements View.OnClickListener {
		private final MallStepFragment fragment;

		AlbumClickListener(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.pickImage();
		}
	}

	/** The second slot: a photo from the camera (request 100). */
	static class PoiClickListener implements View.OnClickListener {
		private final MallStepFragment fragment;

		PoiClickListener(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.submitPhotos(100);
		}
	}

	/** The first photo: its review. */
	static class ImageClickListener implements View.OnClickListener {
		private final MallStepFragment fragment;

		ImageClickListener(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.firstPicPath);
		}
	}

	/** The second photo: its review. */
	static class RetakeClickListener implements View.OnClickListener {
		private final MallStepFragment fragment;

		RetakeClickListener(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.secondPicPath);
		}
	}

	/** After the first camera photo: the device's place, then the photo's views and the categories. */
	static class PhotoResultCallback implements PoiUpdateListener {
		private final MallStepFragment fragment;

		PhotoResultCallback(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Without a view the event is dropped. A null location still refreshes the views, but
			// it keeps the earlier fix.
			if (fragment.getView() == null) {
				return;
			}
			if (location != null) {
				fragment.location = new LatLng(location.getLatitude(), location.getLongitude());
				fragment.accuracy = (int) location.getAccuracy();
			}
			fragment.updatePicContainers();
			fragment.updateSubmitButton();
			fragment.updateBuildingPics();
			fragment.loadStoreCategories();
		}
	}

	/** The device's place on start: the mall's place, then its categories. */
	static class LocationCallback implements PoiUpdateListener {
		private final MallStepFragment fragment;

		LocationCallback(MallStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Ignores null fixes and events that arrive after the view is gone.
			if (location == null || fragment.getView() == null) {
				return;
			}
			fragment.location = new LatLng(location.getLatitude(), location.getLongitude());
			fragment.accuracy = (int) location.getAccuracy();
			fragment.loadStoreCategories();
		}
	}
}
