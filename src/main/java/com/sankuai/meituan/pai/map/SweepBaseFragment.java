/*
 * Draws street-collection tasks on a map and lets the user pick, book, cancel, photograph and
 * navigate to them. updateStreetList either diffs the new task list against the old one or clears
 * and redraws everything. Route tasks become polylines with price title markers and point tasks
 * become price markers. selectStreetMap then recolours routes, swaps title markers, draws
 * direction arrows and binds the info card, whose buttons send booking requests, open the camera
 * or guide, or add a navigation child fragment. Orientation sensor events rotate the location
 * marker through the shared bearing field. MapHandler delays camera moves and task reloads so
 * bursts of calls collapse into one.
 */
package com.sankuai.meituan.pai.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingtaskBin;
import com.sankuai.meituan.pai.apimodel.CancelbookingBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.CommonPopupWindow;
import com.sankuai.meituan.pai.camera.CameraNewActivity;
import com.sankuai.meituan.pai.guide.NoviceGuideActivity;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.BookingRes;
import com.sankuai.meituan.pai.model.CancelBookingRes;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.RoadDirection;
import com.sankuai.meituan.pai.model.StreetMap;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.MapUtil;
import com.sankuai.meituan.pai.util.PoiTimerUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses must set mapView, container and popupWindow before drawing, showing the card or
 * navigating, because these fields are dereferenced without null checks.
 */
public class SweepBaseFragment extends BaseFragment implements SensorEventListener {
    public static final float searchRadius = 500f;
    public static final float scaleFactor = 0.5f;
    public static final float defaultZoom = 15f;
    private static final int defaultValue = 0;

    /**
     * Markers for type 1 (point) tasks; each marker carries its StreetMap as its object, which
     * removeStreetMaps casts back to match by taskId.
     */
    public List<Marker> pointMarkers;
    /**
     * Route overlays of type 0 tasks keyed by taskId, filled by drawRoutePolyline and read by
     * selectStreetMap for recolouring and by removeStreetMaps for removal.
     */
    public HashMap<Integer, MyPolyline> routePolylines;
    /**
     * Filled only by addPolyline; none of the clearing methods read or empty it.
     */
    public HashMap<Integer, com.sankuai.meituan.mapsdk.maps.model.Polyline> polylineById;
    /**
     * Price labels for routes, one per drawn route plus the selected-style label; selectStreetMap
     * and removeStreetMaps cast each marker's object to StreetMap, so every entry needs one
     * attached.
     */
    public List<Marker> titleMarkers;
    /**
     * Direction arrows of the currently selected route; updateArrowsForZoom thins their visibility
     * by zoom level.
     */
    public List<Marker> arrowMarkers;
    /**
     * The list last passed to updateStreetList, held by reference; applyBookingResult and
     * resetBooking search it by taskId.
     */
    public ArrayList<StreetMap> streetList;
    /**
     * These card views stay null until the first showCard inflates the card, so
     * applyBookingResult, resetBooking and the timer callbacks need the card to have been shown
     * once.
     */
    public TextView poiNameTv;
    public TextView poiMoneyTv;
    public TextView poiDistanceTv;
    public TextView unitPriceTv;
    public TextView timeTv;
    public TextView giveUpTv;
    public TextView startPicTv;
    public TextView daohangTv;
    public TextView startGetTv;
    /**
     * Inflated once and reused; removeCard only detaches it, so later showCard calls rebind the
     * same views.
     */
    public RelativeLayout cardView;
    public Button leftButton;
    public Button rightButton;
    public Button middleButton;
    public Button extraButton;
    /**
     * Written by moveToCurrentLocation, animateToCurrentLocation and scheduleMapUpdate.
     */
    public LatLng currentLatLng;
    /**
     * Replaced on every fix by showLocationMarker and rotated whenever a new bearing is accepted.
     */
    public Marker locationMarker;
    /**
     * Not created in this class; moveCameraDelayed skips when it is null, but scheduleMapUpdate
     * uses it directly.
     */
    public MapHandler mapHandler;
    public Circle accuracyCircle;
    public RelativeLayout container;
    public MapView mapView;
    /**
     * Every navigate method dismisses it at the end, so it must be non-null before any of them
     * runs.
     */
    public CommonPopupWindow popupWindow;
    public float currentAccuracy;
    public int sweepState;
    public int sweepIndex;
    /**
     * Pixel offset whose length getSearchRadius converts into metres.
     */
    public int offsetX;
    public int offsetY;
    /**
     * When true, the next updateStreetList takes the full clear-and-redraw path and resets it to
     * false.
     */
    public boolean skipRedraw;
    public DaohangFragment daohangFragment;
    /**
     * At most one live timer: every path that starts or ends a booking cancels the old one first.
     */
    private CountDownTimer countDownTimer;
    private SensorManager sensorManager;
    private Sensor compassSensor;
    /**
     * Last accepted heading in degrees, kept in the range -180 to 180 by onSensorChanged.
     */
    private float bearing;
    /**
     * Time of the last accepted sensor update; with interval (100 ms) it throttles bearing
     * changes.
     */
    private long lastSensorTime = 0;
    private final int interval = 100;
    /**
     * The selected task; selecting the same taskId again only refreshes the card.
     */
    private StreetMap currentMap;
    /**
     * Created on the thread that constructs the fragment, so locationRunnable runs on that
     * thread's Looper.
     */
    Handler handler2;
    Runnable locationRunnable;

    /**
     * Only empty collections and the location polling task are built here; map and view objects
     * are attached later by the subclass.
     */
    public SweepBaseFragment() {
        sweepState = 0;
        sweepIndex = 0;
        offsetX = 0;
        offsetY = 0;
        skipRedraw = false;
        pointMarkers = new LinkedList();
        routePolylines = new HashMap();
        polylineById = new HashMap();
        titleMarkers = new ArrayList();
        arrowMarkers = new ArrayList();
        streetList = new ArrayList();
        handler2 = new Handler();
        locationRunnable = new Runnable() {
            public void run() {
                // Once posted, the runnable re-posts itself every 1000 ms and feeds each fix into
                // onLocationUpdated, so it keeps running until removed from handler2.
                Location location = RealTimeLocation.getInstance(SweepBaseFragment.this.getContext()).getLocation();
                SweepBaseFragment.this.onLocationUpdated(location);
                SweepBaseFragment.this.handler2.postDelayed(this, 1000L);
            }
        };
    }

