/*
 * Lets the user pick a point on a map near their own position and hands it back to the calling
 * screen. On start the camera centres on the "location" extra or the device's position, a
 * reverse-geocode request fills the address label, and a 500 m circle is drawn around the device.
 * Each finished camera move stores the new centre and posts a 300 ms debounced message to
 * AddressHandler, which calls reverseGeocode. The replies reach addressRequestHandler and then
 * showAddress. Commit returns the label, coordinates and zoom with RESULT_POI_SELECTED only within
 * 500 m; back returns RESULT_BACK.
 */
package com.sankuai.meituan.pai.findstore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.GetaddressbylnglatBin;
import com.sankuai.meituan.pai.apimodel.GetlnglatbygeoinfoBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.GetAddressByLngLatRes;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SelectPoiActivity extends BaseActivity implements
		MTMap.OnCameraChangeListener, MTMap.OnMapClickListener,
		MTMap.OnMapLoadedListener {

	/**
	 * 取消操作时的返回码
	 */
	public static final int RESULT_BACK = 0x8D;

	/**
	 * 选定位置后的返回码
	 */
	public static final int RESULT_POI_SELECTED = 0x8E;

	public static final int SEARCH_DELAY_MS = 4000;

	/**
	 * What code for the debounced reverse-geocode message; any pending copy is removed before each
	 * post, so only the newest camera position gets looked up.
	 */
	public static final int MSG_LOOKUP_ADDRESS = 11;

	/**
	 * Sent once by the timer, five seconds after setup, to hideTipHandler.
	 */
	private static final int MSG_HIDE_TIP = 1011;

	private Integer cachedCityId;
	public MapView mapView;
	private View tipView;
	private TextView addressText;
	private View commitButton;
	/**
	 * Point that commit returns: seeded from the extra or the device fix, replaced by each
	 * finished camera move, and reused to restore the camera when a move reports no position.
	 */
	private LatLng selectedLatLng;
	/**
	 * Stays 1 until onCreate reads the stored city; only searchAddress sends it.
	 */
	private int cityId = 1;
	private AddressHandler addressHandler;

	/**
	 * Device fix read once when the activity object is built; the circle centre and every distance
	 * check use this snapshot.
	 */
	private Location currentLocation = RealTimeLocation.getInstance(this)
			.getLocation();

	private Timer timer;
	/**
	 * Last non-empty address shown; searchAddress skips a request for this same text.
	 */
	public volatile String currentAddress = "";

	/**
	 * Binds views, configures the map and seeds the first selection; it looks up views, so it must
	 * run after setContentView.
	 */
	private void initMapAndViews(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map_view);
		RelativeLayout back_rt = (RelativeLayout) findViewById(R.id.back_rt);
		addressText = (TextView) findViewById(R.id.tv_find_shop_poi_name);
		commitButton = findViewById(R.id.task_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast truncates to whole metres, so 500.9 m becomes 500 and still passes;
				// selectedLatLng must already be set.
				int distance = (int) distanceToCurrent(
						selectedLatLng.latitude, selectedLatLng.longitude);
				if (distance > 500) {
					Toast.makeText(SelectPoiActivity.this, "太远了，请标注您周边的位置", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent();
					// This is the label text, so after a lookup it carries the 的附近 suffix added by
					// showAddress.
					intent.putExtra("addressSubmit", addressText.getText().toString());
					intent.putExtra("lat",selectedLatLng.latitude);
					intent.putExtra("lon",selectedLatLng.longitude);
					intent.putExtra("zoom",mapView.getMap().getZoomLevel());
					setResult(RESULT_POI_SELECTED, intent);
					finish();
				}
			}
		});
		// Map failures are caught as Error, not Exception; the user sees a toast and the setup
		// below still runs.
		try {
			mapView.onCreate(savedInstanceState);
			mapView.getMap().setMyLocationEnabled(false);
			mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
			mapView.getMap().getUiSettings().setZoomPosition(2);
			mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
			mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
			mapView.getMap().getUiSettings().setScaleControlsEnabled(false);
			mapView.getMap().getUiSettings().setLogoPosition(1);

			mapView.getMap().setOnCameraChangeListener((MTMap.OnCameraChangeListener) SelectPoiActivity.this);
			mapView.getMap().setOnMapLoadedListener((MTMap.OnMapLoadedListener) SelectPoiActivity.this);
			mapView.getMap().setOnMapClickListener((MTMap.OnMapClickListener) SelectPoiActivity.this);

			//默认加载用户所在地经纬度
			LatLng latLng = getIntent().getParcelableExtra("location");
			if (latLng == null) {
				Location location = RealTimeLocation.getInstance(this)
						.getLocation();
				latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
			}

			selectedLatLng = latLng;

			//绘制地图
			mapView.getMap().moveCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							.setTarget(latLng).setZoom(15.0F).build()));

			// The address for the start point arrives later in addressRequestHandler.
			reverseGeocode(latLng);
		} catch (Error e) {
			Toast toast = Toast.makeText(this, "抱歉，暂不支持地图", Toast.LENGTH_SHORT);
			toast.show();
		}

		back_rt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tipView = findViewById(R.id.i_find_shop_poi_tip);
		// The timer task runs off the main thread, so it only posts a message and hideTipHandler
		// changes the view.
		timer = new Timer();
		// 5秒后隐藏标注提示
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				hideTipHandler.sendEmptyMessage(MSG_HIDE_TIP);
			}
		}, 5000);

		// 绘制半径500米的圆形
		LatLng cir_center = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		// Same 500 m radius as the limit checked on commit and after drags.
		double radius = 500;
		mapView.getMap().addCircle(
				new CircleOptions()
						.setCenter(cir_center)
						.setRadius(radius)
						.setFillColor(0x2129A0E6));

	}

	/**
	 * 显示得到的地址信息
	 *
	 * @param address 地址
	 */
	private void showAddress(String address) {
		// Null or empty replies are ignored, keeping the previous label and currentAddress.
		if (!TextUtils.isEmpty(address)) {
			Log.e("text", "text =" + address);
			currentAddress = address;
			addressText.setText(address + "的附近");
		}

	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * These callbacks do nothing, so taps and moves still in progress leave the selection alone;
	 * only onCameraChangeFinish updates it.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}


	@Override
	public void onMapClick(LatLng latLng) {

	}

	/**
	 * Forward-geocodes typed text within cityId; the reply goes to the same addressRequestHandler,
	 * which reads only its code and address.
	 */
	public void searchAddress(String text) {
		if (!TextUtils.isEmpty(currentAddress) && text.equals(currentAddress)) {
			return;
		}
		GetlnglatbygeoinfoBin bin = new GetlnglatbygeoinfoBin();
		bin.address = text;
		bin.addresssource = 1;
		bin.dpcityid = cityId;

		MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(),
				addressRequestHandler);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// A null position restores the camera to the last selection and looks that point up again.
		if (cameraPosition == null) {
			Toast.makeText(this, "拖动定位失败 恢复为上次结果",  Toast.LENGTH_SHORT).show();
			// 如果拖动定位失败 恢复为上次结果
			mapView.getMap().moveCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							.setTarget(selectedLatLng).setZoom(15.0F).build()));
			reverseGeocode(selectedLatLng);
		} else {
			// 如果用户手动移动了图标
			int distance = (int) distanceToCurrent(cameraPosition.target.latitude,
					cameraPosition.target.longitude);
			// A far point only warns; it is still stored below, and only the commit button refuses
			// it.
			if (distance > 500) {
				Toast.makeText(this, "太远了，请标注您周边的位置",Toast.LENGTH_SHORT).show();
			}
			// 通过反向地址库获取反向地址
			selectedLatLng = new LatLng(cameraPosition.target.latitude,
					cameraPosition.target.longitude);
			Message msg = Message.obtain();
			msg.what = MSG_LOOKUP_ADDRESS;
			msg.obj = selectedLatLng;
			// Dropping the pending lookup first debounces moves: three drags ending within 300 ms
			// of each other yield one request, for the final point.
			addressHandler.removeMessages(MSG_LOOKUP_ADDRESS);
			addressHandler.sendMessageDelayed(msg, 300);
		}
	}

	/** Metres from the device's place to the point. */
	private float distanceToCurrent(double latitude, double longitude) {
		return MapUtils.calculateDistance(new LatLng(latitude, longitude),
				new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
	}

	/**
	 * 通过反向地址库获取反向地址
	 */
	public void reverseGeocode(LatLng latLng) {
		// The current label text is sent along as the address field.
		String source = addressText.getText().toString();
		GetaddressbylnglatBin bin = new GetaddressbylnglatBin();
		// Coordinates go as integer microdegrees, with fractions dropped toward zero: latitude
		// 31.5 becomes 31500000.
		bin.lat = new Double(latLng.latitude * 1000000).longValue();
		bin.lng = new Double(latLng.longitude * 1000000).longValue();
		bin.address = source;
		bin.addresssource = 0;

		MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(),
				addressRequestHandler);
	}

	@Override
	public void onBackPressed() {
		// Set before finishing so the caller can tell a cancel from a pick.
		setResult(RESULT_BACK);
		super.onBackPressed();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_shop_poi);
		// addressHandler and cityId are assigned only after this call, and onCameraChangeFinish
		// needs addressHandler to exist.
		initMapAndViews(savedInstanceState);

		addressHandler = new AddressHandler(this);
		cityId = SharedPreferencesUtils.getCity(this);
	}

	@Override
	public void onDestroy() {
		// Stops the timer and clears queued hide messages so nothing touches the tip view after
		// destroy.
		timer.cancel();
		hideTipHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// Map teardown errors are swallowed, matching the Error guard used at setup.
		try {
			mapView.onDestroy();
		} catch (Error e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view needs each lifecycle call forwarded from the activity.
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		new Thread(new Runnable() {
			@Override
			public void run() {

			}
		}).run();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
		// The listener removes itself on its first call and returns true, so the first frame draws
		// normally.
		mapView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						mapView.post(new Runnable() {

							@Override
							public void run() {
							}

						});

						mapView.getViewTreeObserver().removeOnPreDrawListener(
								this);

						return true;
					}
				});
	}


	/**
	 * Created during construction on the main thread, so messages run there; hides the tip only if
	 * it is still visible.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hideTipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_HIDE_TIP:
				if (tipView.getVisibility() == View.VISIBLE) {
					tipView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 延迟请求反向地址的Handler
	 */
	public static class AddressHandler extends Handler {

		/**
		 * Weak link so a queued lookup does not keep a finished activity alive; the message is
		 * dropped once the activity is gone.
		 */
		private WeakReference<SelectPoiActivity> activityRef;

		public AddressHandler(SelectPoiActivity activity) {
			super();
			activityRef = new WeakReference<SelectPoiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_LOOKUP_ADDRESS:
				LatLng latLng = (LatLng) msg.obj;
				SelectPoiActivity selectPoiActivity = activityRef.get();
				if (selectPoiActivity != null && latLng != null) {
					selectPoiActivity.reverseGeocode(latLng);
				}
				break;

			}
		}
	}

	/**
	 * 得到当前位置信息的地址库接口数据解析
	 */
	private ModelRequestHandler<GetAddressByLngLatRes> addressRequestHandler = new ModelRequestHandler<GetAddressByLngLatRes>() {
		// Serves replies from both reverseGeocode and searchAddress; failures are ignored and the
		// label stays as it was.
		public void onRequestFinish(MApiRequest request, GetAddressByLngLatRes result) {
			handleAddressResult(request, result);
		};

		@Override
		public void onRequestFailed(MApiRequest request, SimpleMsg result) {
		}

		/**
		 * 得到当前位置信息的地址库接口数据解析
		 */
		public void handleAddressResult(MApiRequest request,
				GetAddressByLngLatRes resultModel) {
			// A null result or a nonzero code leaves the label unchanged.
			if (resultModel == null)
				return;
			if (resultModel.code == 0) {
				showAddress(resultModel.address);
			}
		}
	};
}
