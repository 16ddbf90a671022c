/*
 * Runs the form for adding a mall. It finds the device's place, draws it with a radius circle on
 * an AMap map, loads photo prices for that place, and collects up to two photos each for the
 * building, the address and the phone. A fix from EventRegistry reaches onLocated, which sets
 * location, accuracy and radius, redraws the markers and restarts the price loader; PriceCallback
 * then stores poiPrices and refreshes the hints and buttons. Captured photos come through
 * CaptureController and PhotoPickListenerImpl into onPhotoCaptured; each slot change then runs
 * updatePhotoVisibility, updateButtonStates and syncPhotoPaths, so the host task keeps the same
 * paths. Photos are reviewed in AlbumActivity with request 10, and submit hands buildSaveBundle to
 * the activity as MallAction.COMMIT.
 */
package com.sankuai.meituan.pai.mall.newmall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.location.Location;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.EventRegistry;
import com.sankuai.meituan.pai.event.PoiUpdateListener;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.mall.MallActionListener;
import com.sankuai.meituan.pai.model.datarequest.mall.request.PoiPriceRequest;
import com.sankuai.meituan.pai.model.datarequest.mall.model.NewMallSavePoi;
import com.sankuai.meituan.pai.model.datarequest.street.model.PriceRequirement;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList.Photo;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.steps.AlbumActivity;
import com.sankuai.meituan.pai.steps.CaptureCallback;
import com.sankuai.meituan.pai.steps.CaptureController;
import com.sankuai.meituan.pai.steps.CaptureHost;
import com.squareup.picasso.Picasso;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class NewMallFragment extends BaseFragment implements
		AMap.OnMapClickListener, AMap.OnMapTouchListener {

	@InjectView(R.id.submit_button)
	Button submitButton;
	@InjectView(R.id.name_text)
	TextView nameText;
	@InjectView(R.id.location_hint_text)
	private TextView locationHintText;
	@InjectView(R.id.photo_hint_text)
	private TextView photoHintText;
	@InjectView(R.id.address_hint_text)
	private TextView addressHintText;
	@InjectView(R.id.phone_hint_text)
	private TextView phoneHintText;

	@InjectView(R.id.shop_photo_view)
	ImageView shopPhotoView;
	/**
	 * File of the first building photo, shown in shopPhotoView; null means the slot is empty and
	 * the next building capture fills it.
	 */
	String shopPhotoPath;
	@InjectView(R.id.shop_photo_thumb)
	private ImageView shopPhotoThumb;
	/**
	 * Second building photo, shown in shopPhotoThumb; once it is non-null, updatePhotoVisibility
	 * hides shopPhotoLayout.
	 */
	String shopPhotoPath2;

	@InjectView(R.id.facade_photo_view)
	private ImageView facadePhotoView;
	/**
	 * First address photo; updateButtonStates enables the phone button only while this is
	 * non-null.
	 */
	String facadePhotoPath;
	@InjectView(R.id.facade_photo_thumb)
	private ImageView facadePhotoThumb;
	/**
	 * Second address photo, shown in facadePhotoThumb.
	 */
	String facadePhotoPath2;

	@InjectView(R.id.telephone_photo_view)
	private ImageView telephonePhotoView;
	/**
	 * First phone photo; together with the phone price rule it decides whether submit is enabled.
	 */
	String telephonePhotoPath;
	@InjectView(R.id.telephone_photo_thumb)
	private ImageView telephonePhotoThumb;
	/**
	 * Second phone photo, shown in telephonePhotoThumb.
	 */
	String telephonePhotoPath2;

	@InjectView(R.id.shop_photo_layout)
	private LinearLayout shopPhotoLayout;
	@InjectView(R.id.facade_photo_layout)
	private LinearLayout facadePhotoLayout;
	@InjectView(R.id.telephone_photo_layout)
	private LinearLayout telephonePhotoLayout;

	@InjectView(R.id.shop_photo_button)
	private Button shopPhotoButton;
	@InjectView(R.id.facade_photo_button)
	private Button facadePhotoButton;
	@InjectView(R.id.telephone_photo_button)
	private Button telephonePhotoButton;

	@InjectView(R.id.name_price_text)
	private TextView namePriceText;
	@InjectView(R.id.address_price_text)
	private TextView addressPriceText;
	@InjectView(R.id.phone_price_text)
	private TextView phonePriceText;

	@InjectView(R.id.scroll_view)
	private ScrollView scrollView;

	private AMap map;
	private SupportMapFragment mapFragment;
	private Marker centerMarker;
	private Marker adjustMarker;
	private Circle radiusCircle;

	/**
	 * Prices that PriceCallback loaded for the current place; while null, updateButtonStates keeps
	 * submit disabled.
	 */
	StreetPoiPrice poiPrices;
	/**
	 * Point tapped on the map within radius of location; it is saved as the adjusted coordinates,
	 * or as 0 if no point was tapped.
	 */
	private LatLng adjustLocation;
	/**
	 * Last fix set by onLocated; null until one arrives, and hasLocation reports this.
	 */
	LatLng location;
	/**
	 * Accuracy of that fix in meters, cast to int; -1 before any fix.
	 */
	int accuracy;

	/**
	 * Allowed tap distance in meters around location; onLocated sets it from
	 * AppContext.getAdjustRadius().
	 */
	private int radius;
	/**
	 * Path last opened in the album; when a 10/200 result arrives, the slot holding this path is
	 * cleared.
	 */
	private String deleteUri;
	private boolean canCommit;

	protected Picasso picasso;
	/**
	 * Built in onActivityCreated; setPhotoRequest and onActivityResult both need it to be set.
	 */
	private CaptureController photoPicker;
	private CaptureCallback photoListener = new PhotoPickListenerImpl(this);

	public void setCanCommit(boolean canCommit) {
		this.canCommit = canCommit;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int meters) {
		this.radius = meters;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.new_mall_panel, container, false);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picasso = RoboGuice.getInjector(getActivity()).getInstance(
				Picasso.class);

		// Both start unset, so a fix passed to onLocated is their only source.
		location = null;
		accuracy = -1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built once the activity exists, because it takes getActivity() and the current user.
		photoPicker = new CaptureController(this, null, userCenter.getUser(),
				picasso, 2, getActivity());
		photoPicker.setCallback(photoListener);
		// If AppContext.getPath() is non-empty, the album opens at once for that path; if it is
		// empty or null, nothing opens.
		openAlbum(AppContext.getPath());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		submitButton.setOnClickListener(new SubmitClickListener(this));

		// 设置 按钮监听器
		shopPhotoButton.setOnClickListener(new ShopPhotoClickListener(this));
		// From here, the facade and telephone buttons open the camera with 102 and 103, and each
		// of the six photo views opens the album for its own slot's path.
		facadePhotoButton
				.setOnClickListener(new ShopPhotoDeleteClickListener(this));
		telephonePhotoButton.setOnClickListener(new FacadePhotoClickListener(
				this));
		shopPhotoView.setOnClickListener(new FacadePhotoDeleteClickListener(
				this));
		shopPhotoThumb.setOnClickListener(new TelephonePhotoClickListener(this));
		facadePhotoView
				.setOnClickListener(new TelephonePhotoDeleteClickListener(this));
		facadePhotoThumb.setOnClickListener(new MapPickClickListener(this));
		telephonePhotoView.setOnClickListener(new TakePhotoClickListener(this));
		telephonePhotoThumb
				.setOnClickListener(new TakeAddressPhotoClickListener(this));

		// 设置 布局提示
		photoHintText.setText("请拍商厦照片");
		addressHintText.setText("请拍地址");
		phoneHintText.setText("请拍电话");

		// On a first start location is null, so the layout's hint text stays as it is.
		updateLocationHint();

		mapFragment = SupportMapFragment.newInstance();
		// getMap may return null; every later map use checks map for null.
		map = mapFragment.getMap();
		if (null != map) {
			map.setMyLocationEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setTiltGesturesEnabled(false);
			map.getUiSettings().setRotateGesturesEnabled(false);

			map.setOnMapClickListener(this);
			map.setOnMapTouchListener(this);
		}

		// The new map fragment is placed into the mall_map_fragment container.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.mall_map_fragment, mapFragment).commit();
		// With no photos and no prices yet, this disables the address and phone buttons, blanks
		// their slots and keeps submit off.
		updateButtonStates();
		// Overrides the canCommit value that updateButtonStates has just set.
		setCanCommit(false);
	}

	private void updateLocationHint() {
		// Without a fix the hint is left unchanged.
		if (hasLocation()) {
			Drawable d = getResources().getDrawable(
					R.drawable.geo_label_point_blue);
			// setCompoundDrawables uses the drawable's bounds as given, so they must be set first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			locationHintText.setCompoundDrawables(d, null, null, null);
			locationHintText.setText(R.string.location_display_map);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start asks for a fresh fix. The answer arrives later through
		// LocationRequestCallback.
		requestLocation();
		updateLocationHint();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	final void resetLocation() {
		locationHintText.setText(R.string.location_display_map);
		drawLocationMarkers();
	}

	final void showLocationSetHint() {
		locationHintText.setText(R.string.location_hint_drag_map);
	}

	@Override
	public void onTouch(MotionEvent event) {
		// While a finger is down on the map, the scroll view may not intercept touches, so drags
		// pan the map; ACTION_UP hands scrolling back to it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollView.requestDisallowInterceptTouchEvent(false);
		} else {
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * The request code (101 building, 102 address, 103 phone) comes back to onPhotoCaptured as the
	 * photo type.
	 */
	final void setPhotoRequest(int requestCode) {
		photoPicker.startCapture(requestCode);
	}

	final boolean hasLocation() {
		return location != null;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (null == latLng || null == map) {
			return;
		}
		// Without a fix, the tap is its own center, so the distance is 0 and the tap is accepted.
		LatLng center = location;
		if (null == center) {
			center = latLng;
		}
		float dis = AMapUtils.calculateLineDistance(center, latLng);
		float disTarget = getRadius();
		// Distances are in meters. With radius 50, a tap 60 m from location only shows the toast,
		// while a tap 40 m away moves the adjust marker.
		if (dis > disTarget) {
			Toast.makeText(getActivity(), getString(R.string.msg_out_of_range),
					Toast.LENGTH_SHORT).show();
			return;
		}
		adjustLocation = latLng;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_adjust_marker);
		MarkerOptions markerOpt = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
				.anchor(0.5f, 0.5f);
		// Only one adjust marker exists at a time.
		if (null != adjustMarker) {
			adjustMarker.destroy();
		}
		adjustMarker = map.addMarker(markerOpt);
	}

	protected void drawLocationMarkers() {
		if (null == location || null == map) {
			return;
		}
		// The camera moves to zoom 19 over 1000 ms before the center marker and the radius circle
		// are redrawn.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 19);
		map.animateCamera(update, 1000, null);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_location_marker);
		MarkerOptions markerOpt = new MarkerOptions().position(location)
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
				.anchor(0.5f, 0.5f);
		if (null != centerMarker) {
			centerMarker.destroy();
		}
		centerMarker = map.addMarker(markerOpt);
		float mRadius = getRadius();
		CircleOptions circleOpt = new CircleOptions();
		circleOpt.center(location);
		circleOpt.radius(mRadius);
		circleOpt.strokeWidth(5);
		circleOpt.strokeColor(Color.BLACK);
		// Alpha 34 of 255 gives a light, translucent blue fill.
		circleOpt.fillColor(Color.argb(34, 0, 0, 255));
		if (null != radiusCircle) {
			radiusCircle.remove();
		}
		radiusCircle = map.addCircle(circleOpt);
	}

	/**
	 * Prices are in hundredths of a yuan. A price of 250 shows as "2.5元", and 100 as "1.0元",
	 * because String.valueOf(double) is used. An optional field gets a red "(可选)" after its hint.
	 */
	final void refreshPriceHints() {
		if (poiPrices != null) {
			PriceRequirement required = poiPrices.getPointName()
					.getRequiredType();
			int price = poiPrices.getPointName().getPrice();

			if (required == PriceRequirement.OPTIONAL) {
				photoHintText.setText(Html
						.fromHtml("请拍商厦照片 <font color=\"#ff0000\">(可选)</font>"));
			} else {
				photoHintText.setText("请拍商厦照片");
			}
			namePriceText.setText(String.valueOf(price / 100.0) + "元");

			required = poiPrices.getAddress().getRequiredType();
			price = poiPrices.getAddress().getPrice();

			if (required == PriceRequirement.OPTIONAL) {
				addressHintText.setText(Html
						.fromHtml("请拍地址 <font color=\"#ff0000\">(可选)</font>"));
			} else {
				addressHintText.setText("请拍地址");
			}

			addressPriceText.setText(String.valueOf(price / 100.0) + "元");

			required = poiPrices.getPhone().getRequiredType();
			price = poiPrices.getPhone().getPrice();

			if (required == PriceRequirement.OPTIONAL) {
				phoneHintText.setText(Html
						.fromHtml("请拍电话 <font color=\"#ff0000\">(可选)</font>"));
			} else {
				phoneHintText.setText("请拍电话");
			}

			phonePriceText.setText(String.valueOf(price / 100.0) + "元");
		}
	}

	final void updateButtonStates() {
		// The slots fill in a chain: the address button needs a first building photo, and the
		// phone button needs a first address photo.
		facadePhotoButton.setEnabled(shopPhotoPath != null);
		telephonePhotoButton.setEnabled(facadePhotoPath != null);

		boolean priceSet = poiPrices != null;
		// If prices have not loaded, all three fields count as required.
		boolean nameOptional = priceSet
				&& poiPrices.getPointName().getRequiredType() == PriceRequirement.OPTIONAL;
		boolean addressOptional = priceSet
				&& poiPrices.getAddress().getRequiredType() == PriceRequirement.OPTIONAL;
		boolean phoneOptional = priceSet
				&& poiPrices.getPhone().getRequiredType() == PriceRequirement.OPTIONAL;

		boolean canDisplayMap = priceSet
				&& (nameOptional || shopPhotoPath != null);
		boolean canDisplayFacadeButton = priceSet
				&& (addressOptional || facadePhotoPath != null);
		boolean canDisplayTelephoneButton = priceSet
				&& (phoneOptional || telephonePhotoPath != null);

		// Submit needs loaded prices and, for each field, either the field is optional or its
		// first photo is present.
		submitButton.setEnabled(canDisplayMap && canDisplayFacadeButton
				&& canDisplayTelephoneButton);
		setCanCommit(canDisplayMap);

		// A disabled button clears its whole slot, views and both paths. For example, deleting the
		// only building photo disables the address button and blanks both address photos here.
		if (!shopPhotoButton.isEnabled()) {
			shopPhotoView.setImageResource(R.drawable.common_empty);
			shopPhotoThumb.setImageResource(R.drawable.common_empty);
			shopPhotoPath = null;
			shopPhotoPath2 = null;
		}
		if (!facadePhotoButton.isEnabled()) {
			facadePhotoView.setImageResource(R.drawable.common_empty);
			facadePhotoThumb.setImageResource(R.drawable.common_empty);
			facadePhotoPath = null;
			facadePhotoPath2 = null;
		}
		if (!telephonePhotoButton.isEnabled()) {
			telephonePhotoView.setImageResource(R.drawable.common_empty);
			telephonePhotoThumb.setImageResource(R.drawable.common_empty);
			telephonePhotoPath = null;
			telephonePhotoPath2 = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each slot has its own key, and onViewStateRestored reads the same keys.
		outState.putString("deleteuri", deleteUri);
		outState.putString("file_two_one", shopPhotoPath);
		outState.putString("file_two_two", shopPhotoPath2);
		outState.putString("file_three_one", facadePhotoPath);
		outState.putString("file_three_two", facadePhotoPath2);
		outState.putString("file_four_one", telephonePhotoPath);
		outState.putString("file_four_two", telephonePhotoPath2);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Each saved path is decoded back into its view. Visibility, buttons, task paths and the
		// location hint are then recomputed from the restored paths.
		if (null != savedInstanceState) {
			deleteUri = savedInstanceState.getString("deleteuri");
			shopPhotoPath = savedInstanceState.getString("file_two_one");
			if (shopPhotoPath != null) {
				shopPhotoView.setImageBitmap(BitmapFactory
						.decodeFile(shopPhotoPath));
			}
			shopPhotoPath2 = savedInstanceState.getString("file_two_two");
			if (shopPhotoPath2 != null) {
				shopPhotoThumb.setImageBitmap(BitmapFactory
						.decodeFile(shopPhotoPath2));
			}
			facadePhotoPath = savedInstanceState.getString("file_three_one");
			if (facadePhotoPath != null) {
				facadePhotoView.setImageBitmap(BitmapFactory
						.decodeFile(facadePhotoPath));
			}
			facadePhotoPath2 = savedInstanceState.getString("file_three_two");
			if (facadePhotoPath2 != null) {
				facadePhotoThumb.setImageBitmap(BitmapFactory
						.decodeFile(facadePhotoPath2));
			}
			telephonePhotoPath = savedInstanceState.getString("file_four_one");
			if (telephonePhotoPath != null) {
				telephonePhotoView.setImageBitmap(BitmapFactory
						.decodeFile(telephonePhotoPath));
			}
			telephonePhotoPath2 = savedInstanceState.getString("file_four_two");
			if (telephonePhotoPath2 != null) {
				telephonePhotoThumb.setImageBitmap(BitmapFactory
						.decodeFile(telephonePhotoPath2));
			}
			updatePhotoVisibility();
			updateButtonStates();
			syncPhotoPaths();
			updateLocationHint();
		}
	}

	private void openAlbum(String path) {
		// An empty path, as for a blank slot, opens nothing. Otherwise the path is remembered so
		// that the result in onActivityResult can find its slot.
		if (!TextUtils.isEmpty(path)) {
			deleteUri = path;
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, 10);
		}
	}

	final Bundle buildSaveBundle() {
		NewMallSavePoi savePoi = buildSavePoi();

		Bundle args = new Bundle();
		args.putSerializable("save_poi", savePoi);
		args.putParcelable("prices",
				poiPrices == null ? StreetPoiPrice.newInstance() : poiPrices);
		StreetPoiPhotoList list = StreetPoiPhotoList.newInstance();
		// Every slot goes to addNotEmpty in a fixed order. Type 1 tags building photos, 4 address
		// photos and 3 phone photos.
		list.addNotEmpty(new Photo(1, shopPhotoPath));
		list.addNotEmpty(new Photo(1, shopPhotoPath2));
		list.addNotEmpty(new Photo(4, facadePhotoPath));
		list.addNotEmpty(new Photo(4, facadePhotoPath2));
		list.addNotEmpty(new Photo(3, telephonePhotoPath));
		list.addNotEmpty(new Photo(3, telephonePhotoPath2));
		args.putString("photo_list_json", list.toJsonStr());
		return args;
	}

	private NewMallSavePoi buildSavePoi() {
		String name = this.nameText.getText().toString();
		// Coordinates go out as degrees times 10^6, truncated: 31.2304 becomes 31230400. An unset
		// point becomes 0.
		int lng = this.location == null ? 0 : (int) (this.location.longitude * 1E06);
		int lat = this.location == null ? 0 : (int) (this.location.latitude * 1E06);
		int adjLng = this.adjustLocation == null ? 0 : (int) (this.adjustLocation.longitude * 1E06);
		int adjLat = this.adjustLocation == null ? 0 : (int) (this.adjustLocation.latitude * 1E06);
		int accuracy = this.accuracy;
		String address = "";
		String phone = "";
		// This form sends an empty address and phone with type 2.
		int type = 2;

		NewMallSavePoi savePoi = new NewMallSavePoi();
		savePoi.setPointName(name);
		savePoi.setLongitude(lng);
		savePoi.setLatitude(lat);
		savePoi.setAdjustLongitude(adjLng);
		savePoi.setAdjustLatitude(adjLat);
		savePoi.setAddress(address);
		savePoi.setPhone(phone);
		savePoi.setAccuracy(accuracy);
		savePoi.setType(type);
		return savePoi;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker sees every result first, including the album's.
		photoPicker.onActivityResult(requestCode, resultCode, data);
		// Request 10 with result 200 deletes the photo at deleteUri. Only the first slot matching
		// that path is cleared.
		if (requestCode == 10 && resultCode == 200) {
			// delete photo
			if (TextUtils.equals(deleteUri, shopPhotoPath)) {
				// Deleting a first photo while a second exists moves the second up. With paths A
				// and B, deleting A leaves B in the main view and a blank thumb.
				if (!TextUtils.isEmpty(shopPhotoPath2)) {
					shopPhotoView.setImageDrawable(shopPhotoThumb
							.getDrawable());
					shopPhotoThumb.setImageResource(R.drawable.common_empty);
					shopPhotoPath = shopPhotoPath2;
					shopPhotoPath2 = null;
				} else {
					shopPhotoView.setImageResource(R.drawable.common_empty);
					shopPhotoPath = null;
				}
			} else if (TextUtils.equals(deleteUri, shopPhotoPath2)) {
				shopPhotoThumb.setImageResource(R.drawable.common_empty);
				shopPhotoPath2 = null;
			} else if (TextUtils.equals(deleteUri, facadePhotoPath)) {
				if (!TextUtils.isEmpty(facadePhotoPath2)) {
					facadePhotoView.setImageDrawable(facadePhotoThumb
							.getDrawable());
					facadePhotoThumb.setImageResource(R.drawable.common_empty);
					facadePhotoPath = facadePhotoPath2;
					facadePhotoPath2 = null;
				} else {
					facadePhotoView.setImageResource(R.drawable.common_empty);
					facadePhotoPath = null;
				}
			} else if (TextUtils.equals(deleteUri, facadePhotoPath2)) {
				facadePhotoThumb.setImageResource(R.drawable.common_empty);
				facadePhotoPath2 = null;
			} else if (TextUtils.equals(deleteUri, telephonePhotoPath)) {
				if (!TextUtils.isEmpty(telephonePhotoPath2)) {
					telephonePhotoView.setImageDrawable(telephonePhotoThumb
							.getDrawable());
					telephonePhotoThumb
							.setImageResource(R.drawable.common_empty);
					telephonePhotoPath = telephonePhotoPath2;
					telephonePhotoPath2 = null;
				} else {
					telephonePhotoView.setImageResource(R.drawable.common_empty);
					telephonePhotoPath = null;
				}
			} else if (TextUtils.equals(deleteUri, telephonePhotoPath2)) {
				telephonePhotoThumb.setImageResource(R.drawable.common_empty);
				telephonePhotoPath2 = null;
			}
			updatePhotoVisibility();
			updateButtonStates();
			syncPhotoPaths();
		}
	}

	final void updatePhotoVisibility() {
		// Once the second slot of a kind holds a path, that kind's layout is hidden, so at most
		// two photos per kind are offered.
		shopPhotoLayout.setVisibility(shopPhotoPath2 == null ? View.VISIBLE
				: View.GONE);
		facadePhotoLayout.setVisibility(facadePhotoPath2 == null ? View.VISIBLE
				: View.GONE);
		telephonePhotoLayout.setVisibility(telephonePhotoPath2 == null ? View.VISIBLE
				: View.GONE);
	}

	private void syncPhotoPaths() {
		// Nothing is synced unless the activity implements CaptureHost.
		if (getActivity() == null || !(getActivity() instanceof CaptureHost)) {
			return;
		}
		CaptureHost host = (CaptureHost) getActivity();
		String photoPath1 = null;
		String photoPath2 = null;
		String photoPath3 = null;
		// The two paths of a kind are joined with ";", giving "a.jpg;b.jpg". With only the first,
		// the path stands alone, and with neither, the task gets null.
		if (!TextUtils.isEmpty(shopPhotoPath)) {
			photoPath1 = shopPhotoPath;
		}
		if (!TextUtils.isEmpty(shopPhotoPath2)) {
			if (!TextUtils.isEmpty(photoPath1)) {
				photoPath1 += ";";
			}
			photoPath1 += shopPhotoPath2;
		}
		host.getTask().setBuildingPics(photoPath1);
		if (!TextUtils.isEmpty(facadePhotoPath)) {
			photoPath2 = facadePhotoPath;
		}
		if (!TextUtils.isEmpty(facadePhotoPath2)) {
			if (!TextUtils.isEmpty(photoPath2)) {
				photoPath2 += ";";
			}
			photoPath2 += facadePhotoPath2;
		}
		host.getTask().setFacadePics(photoPath2);
		if (!TextUtils.isEmpty(telephonePhotoPath)) {
			photoPath3 = telephonePhotoPath;
		}
		if (!TextUtils.isEmpty(telephonePhotoPath2)) {
			if (!TextUtils.isEmpty(photoPath3)) {
				photoPath3 += ";";
			}
			photoPath3 += telephonePhotoPath2;
		}
		host.getTask().setTelephonePics(photoPath3);
	}

	public void onPhotoCaptured(int photoType, Bitmap bitmap, String path,
			LatLng locationPht) {
		// The switch handles only types 101 to 103, which setPhotoRequest sends; any other type is
		// ignored. The first photo of a kind goes to the main view and any later one to the thumb.
		switch (photoType) {
		case 102:
			if (TextUtils.isEmpty(facadePhotoPath)) {
				facadePhotoView.setImageBitmap(bitmap);
				facadePhotoPath = path;
			} else {
				facadePhotoThumb.setImageBitmap(bitmap);
				facadePhotoPath2 = path;
			}
			this.updateButtonStates();
			this.updatePhotoVisibility();
			this.syncPhotoPaths();
			break;
		case 103:
			if (TextUtils.isEmpty(telephonePhotoPath)) {
				telephonePhotoView.setImageBitmap(bitmap);
				telephonePhotoPath = path;
			} else {
				telephonePhotoThumb.setImageBitmap(bitmap);
				telephonePhotoPath2 = path;
			}
			this.updateButtonStates();
			this.updatePhotoVisibility();
			this.syncPhotoPaths();
			break;
		case 101:
			if (TextUtils.isEmpty(shopPhotoPath)) {
				// The first building photo waits for a location event. PhotoCaptureTask then
				// places the mall before it fills the slot.
				EventRegistry.register(AppContext.getPath(),
						new PhotoCaptureTask(this, bitmap, path));
			} else {
				shopPhotoThumb.setImageBitmap(bitmap);
				shopPhotoPath2 = path;
				this.updatePhotoVisibility();
				this.updateButtonStates();
				this.syncPhotoPaths();
			}
		}
	}

	private void requestLocation() {
		// Only LocationRequestCallback acts on the event, and only with a non-null fix while the
		// view exists.
		EventRegistry.register(AppContext.getPath(), new LocationRequestCallback(this));
	}

	/**
	 * Its hashCode serves as the loader id. It stays the same for this fragment, so each
	 * restartLoader replaces the previous price load.
	 */
	LoaderManager.LoaderCallbacks<StreetPoiPrice> priceCallback = new PriceCallback(this);

	/**
	 * A fix places the mall: its point and circle on the map (the adjust radius around it), and
	 * the photo prices of that place load.
	 */
	final void onLocated(Location fix) {
		location = new LatLng(fix.getLatitude(), fix.getLongitude());
		accuracy = (int) fix.getAccuracy();
		setRadius(AppContext.getAdjustRadius());
		updateLocationHint();
		resetLocation();
		Bundle args = new Bundle();
		// The loader gets the place as degrees times 10^6, in the same way buildSavePoi encodes
		// it.
		args.putInt("lat", (int) (location.latitude * 1E06));
		args.putInt("lon", (int) (location.longitude * 1E06));
		getActivity().getSupportLoaderManager().restartLoader(priceCallback.hashCode(), args,
				priceCallback);
	}

	/** The submit button: the new mall, its place and photos are saved and committed. */
	static class SubmitClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		SubmitClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// If the activity does not implement MallActionListener, the click does nothing.
			if (fragment.getActivity() instanceof MallActionListener) {
				((MallActionListener) fragment.getActivity()).onAction(MallAction.COMMIT,
						fragment.buildSaveBundle());
			}
		}
	}

	/** The building photo button: the camera (request 101). */
	static class ShopPhotoClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		ShopPhotoClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.setPhotoRequest(101);
		}
	}

	/** The address (facade) photo button: the camera (request 102). */
	static class ShopPhotoDeleteClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		ShopPhotoDeleteClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.setPhotoRequest(102);
		}
	}

	/** The phone photo button: the camera (request 103). */
	static class FacadePhotoClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		FacadePhotoClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.setPhotoRequest(103);
		}
	}

	/** The first building photo: its review, where it may be deleted. */
	static class FacadePhotoDeleteClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		FacadePhotoDeleteClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.shopPhotoPath);
		}
	}

	/** The second building photo: its review. */
	static class TelephonePhotoClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		TelephonePhotoClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.shopPhotoPath2);
		}
	}

	/** The first address photo: its review. */
	static class TelephonePhotoDeleteClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		TelephonePhotoDeleteClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.facadePhotoPath);
		}
	}

	/** The second address photo: its review. */
	static class MapPickClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		MapPickClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.facadePhotoPath2);
		}
	}

	/** The first phone photo: its review. */
	static class TakePhotoClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		TakePhotoClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.telephonePhotoPath);
		}
	}

	/** The second phone photo: its review. */
	static class TakeAddressPhotoClickListener implements View.OnClickListener {
		private final NewMallFragment fragment;

		TakeAddressPhotoClickListener(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.telephonePhotoPath2);
		}
	}

	/**
	 * Passes the capture's request code on as the photo type.
	 */
	static class PhotoPickListenerImpl implements CaptureCallback {
		private final NewMallFragment fragment;

		PhotoPickListenerImpl(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPhotoCaptured(int requestCode, Bitmap bitmap, String path, LatLng location) {
			fragment.onPhotoCaptured(requestCode, bitmap, path, location);
		}
	}

	/**
	 * The first building photo: it places the mall at the device's last fix (kept when there is
	 * none), then shows the photo and passes it on.
	 */
	static class PhotoCaptureTask implements PoiUpdateListener {
		private final NewMallFragment fragment;
		private final Bitmap bitmap;
		private final String path;

		PhotoCaptureTask(NewMallFragment fragment, Bitmap bitmap, String path) {
			this.fragment = fragment;
			this.bitmap = bitmap;
			this.path = path;
		}

		@Override
		public void onLocationChanged(Location location) {
			// If the view is gone, the photo is dropped and no field changes.
			if (fragment.getView() == null) {
				return;
			}
			if (location != null) {
				fragment.onLocated(location);
			}
			fragment.shopPhotoView.setImageBitmap(bitmap);
			fragment.shopPhotoPath = path;
			fragment.updatePhotoVisibility();
			fragment.updateButtonStates();
			fragment.syncPhotoPaths();
		}
	}

	/** The device's place on start: the mall's place on the map, then the photo prices there. */
	static class LocationRequestCallback implements PoiUpdateListener {
		private final NewMallFragment fragment;

		LocationRequestCallback(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null && fragment.getView() != null) {
				fragment.onLocated(location);
			}
		}
	}

	/** What the photos pay at the place ("lat", "lon"): the hints, the buttons and the screen's. */
	static class PriceCallback implements LoaderManager.LoaderCallbacks<StreetPoiPrice> {
		private final NewMallFragment fragment;

		PriceCallback(NewMallFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<StreetPoiPrice> onCreateLoader(int id, Bundle args) {
			return PoiPriceRequest.newLoader(fragment.getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<StreetPoiPrice> loader, StreetPoiPrice prices) {
			// A null result, or a fragment without a view, leaves poiPrices as it was.
			if (prices == null || fragment.getView() == null) {
				return;
			}
			fragment.poiPrices = prices;
			// A NewMallActivity host gets a copy of the same prices.
			if (fragment.getActivity() instanceof NewMallActivity) {
				((NewMallActivity) fragment.getActivity()).setPoiPrice(prices);
			}
			fragment.refreshPriceHints();
			fragment.updateButtonStates();
		}

		@Override
		public void onLoaderReset(Loader<StreetPoiPrice> loader) {
		}
	}
}