    /**
     * Cancels a booking by its bookingId with caching disabled. Code 0 resets the booking, flips
     * the card back to its unbooked buttons and asks the host activity, which must be a
     * SweepStreetActivity, to refresh its counts. Any other code shows the server message, and a
     * null response or transport failure shows a fixed failure toast.
     */
    private void cancelBooking(final StreetMap map) {
        CancelbookingBin bin = new CancelbookingBin();
        bin.bookingid = map.bookingId;
        bin.cacheType = CacheType.DISABLED;
        this.sendRequest(bin.getRequest(), new ModelRequestHandler<CancelBookingRes>() {
            @Override
            public void onRequestFinish(MApiRequest<CancelBookingRes> mApiRequest, CancelBookingRes bookingRes) {
                if (bookingRes != null && bookingRes.code == 0) {
                    Toast.makeText(SweepBaseFragment.this.getActivity(), bookingRes.msg, Toast.LENGTH_SHORT).show();
                    // resetBooking runs first so the timer is cancelled and timeTv cleared before
                    // the buttons change.
                    SweepBaseFragment.this.resetBooking(map);
                    SweepBaseFragment.this.startGetTv.setVisibility(View.VISIBLE);
                    SweepBaseFragment.this.giveUpTv.setVisibility(View.GONE);
                    SweepBaseFragment.this.startPicTv.setVisibility(View.GONE);
                    ((SweepStreetActivity) SweepBaseFragment.this.getActivity()).requestFrontCount();
                } else {
                    if (bookingRes != null) {
                        Toast.makeText(SweepBaseFragment.this.getActivity(), bookingRes.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SweepBaseFragment.this.getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                Toast.makeText(SweepBaseFragment.this.getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each call creates a new navigation fragment holding the task as a Parcelable under TAG_DATA,
     * adds it to the sweep_street_rl container in the child fragment manager, and overwrites
     * daohangFragment.
     */
    private void showDaohangFragment(final StreetMap map) {
        this.daohangFragment = new DaohangFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DaohangFragment.TAG_DATA, map);
        this.daohangFragment.setArguments(bundle);
        FragmentUtils.addFragment(this.getChildFragmentManager(), this.daohangFragment, R.id.sweep_street_rl, false, true);
    }

    /**
     * Books a task by taskId. On code 0, applyBookingResult stores the new expiry before showCard
     * rebinds the card, so the card sees bookingTimeRemain above zero and starts the countdown
     * from the fresh expiredTime.
     */
    private void bookTask(final StreetMap map) {
        BookingtaskBin bin = new BookingtaskBin();
        bin.taskId = map.taskId;
        this.sendRequest(bin.getRequest(), new ModelRequestHandler<BookingRes>() {
            @Override
            public void onRequestFinish(MApiRequest<BookingRes> mApiRequest, BookingRes bookingRes) {
                if (bookingRes != null && bookingRes.code == 0) {
                    Toast.makeText(SweepBaseFragment.this.getActivity(), bookingRes.msg, Toast.LENGTH_SHORT).show();
                    SweepBaseFragment.this.applyBookingResult(map, bookingRes);
                    SweepBaseFragment.this.showCard(map);
                    ((SweepStreetActivity) SweepBaseFragment.this.getActivity()).requestFrontCount();
                } else if (bookingRes != null) {
                    Toast.makeText(SweepBaseFragment.this.getActivity(), bookingRes.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SweepBaseFragment.this.getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                Toast.makeText(SweepBaseFragment.this.getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Either route hands on the same two values, taskId and taskName, under the extra keys task_id
     * and street_name or as the start arguments.
     */
    private void openCameraOrGuide(StreetMap map) {
        // Check if novice guide should be shown
        if (SharedPreferencesUtils.shouldNoviceGuide(getContext())) {
            // Show novice guide instead of the camera
            Intent intent = new Intent(getActivity(), NoviceGuideActivity.class);
            intent.putExtra("task_id", map.taskId);
            intent.putExtra("street_name", map.taskName);
            getActivity().startActivity(intent);
        } else {
            CameraNewActivity.start(getContext(), map.taskId, map.taskName);
        }
    }

    /**
     * Maps the display rotation to a degree offset added to the compass heading. ROTATION_270
     * gives -90, which is the same angle as 270 but keeps sums smaller; unknown values give 0.
     */
    public static int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = -90;
                break;
            default:
                break;
        }
        return degrees;
    }

    /**
     * If the external map app with the given package is installed, launches its navigation URI
     * with the destination coordinates. Otherwise it shows a toast and opens the store listing for
     * that package if any app can handle the market URI. The popup is dismissed on both paths.
     */
    public void navigateAmap(double sourceLat, double sourceLon) {
        if (MapUtil.isAvilible(this.getActivity(), "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // The doubles are appended with Java's default formatting, so the URI carries the full
            // decimal value of each coordinate.
            Uri uri = Uri.parse("androidamap://navi?sourceApplication=appname" + "&poiname=" + "fangheng" + "&lat=" + sourceLat + "&lon=" + sourceLon + "&dev=" + 1 + "&style=" + 2);
            intent.setData(uri);
            this.startActivity(intent);
        } else {
            Toast.makeText(this.getActivity(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when nothing can handle the intent, so startActivity is
            // not called and cannot throw ActivityNotFoundException.
            if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                this.startActivity(intent);
            }
        }

        this.popupWindow.getPopupWindow().dismiss();
    }

    /**
     * Builds the launch intent from a full intent URI string naming the target package; a
     * URISyntaxException is logged and nothing is launched. Without the package installed, a toast
     * is shown and the store listing is offered as in navigateAmap.
     */
    public void navigateBaidu(double lat, double lng) {
        if (MapUtil.isAvilible(this.getActivity(), "com.baidu.BaiduMap")) {
            try {
                Intent intent = Intent.getIntent("intent://map/direction?" + "destination=latlng:" + lat + "," + lng + "|name:" + "我的目的地" + "&mode=driving&" + "&src=appname" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                this.startActivity(intent);
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }
        } else {
            Toast.makeText(this.getActivity(), "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
            if(marketIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                this.startActivity(marketIntent);
            }
        }

        this.popupWindow.getPopupWindow().dismiss();
    }

    /**
     * There is no package check here; the resolveActivity test alone decides between launching and
     * showing the not-installed toast.
     */
    public void navigateQQ(double lat, double lng) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&" + "to=" + "我的目的地" + "&tocoord=" + lat + "," + lng);
        intent.setData(uri);
        if(intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
            this.startActivity(intent);
        } else {
            Toast.makeText(this.getActivity(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
        }

        this.popupWindow.getPopupWindow().dismiss();
    }

    /**
     * A value of nth at or below zero leaves visibility unchanged. Example: 8 arrows with nth 3
     * show indices 0, 3 and 6 by the modulo and 7 as the last one.
     */
    private void showArrowsEvery(int nth) {
        if (nth > 0) {
            int size = arrowMarkers.size();
            for (int i = 0; i < size; i++) {
                // Always show the first and last arrows, plus every nth arrow in between
                if (i == 0 || i == size - 1 || i % nth == 0) {
                    arrowMarkers.get(i).setVisible(true);
                } else {
                    arrowMarkers.get(i).setVisible(false);
                }
            }
        }
    }

    /**
     * The zoom is floored to an integer level that picks the spacing: 17 shows every 2nd arrow, 16
     * every 3rd, 15 every 6th, 14 every 12th, and 12 or 13 every 24th. Every other level,
     * including 18 and above or below 12, shows all arrows. Example: zoom 15.7 floors to 15 and
     * calls showArrowsEvery(6).
     */
    protected void updateArrowsForZoom(float zoom) {
        int zoomLevel = (int) Math.floor(zoom);
        if (arrowMarkers.size() > 0) {
            switch (zoomLevel) {
                case 17:
                    showArrowsEvery(2);
                    break;
                case 16:
                    showArrowsEvery(3);
                    break;
                case 15:
                    showArrowsEvery(6);
                    break;
                case 14:
                    showArrowsEvery(12);
                    break;
                case 12:
                case 13:
                    showArrowsEvery(24);
                    break;
                default:
                    for (int i = 0; i < this.arrowMarkers.size(); ++i) {
                        this.arrowMarkers.get(i).setVisible(true);
                    }
            }
        }

    }

    /**
     * Adds a hidden arrow rotated by the direction's angle. Unlike addDirectionArrowForMap, it
     * attaches no StreetMap to the marker.
     */
    private void addDirectionArrow(RoadDirection direction) {
        LatLng latLng = new LatLng(StringUtils.getLitude(direction.lat), StringUtils.getLitude(direction.lng));
        ImageView iv = (ImageView) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_arrow, null);
        iv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.mipmap.combined_arrow_shape)).getBitmap());
        MarkerOptions markerOptions = new MarkerOptions().setPosition(latLng).setIcon(BitmapDescriptorFactory.fromView(iv));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setVisible(false);
        marker.setRotation((float) direction.angle);
        arrowMarkers.add(marker);
    }

    /**
     * Same arrow as addDirectionArrow, but the StreetMap is attached so removeStreetMaps can tell
     * which task owns the arrows.
     */
    private void addDirectionArrowForMap(StreetMap streetMap, RoadDirection direction) {
        LatLng latLng = new LatLng(StringUtils.getLitude(direction.lat), StringUtils.getLitude(direction.lng));
        ImageView iv = (ImageView) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_arrow, null);
        iv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.mipmap.combined_arrow_shape)).getBitmap());
        MarkerOptions markerOptions = new MarkerOptions().setPosition(latLng).setIcon(BitmapDescriptorFactory.fromView(iv));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setVisible(false);
        marker.setRotation((float) direction.angle);
        marker.setObject(streetMap);
        arrowMarkers.add(marker);
    }

    /**
     * Swaps the tapped title marker for one built from the view_title_selected layout, keeping
     * titleMarkers in step with the map.
     */
    private void removeTitleMarker(final StreetMap streetMap, final Marker marker) {
        marker.remove();
        titleMarkers.remove(marker);
        addTitleMarker(streetMap);
    }

    /**
     * Both paths catch only Error, not Exception. When an Error is caught and the fragment is
     * still attached, a toast is shown instead of crashing; exceptions propagate to the caller.
     */
    public void moveCamera(CameraUpdate cameraUpdate, boolean animated) {
        if (cameraUpdate != null) {
            try {
                if (animated) {
                    mapView.getMap().animateCamera(cameraUpdate);
                } else {
                    mapView.getMap().moveCamera(cameraUpdate);
                }
            } catch (Error e) {
                if (this.getActivity() != null) {
                    Toast.makeText(this.getActivity(), "抱歉，暂不支持地图", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The move goes through MapHandler, which waits 200 ms and drops any move still pending, so
     * only the last of several quick calls reaches moveCamera.
     */
    public void moveCameraDelayed(final CameraUpdate update, final boolean animate) {
        if (update != null && this.mapHandler != null) {
            this.mapHandler.sendMoveCamera(update, animate);
        }
    }

    /**
     * Type 1 tasks become point markers and type 0 tasks become a route polyline with a price
     * title; null entries and other types are skipped.
     */
    private void drawStreetMaps(ArrayList<StreetMap> streetMaps) {
        if (streetMaps != null && streetMaps.size() != 0) {
            for (int i = 0; i < streetMaps.size(); i++) {
                StreetMap streetMap = streetMaps.get(i);
                if (streetMap != null) {
                    if (streetMap.type == 1) {
                        this.addPointMarker(streetMap);
                    } else if (streetMap.type == 0) {
                        this.drawRoute(streetMap);
                        this.addPriceLineTitle(streetMap);
                    }
                }
            }

        }
    }

    /**
     * A null fix is ignored, so the marker and circle keep their last position.
     */
    protected void onLocationUpdated(Location location) {
        if (location != null) {
            this.updateLocation(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
        }
    }

    /**
     * Nothing is drawn once the fragment is detached from its activity.
     */
    protected void updateLocation(LatLng pos, float accuracy) {
        if (pos != null && this.getActivity() != null) {
            this.showLocationMarker(pos);
            this.showAccuracy(pos, accuracy);
        }
    }

    /**
     * Only empties the lists. Nothing is called on the markers or polylines, and polylineById is
     * untouched. updateStreetList clears the map before this.
     */
    public void clearAll() {
        this.streetList.clear();
        this.pointMarkers.clear();
        this.titleMarkers.clear();
        this.arrowMarkers.clear();
        this.routePolylines.clear();
    }

    /**
     * Route polylines, the location marker and the accuracy circle are left on the map; only the
     * three marker lists and the card go.
     */
    public void clearMarkersAndCard() {
        this.clearMarkers(this.pointMarkers);
        this.clearMarkers(this.titleMarkers);
        this.clearMarkers(this.arrowMarkers);
        this.removeCard();
    }

    /**
     * Null entries are skipped; each marker is removed from the map and destroyed before the list
     * is emptied in one step, which avoids modifying the list while iterating.
     */
    public void clearMarkers(List<Marker> markers) {
        if (markers != null && markers.size() != 0) {
            Iterator<Marker> iterator = markers.iterator();

            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                if (marker != null) {
                    marker.remove();
                    marker.destroy();
                }
            }

            markers.clear();
        }
    }

    /**
     * The card is only detached when it is shown and has a parent; the view itself is kept in
     * cardView for the next showCard.
     */
    public void removeCard() {
        if (this.cardView != null && this.cardView.isShown() && this.cardView.getParent() != null) {
            ((RelativeLayout) this.cardView.getParent()).removeView(this.cardView);
        }
    }

    /**
     * The list entry and the map object are handled separately, so a marker missing from the list
     * is still removed from the map.
     */
    public void removeMarker(Marker marker, List<Marker> markers) {
        if (markers.contains(marker)) {
            markers.remove(marker);
        }
        if (marker != null) {
            marker.remove();
            marker.destroy();
        }
    }

    /**
     * Handles a tap on a task. The old selection loses its highlight and selected title, the new
     * route gets the highlight colour and its direction arrows, and the card is shown.
     * Re-selecting the current task only refreshes the card.
     */
    public void selectStreetMap(StreetMap streetMap, Marker marker) {
        if (streetMap != null && this.currentMap != null && streetMap.taskId == this.currentMap.taskId) {
            this.showCard(streetMap);
        } else {
            // Arrows exist for one selected route at a time, so the previous route's arrows are
            // all cleared.
            this.clearMarkers(this.arrowMarkers);
            // Restore the default color of the previously selected route
            if (this.currentMap != null && this.routePolylines != null && this.routePolylines.size() > 0 && this.routePolylines.containsKey(this.currentMap.taskId)) {
                Polyline polyline = this.routePolylines.get(this.currentMap.taskId).polyline;
                if (polyline != null) {
                    polyline.setColor(Color.argb(255, 41, 160, 230));
                }
            }
            // Only the first title marker matching the old task is replaced, and the loop breaks
            // right after the removal, so the list is not iterated past a change.
            if (this.currentMap != null) {
                for (int i = 0; i < this.titleMarkers.size(); i++) {
                    Marker titleMarker = this.titleMarkers.get(i);
                    if (((StreetMap) titleMarker.getObject()).taskId == this.currentMap.taskId) {
                        titleMarker.remove();
                        titleMarker.destroy();
                        this.titleMarkers.remove(titleMarker);
                        break;
                    }
                }
                this.addPriceLineTitle(this.currentMap);
            }
            // Highlight the newly selected route
            if (this.routePolylines != null && this.routePolylines.size() > 0 && this.routePolylines.containsKey(streetMap.taskId)) {
                Polyline polyline = this.routePolylines.get(streetMap.taskId).polyline;
                if (polyline != null) {
                    polyline.setColor(Color.parseColor("#FF7729"));
                }
            }
            // Arrows are added hidden and then shown by the current zoom pattern inside
            // drawDirections.
            this.drawDirections(streetMap, streetMap.directions);
            if (marker != null) {
                // The tapped marker is the plain price title, which removeTitleMarker replaces
                // with the selected-style label.
                this.removeTitleMarker(streetMap, marker);
            }
            this.showCard(streetMap);
            // currentMap changes last, because every step above reads it as the previous
            // selection.
            this.currentMap = streetMap;
        }
    }

    /**
     * For point tasks, matching markers are removed. For route tasks, the arrows, the route
     * polyline and the matching title markers are removed.
     */
    private void removeStreetMaps(ArrayList<StreetMap> streetMaps) {
        if (streetMaps != null && streetMaps.size() != 0) {
            for (int i = 0; i < streetMaps.size(); i++) {
                StreetMap streetMap = streetMaps.get(i);
                if (streetMap != null) {
                    int j;
                    if (streetMap.type == 1) {
                        for (j = 0; j < this.pointMarkers.size(); ++j) {
                            Marker marker = pointMarkers.get(j);
                            StreetMap sm = (StreetMap) marker.getObject();
                            if (streetMap.taskId == sm.taskId) {
                                this.removeMarker(marker, this.pointMarkers);
                            }
                        }
                    } else if (streetMap.type == 0) {
                        for (j = 0; j < this.arrowMarkers.size(); ++j) {
                            if (((StreetMap) this.arrowMarkers.get(j).getObject()).taskId == streetMap.taskId) {
                                // Arrows only ever belong to the selected route, so one arrow
                                // owned by this task means the whole arrow list can go.
                                this.clearMarkers(this.arrowMarkers);
                            }
                        }

                        // taskId is boxed to match the Integer keys of routePolylines.
                        if (this.routePolylines.containsKey(Integer.valueOf(streetMap.taskId))) {
                            this.routePolylines.get(Integer.valueOf(streetMap.taskId)).polyline.remove();
                            this.routePolylines.remove(Integer.valueOf(streetMap.taskId));
                        }

                        for (j = 0; j < this.titleMarkers.size(); ++j) {
                            Marker marker = titleMarkers.get(j);
                            StreetMap sm = (StreetMap) marker.getObject();
                            if (sm.taskId == streetMap.taskId) {
                                this.removeMarker(marker, this.titleMarkers);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Decides between an incremental diff and a full redraw. The diff runs only when the old list
     * is non-empty, no new task is a point task (type 1) and skipRedraw is false; otherwise the
     * map is cleared and every new task is drawn.
     */
    public void updateStreetList(ArrayList<StreetMap> mOldMapList, ArrayList<StreetMap> mNewMapList) {
        Log.e("drawData", "mOldMapList = " + mOldMapList.size());
        Log.e("drawData", "mNewMapList = " + mNewMapList.size());
        byte type = 0;
        if (mNewMapList != null && mNewMapList.size() > 0) {
            for (int i = 0; i < mNewMapList.size(); ++i) {
                if (mNewMapList.get(i).type == 1) {
                    type = 1;
                    break;
                }
            }
        }

        Log.e("drawData", "type = " + type);
        int i;
        // Point tasks always force the full redraw path, so incremental updates apply to
        // route-only lists.
        if (mOldMapList != null && mOldMapList.size() != 0 && type != 1 && !this.skipRedraw) {
            // A clone is taken so matching can shrink a separate list while mNewMapList stays
            // intact for streetList.
            ArrayList<StreetMap> unmatchedNewMaps = (ArrayList) mNewMapList.clone();
            ArrayList<StreetMap> keptNewMaps = new ArrayList();
            ArrayList<StreetMap> removeMaps = new ArrayList();
            ArrayList<StreetMap> addMaps = new ArrayList();

            int j;
            StreetMap streetMap;
            // Each new task removes the first old entry with the same taskId from mOldMapList,
            // changing the caller's list. Example: old {1,2,3} and new {2,3,4} leave kept {2,3}
            // and old {1}.
            for (i = 0; i < mNewMapList.size(); ++i) {
                streetMap = mNewMapList.get(i);
                for (j = 0; j < mOldMapList.size(); ++j) {
                    if (streetMap.taskId == mOldMapList.get(j).taskId) {
                        keptNewMaps.add(streetMap);
                        mOldMapList.remove(j);
                        break;
                    }
                }
            }

            // Whatever is left in mOldMapList is absent from the new list; in the example, task 1
            // is removed.
            for (i = 0; i < mOldMapList.size(); ++i) {
                removeMaps.add(mOldMapList.get(i));
            }

            // Iterating backwards keeps indices valid while removing. Dropping the kept tasks
            // {2,3} leaves {4}, which becomes addMaps.
            for (i = unmatchedNewMaps.size() - 1; i >= 0; --i) {
                streetMap = unmatchedNewMaps.get(i);

                for (j = 0; j < keptNewMaps.size(); ++j) {
                    if (streetMap.taskId != keptNewMaps.get(j).taskId) {
                        continue;
                    }
                    unmatchedNewMaps.remove(streetMap);
                    break;
                }
            }

            for (i = 0; i < unmatchedNewMaps.size(); ++i) {
                addMaps.add(unmatchedNewMaps.get(i));
            }
            // Removal runs before drawing so overlays of vanished tasks are gone before new ones
            // appear.
            this.removeStreetMaps(removeMaps);
            this.drawStreetMaps(addMaps);
        } else {
            this.mapView.getMap().clear();
            this.clearAll();
            // Resetting here means a forced full redraw applies to one call only.
            this.skipRedraw = false;
            this.drawStreetMaps((ArrayList) mNewMapList.clone());
        }

        // streetList holds the caller's list itself, not a copy, so later changes to that list
        // show up here.
        this.streetList = mNewMapList;
        Log.e("drawData", "mStreetList = " + this.streetList.size());
    }

    /**
     * For each matching entry, the booking fields are written to the passed map object. The expiry
     * is the remaining seconds times 1000 added to the current time: 1800 s remaining gives now
     * plus 1,800,000 ms. The old timer is cancelled and the text cleared; showCard starts the new
     * timer.
     */
    public void applyBookingResult(StreetMap map, BookingRes resMsg) {
        int i;
        StreetMap sm;
        for (i = 0; i < this.streetList.size(); ++i) {
            sm = this.streetList.get(i);
            if (sm != null && map.taskId == sm.taskId) {
                map.bookingTimeRemain = resMsg.bookingTimeRemain;
                map.expiredTime = resMsg.bookingTimeRemain * 1000 + System.currentTimeMillis();
                map.bookingId = resMsg.bookingId;
            }
        }

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.timeTv.setText("");
    }

    /**
     * Setting bookingTimeRemain to 0 makes showCard show the unbooked buttons. An expiredTime of
     * now means startCountdown finds no time left and starts no timer.
     */
    public void resetBooking(StreetMap map) {
        for (int i = 0; i < streetList.size(); i++) {
            StreetMap sm = streetList.get(i);
            if (sm != null && map.taskId == sm.taskId) {
                map.bookingTimeRemain = 0;
                map.expiredTime = System.currentTimeMillis();
            }
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.timeTv.setText("");
    }

    /**
     * Debounces task reloads: each call drops the pending update and schedules a new one 500 ms
     * later, keeping only the newest position and accuracy. Three calls within 500 ms give one
     * reload, 500 ms after the last call.
     */
    public void scheduleMapUpdate(final LatLng latLng, final float accuracy) {
        this.mapHandler.removeMessages(MapHandler.UPDATE_MAP_WHAT);
        this.currentLatLng = latLng;
        this.currentAccuracy = accuracy;
        Message msg = Message.obtain();
        msg.what = MapHandler.UPDATE_MAP_WHAT;
        this.mapHandler.sendMessageDelayed(msg, 500L);
    }

    /**
     * Plain price label at the task's own coordinate; the attached StreetMap lets selection and
     * removal find it by taskId.
     */
    private void addPriceLineTitle(final StreetMap streetMap) {
        LatLng latLng = new LatLng(StringUtils.getLitude(streetMap.lat), StringUtils.getLitude(streetMap.lng));
        TextView priceLineTv = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_line_title, null);
        priceLineTv.setText(streetMap.totalPrice + "");
        MarkerOptions markerOptions = new MarkerOptions().setPosition(latLng).setIcon(BitmapDescriptorFactory.fromView(priceLineTv));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setObject(streetMap);
        titleMarkers.add(marker);
    }

    /**
     * Same position and object as addPriceLineTitle but uses the view_title_selected layout;
     * selectStreetMap uses it for the chosen route.
     */
    public void addTitleMarker(final StreetMap streetMap) {
        LatLng latLng = new LatLng(StringUtils.getLitude(streetMap.lat), StringUtils.getLitude(streetMap.lng));
        LinearLayout ly = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_title_selected, null);
        TextView moneyTv = ly.findViewById(R.id.money_tv);
        moneyTv.setText(streetMap.totalPrice + "");
        MarkerOptions markerOptions = new MarkerOptions().setPosition(latLng).setIcon(BitmapDescriptorFactory.fromView(ly));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setObject(streetMap);
        titleMarkers.add(marker);
    }

    /**
     * The price text is drawn into the icon, so a changed price needs a new marker rather than an
     * update.
     */
    public void addPointMarker(final StreetMap streetMap) {
        LatLng latLng = new LatLng(StringUtils.getLitude(streetMap.lat), StringUtils.getLitude(streetMap.lng));
        TextView pointIv = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_sweet_piont, null);
        pointIv.setText(streetMap.totalPrice + "");
        MarkerOptions markerOptions = new MarkerOptions().setPosition(latLng).setIcon(BitmapDescriptorFactory.fromView(pointIv));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setObject(streetMap);
        pointMarkers.add(marker);
    }

    /**
     * Adds arrows without a task object, then applies the zoom pattern; if reading the zoom
     * throws, the error is printed and the arrows stay hidden.
     */
    public void drawDirectionArrows(RoadDirection[] directions) {
        if (directions != null && directions.length != 0) {
            for (int i = 0; i < directions.length; i++) {
                RoadDirection direction = directions[i];
                this.addDirectionArrow(direction);
            }
            if (mapView != null) {
                try {
                    this.updateArrowsForZoom(mapView.getMapAdapter().getMap().getZoomLevel());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * After the arrows are added, the current zoom reapplies the arrow pattern. If reading the
     * zoom fails, the error is logged and the arrows keep setVisible(false).
     */
    public void drawDirections(final StreetMap streetMap, RoadDirection[] directions) {
        if (directions != null && directions.length != 0) {
            for (int i = 0; i < directions.length; i++) {
                RoadDirection direction = directions[i];
                this.addDirectionArrowForMap(streetMap, direction);
            }
            if (mapView != null) {
                try {
                    this.updateArrowsForZoom(mapView.getMapAdapter().getMap().getZoomLevel());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The marker is kept in no list, so none of the list-based clearing methods remove it.
     */
    public void addPriceMarker(int lat, int lng, String money) {
        LatLng latLng = new LatLng(StringUtils.getLitude(lat), StringUtils.getLitude(lng));
        LinearLayout ly = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_title_selected, null);
        TextView moneyTv = ly.findViewById(R.id.money_tv);
        moneyTv.setText(money + "");
        MarkerOptions markerOptions = new MarkerOptions().setPosition(latLng).setIcon(BitmapDescriptorFactory.fromView(ly));
        mapView.getMap().addMarker(markerOptions);
    }

    /**
     * The polyline is drawn in the highlight colour and stored by taskId; a second call with the
     * same id replaces the map entry.
     */
    public void addPolyline(final int taskId, final List<LatLng> polyline) {
        com.sankuai.meituan.mapsdk.maps.model.Polyline polylineLine = mapView.getMap().addPolyline(new PolylineOptions().addPoints((Iterable<LatLng>) polyline).setWidth(10.0F).setColor(Color.parseColor("#FF7729")));
        this.polylineById.put(taskId, polylineLine);
    }

    /**
     * With at least two route points, the result comes from MapUtil.getNearLatLng given the
     * current fix and the route's first and last points; otherwise the task's own coordinate is
     * returned. The fix is dereferenced directly, so it must be non-null on that branch.
     */
    public LatLng getNearestLatLng(final StreetMap streetMap) {
        LatLng newLatLng;
        if (streetMap.points != null && streetMap.points.length >= 2) {
            Location location = RealTimeLocation.getInstance(getContext()).getLocation();
            newLatLng = MapUtil.getNearLatLng(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(StringUtils.getLitude(streetMap.points[0].lat), StringUtils.getLitude(streetMap.points[0].lng)), new LatLng(StringUtils.getLitude(streetMap.points[streetMap.points.length - 1].lat), StringUtils.getLitude(streetMap.points[streetMap.points.length - 1].lng)));
        } else {
            newLatLng = new LatLng(StringUtils.getLitude(streetMap.lat), StringUtils.getLitude(streetMap.lng));
        }
        return newLatLng;
    }

    /**
     * Routes with no points get no polyline, which also means selectStreetMap finds nothing to
     * recolour for them.
     */
    public void drawRoute(final StreetMap streetMap) {
        if (streetMap.points != null && streetMap.points.length != 0) {
            List<LatLng> latLng = this.getRoutePoints(streetMap);
            this.drawRoutePolyline(streetMap, latLng);
        }
    }

    /**
     * Drawn in the default blue that selectStreetMap restores on deselection, and keyed by taskId
     * so a redraw of the same task replaces its entry.
     */
    public void drawRoutePolyline(StreetMap streetMap, List<LatLng> routePoints) {
        com.sankuai.meituan.mapsdk.maps.model.Polyline polylineLine = mapView.getMap().addPolyline(new PolylineOptions().addPoints((Iterable<LatLng>) routePoints).setWidth(10.0F).setColor(Color.argb(255, 41, 160, 230)));
        MyPolyline myPolyline = new MyPolyline(streetMap, polylineLine);
        this.routePolylines.put(streetMap.taskId, myPolyline);
    }

    /**
     * Null points are skipped and the order of the rest is kept, so the polyline follows the
     * stored sequence.
     */
    private List<LatLng> getRoutePoints(final StreetMap streetMap) {
        List<LatLng> routePoints = new ArrayList();

        for (int i = 0; i < streetMap.points.length; i++) {
            RoadCoordinate point = streetMap.points[i];
            if (point != null) {
                LatLng latLng = new LatLng(StringUtils.getLitude(point.lat), StringUtils.getLitude(point.lng));
                routePoints.add(latLng);
            }
        }

        return routePoints;
    }

    /**
     * Inflates the card on first use, then binds the task's data each call. The click listeners
     * are replaced on every call, so each button always acts on the most recently shown task.
     */
    public void showCard(final StreetMap streetMap) {
        if (this.cardView == null) {
            this.cardView = (RelativeLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.view_sweet_card, null);
            this.poiNameTv = cardView.findViewById(R.id.poi_name_tv);
            this.poiMoneyTv = cardView.findViewById(R.id.poi_money_tv);
            this.poiDistanceTv = cardView.findViewById(R.id.poi_distance_tv);
            this.unitPriceTv = cardView.findViewById(R.id.unit_price_tv);
            this.timeTv = cardView.findViewById(R.id.time_tv);
            this.giveUpTv = cardView.findViewById(R.id.give_up_tv);
            this.startPicTv = cardView.findViewById(R.id.start_pic_tv);
            this.daohangTv = cardView.findViewById(R.id.daohang_tv);
            this.startGetTv = cardView.findViewById(R.id.start_get_tv);
        }

        this.poiNameTv.setText(streetMap.taskName);
        this.poiMoneyTv.setText(streetMap.totalPrice);
        this.poiDistanceTv.setText("距您" + StringUtils.getDis(streetMap.distance));
        this.unitPriceTv.setText("单价：" + streetMap.unitPrice + "/个");
        // A positive remaining time is the booked state: the give-up and take-photo buttons are
        // shown and the book button is hidden.
        if (streetMap.bookingTimeRemain > 0) {
            this.timeTv.setText("剩余" + PoiTimerUtils.getLeftTimeStr(streetMap.expiredTime));
            this.startGetTv.setVisibility(View.GONE);
            this.giveUpTv.setVisibility(View.VISIBLE);
            this.startPicTv.setVisibility(View.VISIBLE);
        } else {
            this.timeTv.setText("");
            this.startGetTv.setVisibility(View.VISIBLE);
            this.giveUpTv.setVisibility(View.GONE);
            this.startPicTv.setVisibility(View.GONE);
        }

        // startCountdown cancels any earlier timer and starts a new one only if expiredTime still
        // lies ahead.
        this.startCountdown(streetMap.expiredTime);
        this.startGetTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SweepBaseFragment.this.bookTask(streetMap);
            }
        });
        this.giveUpTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancelling asks for confirmation first; cancelBooking only runs from the confirm
                // callback.
                SweepBaseFragment.this.showConfirm("提示", "确定要放弃任务？", new ObjectItemInterface() {
                    public void onObjectItemReceived(Object object) {
                        cancelBooking(streetMap);
                    }
                });
            }
        });
        this.startPicTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SweepBaseFragment.this.openCameraOrGuide(streetMap);
            }
        });
        this.daohangTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SweepBaseFragment.this.showDaohangFragment(streetMap);
            }
        });

        // The card is attached once, 156 dp tall with wrap-content width and 10 dp margins; rule
        // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM.
        if (this.cardView.getParent() == null) {
            int topMargin = DipAndPxUtils.dip2px(this.getContext(), 156f);
            int margin = DipAndPxUtils.dip2px(this.getContext(), 10f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, topMargin);
            params.addRule(12);
            params.setMargins(margin, margin, margin, margin);
            this.container.addView(this.cardView, params);
        }

    }

    /**
     * Ticks once a second with the time left until expiredTime. Example: expiredTime 90 s ahead
     * runs about 90 ticks before onFinish clears the text. A zero or past expiredTime leaves no
     * timer running.
     */
    public void startCountdown(long expiredTime) {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if (expiredTime <= 0L) {
            return;
        }
        long diffTime = expiredTime - System.currentTimeMillis();
        if (diffTime <= 0L) {
            return;
        }
        this.countDownTimer = new CountDownTimer(diffTime, 1000L) {
            public void onFinish() {
                SweepBaseFragment.this.timeTv.setText("");
                SweepBaseFragment.this.countDownTimer.cancel();
            }

            public void onTick(long millisUntilFinished) {
                String time = PoiTimerUtils.getLeftTimeStr(millisUntilFinished);
                SweepBaseFragment.this.timeTv.setText("剩余" + time);
            }
        };
        this.countDownTimer.start();
    }

    /**
     * The camera move goes through MapHandler's 200 ms delay, while the marker and circle update
     * at once. The fix from RealTimeLocation is dereferenced, so it must be non-null.
     */
    public void moveToCurrentLocation() {
        Location location = RealTimeLocation.getInstance(this.getContext()).getLocation();
        this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder().setTarget(this.currentLatLng).setZoom(15.0F).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        this.moveCameraDelayed(cameraUpdate, true);
        this.onLocationUpdated(location);
    }

    /**
     * Same as moveToCurrentLocation except the camera animates immediately instead of going
     * through MapHandler.
     */
    public void animateToCurrentLocation() {
        Location location = RealTimeLocation.getInstance(this.getContext()).getLocation();
        this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder().setTarget(this.currentLatLng).setZoom(15.0F).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        this.moveCamera(cameraUpdate, true);
        this.onLocationUpdated(location);
    }

    /**
     * The rotation is 360 minus the given bearing. Callers pass -bearing, so a heading of 30
     * becomes 390, the same angle as 30. Exceptions from setRotation are printed and ignored.
     */
    public void rotateMarker(Marker marker, float bearing) {
        float rotation = 360f - bearing;
        try {
            marker.setRotation(rotation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The fill colour has alpha 41 of 255, so the map stays visible under the circle.
     */
    protected void showAccuracy(LatLng latLng, float accuracy) {
        if (latLng != null) {
            this.drawAccuracyCircle(latLng, accuracy, Color.argb(41, 24, 180, 237));
        }

    }

    /**
     * On every fix, the old marker is removed and a new one is added. The 0.5 anchor centres it, and
     * it is rotated by the current bearing.
     */
    protected void showLocationMarker(LatLng latLng) {
        if (this.locationMarker != null) {
            this.locationMarker.remove();
        }

        View view = new View(this.getActivity());
        view.setBackgroundResource(R.mipmap.location);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
        MarkerOptions options = new MarkerOptions();
        options.setPosition(latLng).setIcon(descriptor).setAnchor(0.5f, 0.5f);
        this.locationMarker = mapView.getMap().addMarker(options);
        this.rotateMarker(this.locationMarker, -this.bearing);
    }

    protected float getSearchRadius() {
        // The offset vector's length times 1.2 times the metres per pixel (getScalePerPixel). Example: an offset of
        // (300, 400) has length 500, giving 600 × getScalePerPixel().
        return (float) (mapView.getMap().getScalePerPixel() * Math.sqrt(this.offsetY * this.offsetY + this.offsetX * this.offsetX) * 1.2);
    }

    /**
     * The old circle is always removed first. When the position is null or the accuracy is not
     * positive, nothing new is drawn and accuracyCircle still points at the removed circle.
     */
    protected void drawAccuracyCircle(LatLng latLng, float accuracy, int fillColor) {
        if (this.accuracyCircle != null) {
            this.accuracyCircle.remove();
        }

        if (latLng != null && accuracy > 0.0F) {
            CircleOptions options = new CircleOptions();
            options.setCenter(latLng);
            options.setRadius((double) accuracy);
            options.setStrokeWidth(0.0F);
            options.setFillColor(fillColor);
            this.accuracyCircle = mapView.getMap().addCircle(options);
        }

    }

    /**
     * Looks up the orientation sensor once; listening is tied to onResume and onPause so bearing
     * only changes while the fragment is resumed.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);
        this.compassSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Cancelling the timer stops onTick from writing to timeTv after the fragment is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

    }

    public void onPause() {
        super.onPause();
        this.sensorManager.unregisterListener(this, this.compassSensor);
    }

    public void onResume() {
        super.onResume();
        // A rate of 3 is SensorManager.SENSOR_DELAY_NORMAL.
        this.sensorManager.registerListener(this, this.compassSensor, 3);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Accepts at most one bearing every 100 ms. The heading plus the screen rotation is wrapped
     * into -180 to 180: 350 with rotation 90 gives 440 % 360 = 80, and 200 with rotation 0 gives
     * -160. A change under 3 degrees is ignored without updating lastSensorTime, so the next event
     * is checked at once.
     */
    public void onSensorChanged(SensorEvent event) {
        if (System.currentTimeMillis() - lastSensorTime >= (long) interval) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ORIENTATION:
                    int disp = getScreenRotation(this.getActivity().getApplicationContext());
                    float currentBearing = (event.values[0] + (float) disp) % 360.0F;
                    if (currentBearing > 180.0F) {
                        currentBearing -= 360.0F;
                    } else if (currentBearing < -180.0F) {
                        currentBearing += 360.0F;
                    }

                    float degrees = currentBearing;
                    float deviation = Math.abs(this.bearing - currentBearing);
                    if (deviation < 3.0F) {
                        break;
                    }

                    this.bearing = degrees;
                    if (this.locationMarker != null) {
                        this.rotateMarker(this.locationMarker, -this.bearing);
                    }

                    lastSensorTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * The fragment is held through a WeakReference, so queued messages do not keep it alive;
     * messages that arrive after it has been collected are dropped.
     */
    public static class MapHandler extends Handler {
        public static final int UPDATE_MAP_WHAT = 2;
        private static final int MOVE_CAMERA_WHAT = 1;
        private WeakReference<SweepStreetFragment> fragmentRef;

        public MapHandler(SweepStreetFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        /**
         * Drops any pending move before scheduling this one 200 ms ahead; the animate flag travels
         * in arg1 as 1 or 0.
         */
        public void sendMoveCamera(CameraUpdate camera, boolean animate) {
            Message msg = Message.obtain();
            msg.what = MOVE_CAMERA_WHAT;
            msg.obj = camera;
            msg.arg1 = animate ? 1 : 0;
            this.removeMessages(MOVE_CAMERA_WHAT);
            this.sendMessageDelayed(msg, 200L);
        }

        public void handleMessage(Message msg) {
            SweepStreetFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MOVE_CAMERA_WHAT:
                    Object inner = msg.obj;
                    if (inner instanceof CameraUpdate) {
                        CameraUpdate update = (CameraUpdate) inner;
                        boolean animate = msg.arg1 == 1;
                        if (fragment != null) {
                            fragment.moveCamera(update, animate);
                        }
                    }
                    break;
                // Fires 500 ms after the last scheduleMapUpdate and asks the fragment to request
                // the tasks for the stored position.
                case UPDATE_MAP_WHAT:
                    if (fragment != null) {
                        fragment.requestStreetMaps();
                    }
            }
        }
    }
}
