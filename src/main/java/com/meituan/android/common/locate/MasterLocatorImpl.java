/*
 * Runs a group of Locator sources for two parallel families of listeners, one receiving
 * LocationInfo and one receiving MtLocationInfo. The locators start when the first active listener
 * of either family appears and stop when the last active one of both families is gone, so the two
 * families share one run state. Each incoming fix is validated and compared with the current fresh
 * best result. If it is better, it is stored and pushed to passive listeners first, then active
 * ones. Stopping keeps the last results but flags them as cached, so a listener added later
 * receives them at once from addListener.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.LocationInfo.LocationInfoListener;
import com.meituan.android.common.locate.MtLocationInfo.MtLocationInfoListener;
import com.meituan.android.common.locate.locator.LocationMsgHandler;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.LocateThreadPool;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Handle location add and activeListener/passiveListener.
 */
public class MasterLocatorImpl implements MasterLocator {

    /**
     * Always the application context, taken from the argument in the constructor, so this
     * long-lived object holds no shorter-lived context.
     */
    private Context context;
    private LocationInfoReporter locationInfoReporter;

    /**
     * Latest accepted plain result; null until the first accepted fix or setLocation, and replaced
     * by a copy flagged as cached on each stop.
     */
    private LocationInfo locationInfo;
    /**
     * Latest accepted result of the Mt family; filled only from fixes that are MtLocation
     * instances, and flagged as cached on stop like locationInfo.
     */
    private MtLocationInfo mtLocationInfo;
    /**
     * Started and stopped in insertion order; a locator added while running is not started until
     * the next start.
     */
    private final ArrayList<Locator> locators = new ArrayList<Locator>();
    /**
     * Active listeners keep the locators running and passive ones only receive results; HashSet
     * ignores a duplicate add, whose false return addListener uses to avoid a restart.
     */
    private final HashSet<LocationInfoListener> activeListeners = new HashSet<LocationInfoListener>();
    private final HashSet<LocationInfoListener> passiveListeners = new HashSet<LocationInfoListener>();
    private final HashSet<MtLocationInfoListener> activeMtListeners = new HashSet<MtLocationInfoListener>();
    private final HashSet<MtLocationInfoListener> passiveMtListeners = new HashSet<MtLocationInfoListener>();
    /**
     * Gates start; while false, activating listeners records them but runs no locator.
     */
    private boolean enable = true;
    private LocationMsgHandler locationMsgHandler = null;
    /**
     * Set on each start and stamped on every result built afterwards, including those from
     * setLocation; it stays 0 if start never ran.
     */
    private long locateStartTime;
    String TAG = "MasterLocatorImpl ";

    public MasterLocatorImpl(final Context applicationContext, final LocationInfoReporter locationInfoReporter) {
        this.context = applicationContext.getApplicationContext();
        this.locationInfoReporter = locationInfoReporter;
        // The handler gets this object and is later installed as the listener of every locator in
        // addLocator.
        this.locationMsgHandler = new LocationMsgHandler(locationInfoReporter, this);
    }

