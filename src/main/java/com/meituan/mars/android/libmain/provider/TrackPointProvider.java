/*
 * Keeps a rolling history of at most 30 recent valid locations in a static list shared by every
 * instance, and writes it out as a JSON "tracks" array. Creating an instance registers a listener
 * on InnerLocationProvider, so each delivered MtLocation is appended through addTrackPoint.
 * putTracks later reads the same list. Both methods lock the list, so an append never interleaves
 * with serialization.
 */
package com.meituan.mars.android.libmain.provider;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackPointProvider {

    /** mars保存轨迹点的list */
    private static ArrayList<TrackPoint> trackList = new ArrayList<>();
    private static final int MAX_TRACK_COUNT = 30;

    public TrackPointProvider() {
        InnerLocationProvider.getInstance().addListener(new InnerLocationProvider.Listener() {
                                                            @Override
                                                            public void onLocation(MtLocation mtLocation) {
                                                                // MtLocation is passed where a Location is expected,
                                                                // so it goes through the same validity check and
                                                                // conversion as any Location.
                                                                TrackPointProvider.addTrackPoint(mtLocation);
                                                            }
                                                        }
        );
    }

    public static void putTracks(JSONObject jsonObject) {
        synchronized (trackList) {
            // If any put throws, the exception is caught outside the loop, so "tracks" is not
            // written at all rather than written partly.
            try {
                JSONArray jsonArray = new JSONArray();
                for (TrackPoint trackPoint : trackList) {
                    JSONObject object = new JSONObject();
                    object.put("track_ver", "3");
                    object.put("lat", trackPoint.latitude);
                    object.put("lon", trackPoint.longitude);
                    object.put("provider", trackPoint.provider);
                    object.put("sub_provider", trackPoint.subProvider);
                    object.put("accu", trackPoint.accuracy);
                    // 主要上报距离现在的时间间隔，便于处理
                    object.put("age", System.currentTimeMillis() - trackPoint.time);
                    // Unlike "age", which compares wall-clock time with the fix time, this counts
                    // monotonic time since the point was stored, so changes to the device clock
                    // don't affect it.
                    object.put("use_age", SystemClock.elapsedRealtime() - trackPoint.elapsedTime);
                    object.put("coord_type", trackPoint.coordType);
                    jsonArray.put(object);
                }
                jsonObject.put("tracks", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void addTrackPoint(Location location) {
        synchronized (trackList) {
            // Invalid locations are dropped without evicting anything.
            if (LocationUtils.isValidLocation(location)) {
                // The oldest point, at index 0, is removed before the add, so the size never
                // passes 30; the 31st valid point evicts the first.
                if(trackList.size() == MAX_TRACK_COUNT){
                    int i = 0;
                    trackList.remove(i);
                }
                trackList.add(new TrackPoint(location));
                LogUtils.d("setTrackPoints current mTrackList size: " + trackList.size());

            }
        }
    }

    public static class TrackPoint {
        public double latitude;
        double longitude;
        public String provider;
        String subProvider;
        int coordType;
        public float accuracy;
        long time;
        long elapsedTime;

        TrackPoint(Location location) {
            // A null location leaves every field at its default: 0, null or 0L.
            if (location == null) {
                LogUtils.d("init trackpoint location is null");
                return;
            }
            try {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                BigDecimal latitudeBigDecimal = new BigDecimal(this.latitude);
                BigDecimal longitudeBigDecimal = new BigDecimal(this.longitude);
                // Rounds half up to six decimals, so 39.9087654 becomes 39.908765.
                this.latitude = latitudeBigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
                this.longitude = longitudeBigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

                this.provider = location.getProvider();
                Bundle extras = location.getExtras();
                // Without extras, subProvider stays null and is serialized that way.
                if (extras != null) {
                    this.subProvider = extras.getString("from");
                }
                // 0 marks a point that outOfChina reports as outside China, 1 any other point.
                this.coordType = LocationUtils.outOfChina(this.latitude, this.longitude) ? 0 : 1;
                this.accuracy = location.getAccuracy();
                this.time = location.getTime();
                // Records when the point was stored, not when the fix was taken.
                this.elapsedTime = SystemClock.elapsedRealtime();
            } catch (Throwable e) {
                LogUtils.d("init trackpoint exception: " + e.getMessage());
            }
        }
    }
}
