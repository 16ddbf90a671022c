/*
 * Drives the BLE scanners through Robolectric's shadow adapter and shadow LE scanner. Each test
 * starts a scan, pushes fake system results into the callback the scanner registered, and checks
 * what reaches a recording callback. Results are handled on a background scan thread and then
 * delivered again on the main looper. Tests therefore poll until the scan thread has reported
 * enough devices, then idle the main looper to run the main-thread callbacks. One test goes
 * through ScannerCenter and its tag-based stop; the rest build a scanner directly and keep it
 * reachable until the end. The rate-limit and timeout tests move the paused main looper's clock
 * forward instead of sleeping.
 */
package com.android.scancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.api.api18.ScannerFromApi18;
import com.android.scancenter.scan.api.api21.ScannerFromApi21;
import com.android.scancenter.scan.callback.AbsBleBatchScanCallBack;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.exception.BleIllegalTypeError;
import com.android.scancenter.scan.exception.BlePreCheckError;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.fliter.DeviceFilter;
import com.android.scancenter.scan.fliter.FilterResult;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerCenterTest {
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Grants scan and fine-location permissions, turns location on and puts the shadow adapter in
     * the enabled STATE_ON state. With all of these in place the scanners' pre-checks pass, unless
     * a test undoes one of them.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    }

    @Test
    public void scanDropsRepeatedDevicesAndFinishesWithTheKeptOnes() throws Exception {
        Recorder callback = new Recorder();
        ScanSetting setting = new ScanSetting.Builder("shop").build();

        // onStart has already been called once with true by the time startScan returns, before any
        // result arrives.
        ScannerCenter.startScan(app, setting, callback);
        assertEquals(Collections.singletonList(true), callback.starts);

        // Results are pushed straight into the callback the scanner registered with the shadow LE
        // scanner.
        ScanCallback system = scanCallback();
        // The first two results share an address and differ only in timestamp; the third has a new
        // address, so two distinct devices are expected.
        system.onScanResult(callbackType(), result("00:11:22:33:44:55", 1));
        system.onScanResult(callbackType(), result("00:11:22:33:44:55", 2));
        system.onScanResult(callbackType(), result("00:11:22:33:44:66", 3));
        // Waits until the scan thread has delivered two devices, then idles the main looper so the
        // main-thread copies arrive too.
        waitForScanThread(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Devices keep first-seen order, and the second ...55 result never reaches the callback at
        // all.
        assertEquals(Arrays.asList("00:11:22:33:44:55", "00:11:22:33:44:66"), addresses(callback.threadDevices));
        assertEquals(2, callback.mainDevices.size());

        // Stopping by tag hands the two kept devices to onFinish and removes the callback from the
        // LE scanner.
        ScannerCenter.stopScanByTag("shop");
        assertEquals(2, callback.finished.size());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aFilterThatAsksToStopEndsTheScanOnTheMainThread() throws Exception {
        // Copy-on-write because onFinish may be called from a thread other than the test's, and
        // the test records which thread that was.
        final List<Thread> finishedOn = new CopyOnWriteArrayList<>();
        Recorder callback = new Recorder() {
            @Override
            public void onFinish(List<BleDevice> devices) {
                finishedOn.add(Thread.currentThread());
            }
        };
        // Every device passes with the flag set, so the first result on its own is expected to end
        // the scan.
        ScanSetting setting = new ScanSetting.Builder("found").filter(new DeviceFilter() {
            @Override
            public FilterResult<BleDevice> filter(BleDevice device) {
                return new FilterResult<>(device, true);
            }
        }).build();

        // Built directly from the API 21 scanner over the shadow adapter, so this test holds the
        // scanner itself.
        Scanner scanner = new ScannerFromApi21(new BleAdapterWrapper(adapter)).buildScanner();
        scanner.startScan(app, setting, callback);
        scanCallback().onScanResult(callbackType(), result("00:11:22:33:44:55", 1));
        waitForScanThread(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one onFinish call was made, and it ran on the main looper's thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), finishedOn);
        // the scanner's handlers hold it weakly; ScannerCenter holds its scanner for good
        Reference.reachabilityFence(scanner);
    }

    @Test
    public void batchScanHandsTheSystemBatchToTheBatchCallback() throws Exception {
        Scanner scanner = new ScannerFromApi21(new BleAdapterWrapper(adapter)).buildScanner();
        final List<List<BleDevice>> batches = new CopyOnWriteArrayList<>();
        AbsBleBatchScanCallBack callback = new AbsBleBatchScanCallBack() {
            @Override
            public void onBatchScanResult(List<BleDevice> result) {
                // The list is copied so the recorded batch stays as received even if the passed
                // list is later reused or cleared.
                batches.add(new ArrayList<>(result));
            }

            @Override
            public void onStart(boolean succeed) {
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onFinish(List<BleDevice> devices) {
            }
        };
        // A TYPE_BATCH request with a 5000 ms report delay is accepted here.
        scanner.startScan(app, new ScanSetting.Builder("batch").scanType(ScanSetting.TYPE_BATCH).reportDelay(5000).build(), callback);

        // One system batch of two results, fed straight into the registered callback.
        scanCallback().onBatchScanResults(Arrays.asList(result("00:11:22:33:44:55", 1), result("00:11:22:33:44:66", 1)));
        // Polls every 10 ms for up to about 30 s, since the batch is delivered from another
        // thread.
        for (int i = 0; i < 3000 && batches.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The whole system batch arrives as one list, in its original order.
        assertEquals(1, batches.size());
        assertEquals(Arrays.asList("00:11:22:33:44:55", "00:11:22:33:44:66"), addresses(batches.get(0)));
        Reference.reachabilityFence(scanner);
    }

    @Test
    public void requestsThatCannotScanFailWithTheirReason() {
        Scanner scanner = new ScannerFromApi21(new BleAdapterWrapper(adapter)).buildScanner();
        ScanSetting setting = new ScanSetting.Builder("twice").build();
        Recorder first = new Recorder();
        Recorder again = new Recorder();
        // The second start reuses the same setting while the first is still running, so it gets
        // false and a repetition error.
        scanner.startScan(app, setting, first);
        scanner.startScan(app, setting, again);
        assertEquals(Collections.singletonList(false), again.starts);
        assertTrue(again.errors.get(0) instanceof BleRepetitionScanRequestError);

        Recorder notBatch = new Recorder();
        // A batch request with a 100 ms report delay is refused with an illegal-type error.
        scanner.startScan(app, new ScanSetting.Builder("b").scanType(ScanSetting.TYPE_BATCH).reportDelay(100).build(), notBatch);
        assertTrue(notBatch.errors.get(0) instanceof BleIllegalTypeError);
        assertEquals("no batch scan is left running", 1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // Denying fine location makes the pre-check fail even though Bluetooth itself is on.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Recorder noLocation = new Recorder();
        scanner.startScan(app, new ScanSetting.Builder("loc").build(), noLocation);
        assertEquals(Collections.singletonList(false), noLocation.starts);
        assertTrue(noLocation.errors.get(0) instanceof BlePreCheckError);
    }

    @Test
    public void aSixthStartWithinThirtySecondsIsRefused() {
        Scanner scanner = new ScannerFromApi21(new BleAdapterWrapper(adapter)).buildScanner();
        // Each of the MAX_TIMESTAMPS starts succeeds. Each scan is stopped at once, so only the
        // starts themselves pile up.
        for (int i = 0; i < BaseApiScanner.MAX_TIMESTAMPS; i++) {
            ScanSetting setting = new ScanSetting.Builder("s" + i).build();
            Recorder callback = new Recorder();
            scanner.startScan(app, setting, callback);
            assertEquals(Collections.singletonList(true), callback.starts);
            scanner.stopScan(setting);
        }
        Recorder refused = new Recorder();
        // One start more than MAX_TIMESTAMPS within the window is refused as a pre-check failure.
        scanner.startScan(app, new ScanSetting.Builder("s6").build(), refused);
        assertEquals(Collections.singletonList(false), refused.starts);
        assertTrue(refused.errors.get(0) instanceof BlePreCheckError);

        // Idling the paused main looper for 31 s moves the system clock past the window, so the
        // earlier starts no longer count.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        Recorder later = new Recorder();
        scanner.startScan(app, new ScanSetting.Builder("s7").build(), later);
        assertEquals(Collections.singletonList(true), later.starts);
    }

    @Test
    public void aSettingStoppedAndStartedAgainRunsItsWholeTimeout() {
        // This scanner is checked through the adapter's LE scan callbacks, not through the LE
        // scanner as in the API 21 tests.
        Scanner scanner = new ScannerFromApi18(new BleAdapterWrapper(adapter)).buildScanner();
        ScanSetting setting = new ScanSetting.Builder("again").timeout(10000).build();
        scanner.startScan(app, setting, new Recorder());
        // Four seconds into the 10000 ms timeout, the setting is stopped and then started again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        scanner.stopScan(setting);
        scanner.startScan(app, setting, new Recorder());

        // At 7 s after the restart (11 s after the first start) the scan is still running, so the
        // first start's timeout no longer ends it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // At 11 s after the restart the new 10 s timeout has passed and the callback is gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Reference.reachabilityFence(scanner);
    }

    private static int callbackType() {
        return android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }

    /**
     * Returns the first callback registered with the shadow LE scanner; each test using it has one
     * scan running at that point.
     */
    private ScanCallback scanCallback() {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        return scanner.getScanCallbacks().iterator().next();
    }

    /**
     * Builds a result for the address with no scan record, RSSI -60 and the given timestamp in
     * nanoseconds. getRemoteDevice needs a valid MAC string.
     */
    private ScanResult result(String address, long timestampNanos) {
        return new ScanResult(adapter.getRemoteDevice(address), null, -60, timestampNanos);
    }

    /**
     * Polls every 10 ms, up to about 30 s, until the latest Recorder has seen the given number of
     * scan-thread devices. It then sleeps 50 ms more so the scan thread can finish with the last
     * device before the test idles the main looper.
     */
    private static void waitForScanThread(int devices) throws InterruptedException {
        for (int i = 0; i < 3000 && Recorder.lastThreadCount < devices; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
    }

    private static List<String> addresses(List<BleDevice> devices) {
        List<String> out = new ArrayList<>();
        for (BleDevice device : devices) {
            out.add(device.getAddress());
        }
        return out;
    }

    /**
     * Records every callback. The scan thread writes threadDevices and lastThreadCount while the
     * test thread reads them.
     */
    private static class Recorder implements BleScanCallback {
        /**
         * Static so waitForScanThread can read it without a Recorder reference, and volatile so
         * writes from the scan thread are seen by the test thread.
         */
        static volatile int lastThreadCount;
        final List<Boolean> starts = new ArrayList<>();
        final List<BleDevice> threadDevices = new CopyOnWriteArrayList<>();
        /**
         * A plain list, because main-thread callbacks run on Robolectric's main looper, which the
         * test thread idles itself.
         */
        final List<BleDevice> mainDevices = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        final List<BleDevice> finished = new ArrayList<>();

        Recorder() {
            // Each new Recorder resets the shared count, so a wait cannot be satisfied by an
            // earlier Recorder's devices.
            lastThreadCount = 0;
        }

        @Override
        public void onStart(boolean succeed) {
            starts.add(succeed);
        }

        @Override
        public void onReceivedResult(BleDevice device) {
            mainDevices.add(device);
        }

        @Override
        public void onThreadReceivedResult(BleDevice device) {
            threadDevices.add(device);
            lastThreadCount = threadDevices.size();
        }

        @Override
        public void onFailed(Exception e) {
            errors.add(e);
        }

        @Override
        public void onFinish(List<BleDevice> devices) {
            finished.addAll(devices);
        }
    }
}