    /**
     * 定位之前启动网络探测
     */
    private boolean checkEnv() {
        // The probe runs on the shared pool so start does not block on the connect; its outcome is
        // only logged.
        LocateThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Socket connection = new Socket();
                if (connection == null) {
                    return;
                }
                try {
                    SocketAddress remoteaddr = new InetSocketAddress("api.locate.example", 80);
                    // The timeout is in milliseconds, so 90000 allows up to 90 seconds.
                    connection.connect(remoteaddr, 90000);
                    if (connection.isConnected()) {
                        LogUtils.d("checkEnv ok");
                    }
                } catch (final Throwable ignored) {
                    LogUtils.d(TAG + "checkEnv error");
                } finally {
                    // Closing in finally releases the socket whether the connect succeeded, timed
                    // out or threw.
                    try {
                        connection.close();
                    } catch (Exception e) {
                        LogUtils.log(getClass(), e);
                    }
                }
            }
        });

        return true;
    }

    private void notifyNewLocation() {
        LogUtils.d(TAG + "notifyNewLocation");
        // Iterating over a copy lets a listener add or remove itself inside the callback without a
        // ConcurrentModificationException on the set. The listener's boolean return is ignored
        // here.
        final ArrayList<LocationInfoListener> tempPassive = new ArrayList<>(passiveListeners);
        for (final LocationInfoListener listener : tempPassive) {
            listener.onLocationGot(locationInfo);
        }

        final ArrayList<LocationInfoListener> tempActive = new ArrayList<>(activeListeners);
        for (final LocationInfoListener listener : tempActive) {
            listener.onLocationGot(locationInfo);
        }

    }

    private void notifyNewMtLocation() {
        LogUtils.d(TAG + "notifyNewMtLocation");
        final ArrayList<MtLocationInfoListener> tempPassive = new ArrayList<MtLocationInfoListener>(passiveMtListeners);
        for (MtLocationInfoListener listener : tempPassive) {
            listener.onLocationGot(mtLocationInfo);
        }

        final ArrayList<MtLocationInfoListener> tempActive = new ArrayList<MtLocationInfoListener>(activeMtListeners);
        for (MtLocationInfoListener listener : tempActive) {
            listener.onLocationGot(mtLocationInfo);
        }
    }

    /**
     * Order matters: reporting is enabled and the reporter cleared, the start time recorded and
     * the Wi-Fi receiver started before any locator runs. An exception is logged and ends the
     * sequence where it occurred.
     */
    private void start() {
        try {
            if (enable) {
                LogUtils.d(TAG + "start 0.2.6_8.8");
                locationInfoReporter.setReportEnable(true);
                checkEnv();
                locationInfoReporter.clearLocationInfo();
                locateStartTime = System.currentTimeMillis();
                WifiInfoProvider.getSingleton(context).startWifiReceiver();
                for (Locator locator : locators) {
                    locator.start();
                }
                LogUtils.d(TAG + "start true");
            } else {
                LogUtils.d(TAG + "start false");
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
    }

    private void stop() {
        // The handler is told the current round is over before the results are re-wrapped and the
        // locators stopped. Stop does not check enable and may run when already stopped.
        locationMsgHandler.currentFinish();
        if (locationInfo != null) {
            // The location and both timestamps are kept; only the cached flag changes, so the
            // result can still be served but no longer counts as the baseline in onLocationGot.
            locationInfo = new LocationInfo(locationInfo.location, true, locationInfo.locateStartTime,
                    locationInfo.locationGotTime);
            LogUtils.d("stop isCacheLocation true");
        }
        if (mtLocationInfo != null) {
            mtLocationInfo = new MtLocationInfo(mtLocationInfo.location, true, mtLocationInfo.locateStartTime,
                    mtLocationInfo.locationGotTime);
            LogUtils.d("stop isCacheMtLocation true");
        }
        for (Locator locator : locators) {
            locator.stop();
        }

        WifiInfoProvider.getSingleton(context).stopWifiReceiver();
    }

    @Override
    public void activeListener(LocationInfoListener listener) {
        // Emptiness is read before the move, so start runs only when the combined active count
        // goes from zero to one. For example, with one Mt listener already active, activating a
        // plain listener does not start again.
        boolean activeEmpty = activeListeners.isEmpty();
        boolean activeMtEmpty = activeMtListeners.isEmpty();
        passiveListeners.remove(listener);
        activeListeners.add(listener);
        if (activeEmpty && activeMtEmpty) {
            start();
        }
        LogUtils.d("activeListener. active " + activeListeners.size() + " passive " + passiveListeners.size());
    }

    @Override
    public void activeListener(MtLocationInfoListener listener) {
        boolean activeEmpty = activeListeners.isEmpty();
        boolean activeMtEmpty = activeMtListeners.isEmpty();
        passiveMtListeners.remove(listener);
        activeMtListeners.add(listener);
        if (activeEmpty && activeMtEmpty) {
            start();
        }
        LogUtils.d("activeMtListener. active " + activeMtListeners.size() + " passive " + passiveMtListeners.size());
    }

    @Override
    public void addListener(LocationInfoListener listener, boolean isPassive) {
        // An existing result, fresh or cached, is delivered at once. A false return from the
        // listener means it is satisfied, and it is not registered at all.
        boolean addListener = true;
        if (locationInfo != null) {
            LogUtils.d("addListener isCacheLocation " + locationInfo.isCachedLocation);
            addListener = listener.onLocationGot(locationInfo);
        }

        if (addListener) {
            if (isPassive) {
                passiveListeners.add(listener);
            } else {
                // Idleness is checked across both families before the add, and start needs the add
                // to have been new, so re-adding an active listener never restarts the locators.
                boolean isIdle = activeListeners.isEmpty() && activeMtListeners.isEmpty();

                if (activeListeners.add(listener) && isIdle) {
                    start();
                }
            }
        }
        LogUtils.d("addListener. active " + activeListeners.size() + " passive " + passiveListeners.size());
    }

    @Override
    public void addListener(MtLocationInfoListener listener, boolean isPassive) {
        boolean addListener = true;
        if (mtLocationInfo != null) {
            LogUtils.d("addListener isCacheMtLocation " + mtLocationInfo.isCachedLocation);
            addListener = listener.onLocationGot(mtLocationInfo);
        }

        if (addListener) {
            if (isPassive) {
                passiveMtListeners.add(listener);
            } else {
                boolean isIdle = activeListeners.isEmpty() && activeMtListeners.isEmpty();

                if (activeMtListeners.add(listener) && isIdle) {
                    start();
                }
            }
        }
        LogUtils.d("addMtListener. active " + activeMtListeners.size() + " passive " + passiveMtListeners.size());
    }

    @Override
    public void addLocator(Locator locator) {
        // The handler is installed before the locator joins the list, so a locator is never
        // started without a listener.
        locator.setListener(locationMsgHandler);
        locators.add(locator);
    }

    @Override
    public void deactiveListener(LocationInfoListener listener) {
        activeListeners.remove(listener);
        // The listener is added to the passive set even if it was not active, and stop runs
        // whenever both active sets end up empty.
        passiveListeners.add(listener);
        if (activeListeners.isEmpty() && activeMtListeners.isEmpty()) {
            stop();
        }
        LogUtils.d("deactiveListener. active " + activeListeners.size() + " passive " + passiveListeners.size());
    }

    @Override
    public void deactiveListener(MtLocationInfoListener listener) {
        activeMtListeners.remove(listener);
        passiveMtListeners.add(listener);
        if (activeMtListeners.isEmpty() && activeListeners.isEmpty()) {
            stop();
        }
        LogUtils.d("deactiveMtListener. active " + activeMtListeners.size() + " passive " + passiveMtListeners.size());
    }

    @Override
    public void onLocationGot(Location location) {
        LogUtils.d(TAG + "onLocationGot");
        // With no active listener, fixes are dropped entirely, so passive listeners only hear
        // fixes while some active listener keeps locating.
        if (activeListeners.isEmpty() && activeMtListeners.isEmpty()) {
            LogUtils.d(TAG + "activeListeners is empty");
        } else {
            // An MtLocation fix is evaluated twice: first for the Mt family, then below as a
            // copied plain Location for the other family.
            if (location instanceof MtLocation && LocationUtils.isValidLocation(location)) {
                // A cached result is not used as the baseline, so the first fix after a restart is
                // compared against null rather than the previous session's result.
                MtLocationInfo currentbestMtLocation = (mtLocationInfo != null && !mtLocationInfo.isCachedLocation) ? mtLocationInfo
                        : null;
                MtLocationInfo newMtLocationInfo = new MtLocationInfo((MtLocation) location, false, locateStartTime,
                        System.currentTimeMillis());
                LogUtils.d("onLocationGot isCacheMtLocation false");
                if (LocationUtils.isBetterMtLocation(context, newMtLocationInfo, currentbestMtLocation)) {
                    mtLocationInfo = newMtLocationInfo;
                    LogUtils.d("update Location isCacheMtLocation " + mtLocationInfo.isCachedLocation);
                    notifyNewMtLocation();
                } else {
                    LogUtils.d("MasterLocatorImpl is not better mtlocation");
                }
            }

            // Copying gives the stored result its own Location, separate from the object the
            // locator passed in.
            Location originalLocation = new Location(location);
            if (LocationUtils.isValidLocation(originalLocation)) {
                LocationInfo currentbestLocation = (locationInfo != null && !locationInfo.isCachedLocation) ? locationInfo
                        : null;
                LocationInfo newLocationInfo = new LocationInfo(originalLocation, false, locateStartTime,
                        System.currentTimeMillis());
                LogUtils.d("onLocationGot isCacheLocation false");
                if (LocationUtils.isBetterLocation(context, newLocationInfo, currentbestLocation)) {
                    locationInfo = newLocationInfo;
                    LogUtils.d("update Location isCacheLocation " + locationInfo.isCachedLocation);
                    notifyNewLocation();
                } else {
                    LogUtils.d("MasterLocatorImpl is not better location");
                }
            }
        }
    }

    @Override
    public void removeListener(LocationInfoListener listener) {
        // Stop is tied to this removal actually emptying the active sets, so removing a listener
        // that was only passive never stops the locators.
        boolean removeActiveListener = activeListeners.remove(listener);
        if (removeActiveListener && activeListeners.isEmpty() && activeMtListeners.isEmpty()) {
            stop();
        }
        passiveListeners.remove(listener);
        LogUtils.d("removeListener. active " + activeListeners.size() + " passive " + passiveListeners.size());
    }

    @Override
    public void removeListener(MtLocationInfoListener listener) {
        boolean removeActiveListener = activeMtListeners.remove(listener);
        if (removeActiveListener && activeListeners.isEmpty() && activeMtListeners.isEmpty()) {
            stop();
        }
        passiveMtListeners.remove(listener);
        LogUtils.d("removeMtListener. active " + activeMtListeners.size() + " passive " + passiveMtListeners.size());
    }

    @Override
    public void setEnable(boolean enabled) {
        // Only a real change starts or stops anything. Enabling restarts only when active
        // listeners exist, while disabling stops unconditionally.
        if (this.enable != enabled) {
            this.enable = enabled;
            if (enabled) {
                if (!activeListeners.isEmpty() || !activeMtListeners.isEmpty()) {
                    start();
                }
            } else {
                stop();
            }
        }
        // The reporter flag is written on every call, even when the state did not change.
        locationInfoReporter.setReportEnable(enabled);
        LogUtils.d(TAG + "setEnable " + enabled);
    }

    @Override
    public void setGpsInfo(long minTime, float minDistance) {
        // Only locators already added receive these values; later ones keep their own settings.
        for (Locator locator : locators) {
            locator.setGpsMinTime(minTime);
            locator.setGpsMinDistance(minDistance);
        }
    }

    @Override
    public void setLocation(Location location) {
        // The caller's Location object itself gets the provider renamed, not a copy.
        location.setProvider("mark");
        // The result counts as cached when nothing is active, so it will not serve as a baseline.
        // Only plain listeners are notified, and mtLocationInfo is left untouched.
        this.locationInfo = new LocationInfo(location, activeListeners.isEmpty() && activeMtListeners.isEmpty(), locateStartTime,
                System.currentTimeMillis());
        notifyNewLocation();
    }

}
