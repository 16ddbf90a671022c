/*
 * Turns nearby wifi and cell signals into a position by asking a location server. The trigger
 * manager calls onSignalChange or onTimeOut, and each call becomes at most one background job.
 * That job builds the request JSON, sends it through the host's requester, and turns the answer,
 * or any failure, into an MtLocation that is always dispatched while the locator is still started.
 * Two flags are shared across threads: requesting keeps a second request from starting while one
 * is running, and started lets stop() discard a result that is still in flight.
 */
package com.meituan.mars.android.libmain.locator;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.MtLocationService;
import com.meituan.mars.android.libmain.locator.gears.trigger.GearsTriggerManager;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.NetworkRequesterProvider;
import com.meituan.mars.android.libmain.provider.RadioInfoProvider;
import com.meituan.mars.android.libmain.provider.WifiInfoProvider;
import com.meituan.mars.android.libmain.utils.LocateThreadPool;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Network ("gears") locator: when a trigger fires it sends the wifi and cell towers around to the
 * location server through the host's NetworkRequester and dispatches the position that comes back.
 * The request is {"wifi_towers", "cell_towers", "auth_key", "uuid", "request_cityid_type"}; the
 * answer is {"location": {"latitude", "longitude", "accuracy"}, "address": {country, province,
 * city, district, cityid_mt, cityid_dp}}.
 */
public class GearsLocator extends AbstractLocator {
    private static final String TAG = "GearsLocator ";
    private static final String PLATFORM = "android";
    private final GearsTriggerManager triggerManager;
    /**
     * Set true only by the compare-and-set in requestLocate and cleared in the job's finally
     * block. A trigger that arrives while a request is running is dropped, not queued.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Written on the caller's thread and read on the pool thread, so it is volatile.
     */
    private volatile boolean started = false;

    public GearsLocator(Context context, MtLocationManager manager) {
        super(context, manager);
        triggerManager = new GearsTriggerManager(context, this);
    }

    @Override
    public void start() {
        super.start();
        started = true;
        triggerManager.start();
    }

    @Override
    public void stop() {
        super.stop();
        started = false;
        triggerManager.stop();
    }

    @Override
    public void destroy() {
        // Stopping first halts the trigger manager and clears started before the base class tears
        // down.
        stop();
        super.destroy();
    }

    /**
     * A signal changed; one request at a time.
     */
    public void onSignalChange() {
        requestLocate();
    }

    /**
     * No location for a while: ask now.
     */
    public void onTimeOut() {
        requestLocate();
    }

    private void requestLocate() {
        // The compare-and-set comes last in the check, so the flag is claimed only once the
        // locator is known to be started and to have a context. If it were claimed before a check
        // that then returned, the flag would stay set and block every later request.
        if (!started || context == null || !requesting.compareAndSet(false, true)) {
            return;
        }
        // The job keeps its own copy of the context it started with and does not re-read the field
        // on the pool thread.
        final Context ctx = context;
        LocateThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MtLocation location = locate(ctx);
                    // started is checked again after the network call, so a stop() that came while
                    // the request was running suppresses dispatch.
                    if (started) {
                        dispatchLocation(location);
                    }
                } finally {
                    // The flag is reset in finally so that a thrown exception cannot leave
                    // requesting stuck at true.
                    requesting.set(false);
                }
            }
        });
    }

    private MtLocation locate(Context ctx) {
        NetworkRequester requester = NetworkRequesterProvider.getNetworkRequester();
        if (requester == null) {
            // Every failure path returns an MtLocation that carries a status and a message instead
            // of null, so dispatchLocation always gets an object.
            return new MtLocation(MtLocation.STATUS_CONTEXT_OR_CLIENT_NULL, "no network requester");
        }
        String response;
        try {
            JSONObject request = new JSONObject();
            WifiInfoProvider wifi = WifiInfoProvider.getInstance(ctx);
            wifi.addWifiTowers(request, wifi.getWifiList());
            RadioInfoProvider radio = RadioInfoProvider.getInstance(ctx);
            radio.addCellTowers(request, radio.getCellInfoList());
            MtLocationService service = MtLocationManager.getService();
            // Without a service the request still goes out, just without the auth_key, uuid and
            // request_cityid_type fields.
            if (service != null) {
                request.put("auth_key", service.getAuthKey());
                request.put("uuid", service.getUuid());
                request.put("request_cityid_type", service.getRequestCityIdType());
            }
            response = requester.sendGearsWithPlain(request.toString().getBytes("UTF-8"), PLATFORM, ctx.getPackageName());
        } catch (IOException e) {
            LogUtils.log(getClass(), e);
            return new MtLocation(MtLocation.STATUS_NETWORK_ERROR, String.valueOf(e.getMessage()));
        } catch (JSONException e) {
            return new MtLocation(MtLocation.STATUS_JSON_ERROR, String.valueOf(e.getMessage()));
        }
        return parse(ctx, response);
    }

    private MtLocation parse(Context ctx, String response) {
        // A null or empty body counts as a server error; a body that is not JSON falls into the
        // JSONException catch below instead.
        if (TextUtils.isEmpty(response)) {
            return new MtLocation(MtLocation.STATUS_SERVER_ERROR, "empty response");
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing "location" object, latitude or longitude throws JSONException and yields
            // STATUS_JSON_ERROR. A missing accuracy only becomes 0.
            JSONObject loc = json.getJSONObject("location");
            MtLocation location = new MtLocation("gears", MtLocation.STATUS_SUCCESS);
            location.setLatitude(loc.getDouble("latitude"));
            location.setLongitude(loc.getDouble("longitude"));
            location.setAccuracy((float) loc.optDouble("accuracy", 0d));
            // The time is this device's clock at parse time; no timestamp is taken from the
            // response.
            location.setTime(System.currentTimeMillis());
            Bundle extras = new Bundle();
            extras.putString("from", "gears");
            JSONObject address = json.optJSONObject("address");
            if (address != null) {
                putString(extras, address, MtLocation.GEARS_COUNTRY);
                putString(extras, address, MtLocation.GEARS_PROVINCE);
                putString(extras, address, MtLocation.GEARS_CITY);
                putString(extras, address, MtLocation.GEARS_DISTRICT);
                // The city ids are copied only when present. A value that is not a number makes
                // getLong throw, and the whole response becomes a JSON error.
                if (address.has(MtLocation.GEARS_MT_CITY_ID)) {
                    extras.putLong(MtLocation.GEARS_MT_CITY_ID, address.getLong(MtLocation.GEARS_MT_CITY_ID));
                }
                if (address.has(MtLocation.GEARS_DP_CITY_ID)) {
                    extras.putLong(MtLocation.GEARS_DP_CITY_ID, address.getLong(MtLocation.GEARS_DP_CITY_ID));
                }
            }
            location.setExtras(extras);
            // Only a fix that passes the validity check is stored by saveRegeo; anything else
            // returns a server error and leaves the stored data as it was.
            if (!LocationUtils.isValidLocation(location)) {
                return new MtLocation(MtLocation.STATUS_SERVER_ERROR, "no position in response");
            }
            LocationUtils.saveRegeo(ctx, location);
            return location;
        } catch (JSONException e) {
            LogUtils.d(TAG + "parse failed: " + e.getMessage());
            return new MtLocation(MtLocation.STATUS_JSON_ERROR, String.valueOf(e.getMessage()));
        }
    }

    private static void putString(Bundle extras, JSONObject address, String key) {
        // Keys the address lacks are left out of the extras rather than stored as empty strings.
        String value = address.optString(key, null);
        if (value != null) {
            extras.putString(key, value);
        }
    }
}
