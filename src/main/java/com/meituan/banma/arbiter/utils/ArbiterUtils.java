/*
 * Gathers device and app environment signals on Android and saves them through ShadowPrefs or in
 * static lists that other classes read through the getters. initTasks stores the Context and
 * starts initTasksThread. That thread loads a comma-separated string config, either the stored
 * Envparam or a bundled gzip fallback, into the static arrays through updataEnvParam. It then runs
 * the certificate, emulator-path, root-path and native checks in that order. Many other methods
 * read those arrays and the stored Context, so they return empty text, null, false or zero until
 * the thread has run. antiH/gotH and setDeviceInfo/getDeviceInfo keep their own static state for
 * reporting.
 */
package com.meituan.banma.arbiter.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.banma.arbiter.Arbiter;
import com.meituan.banma.arbiter.utils.elfutils.ParseElf32;
import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.ShadowManager;
import com.meituan.banma.shadow.ViewEventOb;
import com.meituan.banma.shadow.bean.config.ShadowContentConfigResult;
import com.meituan.banma.shadow.dao.ShadowPrefs;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Every member is static, so the class holds no per-instance state. The list getters hand out the
 * live shared lists, not copies, so later scans change what an earlier caller is holding.
 */
public class ArbiterUtils {
    public static String badVideo = "";
    /**
     * Occurrence count and collected paths for each long key. setDeviceInfo fills it,
     * getDeviceInfo reads it and testcall empties it.
     */
    private static HashMap<Long, OSModel> osModelHashMap;

    static {
        ArbiterUtils.runprocess = new ArrayList<String>();
        ArbiterUtils.runnetstat = new ArrayList<String>();
        ArbiterUtils.mockapps = new ArrayList<String>();
        ArbiterUtils.usbdevices = new ArrayList<String>();
        ArbiterUtils.userca = new ArrayList<String>();
        ArbiterUtils.mContext = null;
        ArbiterUtils.isMagiskRunning = false;
        ArbiterUtils.gotX = false;
        ArbiterUtils.gotN = 0;
        ArbiterUtils.gotC = null;
        ArbiterUtils.gotI = null;
        ArbiterUtils.isuserca = false;
        ArbiterUtils.isusercainfo = "";
        ArbiterUtils.isg = -1;
        ArbiterUtils.isg2 = -1;
        ArbiterUtils.g = null;
        ArbiterUtils.i = null;
        ArbiterUtils.c = null;
        ArbiterUtils.p = null;
        ArbiterUtils.r = null;
        ArbiterUtils.z = null;
        ArbiterUtils.b_factor = null;
        ArbiterUtils.o_factor = null;
        ArbiterUtils.k_factor = null;
        ArbiterUtils.y_factor = null;
        ArbiterUtils.I_factor = null;
        ArbiterUtils.x_factor = null;
        ArbiterUtils.A_factor = null;
        ArbiterUtils.B_factor = null;
        ArbiterUtils.C_factor = null;
        ArbiterUtils.H_factor = null;
        ArbiterUtils.U_factor = null;
        ArbiterUtils.K_factor = null;
        ArbiterUtils.Y_factor = null;
        ArbiterUtils.R_factor = null;
        ArbiterUtils.D_factor = null;
        ArbiterUtils.osModelHashMap = new HashMap<Long, OSModel>();
    }

    /**
     * Result lists returned by the getters. set_runprocess and set_runnetstat replace their
     * content, BanUsbDevices fills usbdevices, and userCertInfo swaps in a new userca list object.
     */
    private static ArrayList<String> runprocess;
    private static ArrayList<String> runnetstat;
    private static ArrayList<String> mockapps;
    private static ArrayList<String> usbdevices;
    private static ArrayList<String> userca;
    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
    /**
     * Assigned only by initTasks. Until then, every method here that reads it throws a
     * NullPointerException inside its try block and returns its fallback value.
     */
    private static Context mContext;
    /**
     * True while initTasksThread is running. initTasks checks it so that a call during a run does
     * not start a second thread.
     */
    private static boolean isMagiskRunning;
    /**
     * Identical to the literal that initTasksThread inflates with Gzipdecompress and parses as an
     * Envparam when no usable stored config exists.
     */
    private static final String DEFAULT_JSON = "H4sIAAAAAAAAAHVVW3PqNhD+Lzw7cig307cQTMu0vDTtmfPGyNIaC8uSowvYp9P/3pUdCBCfGZClb3e/vVi7/neUjX4djZ9H0YjhJhecSzARK6iRYBE9IJomy9V4lqTT1etmmSTpav28TFfJZDObLJI0WUSv6fplnryO0/Fiuhg/v6SbWZIsF+uXdJ6+rKYb5BGBnZYQ5UZwGhVal92yB+VMG23VEZjbKgcmpwyippMZOAiLUNTU2gKPdm+/I7zxijmhVdTSIqf7AO2oUOikvOSiu000w22N25hTR2OSSQ/WUVZaUhtdRz3M9VlJTbmN36Hye4keiWscSuEUM13dmllfg/EWDOEUKgyhUzpoyXNhi30tauihjurh6EzILLatjZmk1saVsOxWM0hQWzCw8UkY56kc1Kk09xLiU6Ybm/fQgwMHVZwJFVPFjf62e+rTHRAEjqcPkosMJYJPm69GF8GQUSWY0SFoPgx/ZVMY8lBoSjd7C24I54/AoPVgfH0JUdvewc4NhdChQyxnEerWwn0grThT9ZWlh28YPup3PeeGVnDWpoylyLoAz7K/eh8KCMdwkOGZ/vbn3ok1OGwTqr7tiNV3avhn+4pKqdmeQ+YP+0CIWk/UVI+aH4EMcGD5HtEKeQ6hA0j5VWDzR9Rh2U6Cg34UhHoO8vT3eAj95PFwwkHBSUCTOTEMO9uEzr6pt/VXguZ69p+iIZ2+jW9QWtfx27XLaV1epkRYwBOcjELlwkA/C4LlpzxMC6Vt4XPtSddigpOr74riNCsx8PYypn7gJtjkklZCHTSxtTDCRQFrGgfqIBQQptHb32l32KrauzcwYUh0aqw9FqTSmZBA1VFQRURQ6dcy63QOnuKPFUJycvQuX5B/cNlWcCFS4AgVFhRDR9qzAiTmRra7tLN3AbI1RgbXrPqg3rp4duAKzTvVcJtJ2WqS+x8F1gAH9Um49iOEYe/XNDRzuvYWb5VgA2k4zhYsf84WjBRF5d75ZL5MFtPZL+P382Qyny+XP4vKesN8lYPpMmwsM6J25HuZ8ehndW2aF2vxU0BV/zpqSVumtXwUkqMkNLIKvw1cHqXlR3JL9b339Qe0maaG4zv/6+bW9k3H7u49Y/dnQilardHqUnr8NvMzxUQrzUqGI8RQssPta7cd/fc/rVSPtNQHAAA=";
    /**
     * updataEnvParam splits these from the Envparam fields with the same letter, and replaces
     * these six only when the source contains a comma. Here, c supplies name fragments to
     * userCertInfo, p and r supply file paths to the emulator and root checks, z supplies
     * service-name fragments to getInstallInputMethodInfo, and i is passed to
     * ParseElf32.initScanInject.
     */
    public static String[] g;
    public static String[] i;
    public static String[] c;
    public static String[] p;
    public static String[] r;
    public static String[] z;
    /**
     * Each one is the comma split of the Envparam field with the same letter. Unlike the six
     * arrays above, any non-null source replaces it, so a value without a comma, such as "abc",
     * gives the one-element array ["abc"].
     */
    public static String[] b_factor;
    public static String[] o_factor;
    public static String[] k_factor;
    public static String[] y_factor;
    public static String[] I_factor;
    public static String[] x_factor;
    public static String[] A_factor;
    public static String[] B_factor;
    public static String[] C_factor;
    public static String[] H_factor;
    public static String[] U_factor;
    public static String[] K_factor;
    public static String[] Y_factor;
    public static String[] R_factor;
    public static String[] D_factor;
    /**
     * antiH writes these. gotX becomes true once any of its changes or checks fires and is never
     * set back to false in this class. gotN counts hits for the latest call only, gotC holds the
     * entry class's package, and gotI holds the int field names joined with "|".
     */
    public static boolean gotX = false;
    public static int gotN = 0;
    public static String gotC = null;
    public static String gotI = null;
    /**
     * Written by userCertInfo: whether a user certificate's text contained one of the names in c,
     * and which name matched first.
     */
    public static boolean isuserca = false;
    public static String isusercainfo = "";
    public static int isg = -1;
    public static int isg2 = -1;

    public static ArrayList<String> getUsbdevices() {
        return ArbiterUtils.usbdevices;
    }

    /**
     * Keeps only the latest value, so after this call the list holds exactly one entry.
     */
    private static void set_runprocess(final String s) {
        ArbiterUtils.runprocess.clear();
        ArbiterUtils.runprocess.add(s);
    }

    private static void set_runnetstat(String s) {
        ArbiterUtils.runnetstat.clear();
        try {
            final String[] splits = s.split("&");
            if (splits.length == 2) {
                final String splitpkg = splits[1];
                if (!splitpkg.isEmpty()) {
                    final Vector<String> fileName = getFileName(splitpkg);
                    if (fileName != null) {
                        final String fnames = fileName.toString();
                        for (final String runnetstat : ArbiterUtils.runnetstat) {
                            if (runnetstat.contains(splitpkg)) {
                                return;
                            }
                        }
                        s = s.replace("::ffff:", "") + " " + fnames;
                    }
                }
            }
            ArbiterUtils.runnetstat.add(s);
        } catch (Throwable th) {
            ArbiterUtils.runnetstat.add(th.getMessage());
            ShadowLog.e("shadow", th.getMessage());
        }
    }

    /**
     * Collects the names of regular files under the package's /data/data lib folder that end in
     * ".so", ignoring case and surrounding spaces. A missing or unreadable folder gives an empty
     * Vector, because listFiles returns null. Only a thrown exception gives null.
     */
    private static Vector<String> getFileName(final String packageName) {
        final Vector<String> fnames = new Vector<String>();
        try {
            final File[] files = new File("/data/data/" + packageName + "/lib/").listFiles();
            if (files != null) {
                for (final File f : files) {
                    if (!f.isDirectory()) {
                        final String fname = f.getName();
                        if (fname.trim().toLowerCase().endsWith(".so")) {
                            fnames.add(fname);
                        }
                    }
                }
            }
            return fnames;
        } catch (Throwable t) {
            ShadowLog.e("shadow", t.getMessage());
            return null;
        }
    }

    public static ArrayList<String> get_runprocess() {
        return ArbiterUtils.runprocess;
    }

    public static ArrayList<String> get_mockapps() {
        return ArbiterUtils.mockapps;
    }

    public static ArrayList<String> get_runnetstat() {
        return ArbiterUtils.runnetstat;
    }

    /**
     * Runs the getprop command and returns its output, one line per entry. On failure the list
     * holds the exception message instead. The finally block destroys the process whenever one was
     * started.
     */
    public static ArrayList<String> get_prop() {
        final ArrayList<String> props = new ArrayList<String>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop");
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                props.add(line);
            }
            reader.close();
            return props;
        } catch (Throwable th) {
            props.add(th.getMessage());
            ShadowLog.e("shadow", th.getMessage());
            return props;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Runs the native allin call with a fixed argument, then repeats the USB/input scan and the
     * certificate scan. The last two do nothing useful unless initTasks has already set mContext
     * and loaded c.
     */
    public static void initallin() {
        Arbiter.allin("!@#SHADown&*SdkSD&NULL");
        BanUsbDevices();
        userCertInfo(ArbiterUtils.c);
    }

    /**
     * On API 23 and above, the mock-location app op is checked for this process's uid against a
     * fixed package name, and mode 0 (MODE_ALLOWED) counts as enabled. Earlier versions read the
     * ALLOW_MOCK_LOCATION secure setting, where anything other than "0" counts as enabled. A
     * missing setting, a null context or a denied check throws and yields false.
     */
    public static boolean isMockLocationEnabled() {
        boolean isOpen = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                final AppOpsManager optManager = (AppOpsManager) ArbiterUtils.mContext
                        .getSystemService(Context.APP_OPS_SERVICE);
                if (optManager.checkOp("android:mock_location", android.os.Process.myUid(),
                        "com.meituan.banma.shield") == 0) {
                    isOpen = true;
                } else {
                    isOpen = false;
                }
            } else {
                isOpen = !android.provider.Settings.Secure.getString(ArbiterUtils.mContext.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Throwable t) {
            return false;
        }
        return isOpen;
    }

    /**
     * Gzips the string's bytes in the platform default charset, then Base64-encodes them with
     * DEFAULT flags, which add line breaks. Null or empty input gives null, as does any failure.
     * Gzipdecompress reverses the steps.
     */
    public static String GzipCompress(final String contents) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final GZIPOutputStream zout = new GZIPOutputStream(out);
            zout.write(contents.getBytes());
            zout.close();
            final byte[] bytes = out.toByteArray();
            out.flush();
            out.close();
            final String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            return base64;
        } catch (Throwable e) {
            ShadowLog.e("shadow", e.getMessage());
            return null;
        }
    }

    /**
     * Base64-decodes the text, inflates it in 1024-byte reads, and rebuilds a String with the
     * default charset. Null or empty input, invalid Base64 and invalid gzip data all return null.
     */
    public static String Gzipdecompress(final String compressed) {
        try {
            if (TextUtils.isEmpty(compressed)) {
                return null;
            }
            final byte[] gzip = Base64.decode(compressed, Base64.DEFAULT);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final ByteArrayInputStream in = new ByteArrayInputStream(gzip);
            final GZIPInputStream ungzip = new GZIPInputStream(in);
            final int bufferSize = 1024;
            final byte[] buffer = new byte[bufferSize];
            while (true) {
                final int offset = ungzip.read(buffer, 0, buffer.length);
                // read returns -1 at end of stream. A return of 0 is also taken as the end here.
                if (offset <= 0) {
                    break;
                }
                out.write(buffer, 0, offset);
            }
            ungzip.close();
            in.close();
            out.close();
            return out.toString();
        } catch (Throwable e) {
            ShadowLog.e("shadow", e.getMessage());
            return null;
        }
    }

    /**
     * Returns 1 when an external input device's descriptor contains a U_factor entry, when the
     * descriptor summary contains a Y_factor entry, or when a USB device is attached together with
     * an external mouse. Otherwise it returns 0, and every exception also forces 0. Both device
     * preferences are cleared first, so a run that finds nothing leaves them empty.
     */
    public static int BanUsbDevices() {
        int ret = 0;
        ShadowPrefs.saveUsbDevice("");
        ShadowPrefs.saveUsb2Device("");
        try {
            final StringBuilder usbcsb = new StringBuilder();
            final UsbManager usbManager = (UsbManager) ArbiterUtils.mContext.getSystemService("usb");
            final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (deviceList == null) {
                return ret;
            }
            final Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            boolean isu = false;
            // Only the first device in the USB map is examined. isu records that at least one USB
            // device is attached, and that device's details are written only on API 21 and above.
            if (deviceIterator.hasNext()) {
                final UsbDevice device = deviceIterator.next();
                device.getDeviceClass();
                isu = true;
                if (Build.VERSION.SDK_INT >= 21) {
                    usbcsb.append("ProductName=");
                    usbcsb.append(device.getProductName());
                    usbcsb.append("\n");
                    usbcsb.append("ManufacturerName=");
                    usbcsb.append(device.getManufacturerName());
                    usbcsb.append("\n");
                    usbcsb.append("DeviceName=");
                    usbcsb.append(device.getDeviceName());
                    usbcsb.append("\n");
                    usbcsb.append("DeviceId=");
                    usbcsb.append(device.getDeviceId());
                    usbcsb.append("\n");
                    usbcsb.append("VendorId=");
                    usbcsb.append(device.getVendorId());
                    usbcsb.append("\n");
                    usbcsb.append("ProductId=");
                    usbcsb.append(device.getProductId());
                    usbcsb.append("\n");
                }
            }
            // Input devices are scanned only on API 16 and above. On older versions the method
            // returns 0 without saving an external-device string.
            final InputManager im = (InputManager) ArbiterUtils.mContext.getSystemService("input");
            if (Build.VERSION.SDK_INT >= 16) {
                final int[] ids = im.getInputDeviceIds();
                final StringBuilder sb = new StringBuilder();
                ShadowPrefs.saveUsbDevice("");
                ShadowPrefs.saveUsb2Device("");
                for (int i = 0; i < ids.length; ++i) {

                    final InputDevice device2 = im.getInputDevice(ids[i]);
                    boolean isMouse = false;
                    boolean isKeyboard = false;
                    boolean isUnknown = false;
                    boolean isExternal = false;
                    boolean isSource = false;
                    // Below API 21 every flag stays false, so no input device counts as external.
                    // Only an empty external-device string is saved.
                    if (Build.VERSION.SDK_INT >= 21) {
                        isMouse = device2.supportsSource(InputDevice.SOURCE_MOUSE);
                        isKeyboard = device2.supportsSource(InputDevice.SOURCE_KEYBOARD);
                        isUnknown = device2.supportsSource(InputDevice.SOURCE_UNKNOWN);
                        isSource = device2.supportsSource(InputDevice.SOURCE_ANY);
                        // Whether a device is external is read from the text of its toString
                        // output, so this depends on that text containing "Location: external".
                        isExternal = device2.toString().contains("Location: external");
                    }
                    if (isExternal) {
                        // Each external device with a descriptor adds "descriptor[name,usb,kind]&"
                        // to the summary, with "usb," present only when isu is set. For example, a
                        // mouse gives "ab12[Some Mouse,usb,mouse]&". The kind is the first of
                        // mouse, keyboard, unknown or any that the device reports.
                        if (device2.getDescriptor() != null) {
                            sb.append(device2.getDescriptor());
                            sb.append("[");
                            sb.append(device2.getName());
                            sb.append(",");
                            if (isu) {
                                sb.append("usb,");
                            }
                            if (isMouse) {
                                sb.append("mouse");
                            } else if (isKeyboard) {
                                sb.append("keyboard");
                            } else if (isUnknown) {
                                sb.append("unknown");
                            } else if (isSource) {
                                sb.append("any");
                            } else {
                                sb.append(device2.getSources());
                            }
                            sb.append("]");
                            sb.append("&");
                        }
                        // Each U_factor entry found inside the descriptor overwrites the saved USB
                        // device with name&descriptor&kind, so with several matches the last write
                        // stays. This result does not depend on isu.
                        if (ArbiterUtils.U_factor != null && ArbiterUtils.U_factor.length > 0) {
                            final String[] u_factor = ArbiterUtils.U_factor;
                            for (int length2 = u_factor.length, j = 0; j < length2; ++j) {
                                final String u = u_factor[j];
                                if (device2.getDescriptor() != null && device2.getDescriptor().contains(u)) {
                                    if (isMouse) {
                                        ShadowPrefs.saveUsbDevice(device2.getName() + "&" + device2.getDescriptor() + "&mouse");
                                    } else if (isKeyboard) {
                                        ShadowPrefs.saveUsbDevice(device2.getName() + "&" + device2.getDescriptor() + "&keyboard");
                                    } else if (isUnknown) {
                                        ShadowPrefs.saveUsbDevice(device2.getName() + "&" + device2.getDescriptor() + "&unknown");
                                    } else if (isSource) {
                                        ShadowPrefs.saveUsbDevice(device2.getName() + "&" + device2.getDescriptor() + "&any");
                                    } else {
                                        ShadowPrefs.saveUsbDevice(device2.getName() + "&" + device2.getDescriptor() + "&" + device2.getSources());
                                    }
                                    ret = 1;
                                }
                            }
                        }
                    }
                    // With a USB device attached and an external mouse present, usbdevices is
                    // replaced by the input device text plus the USB details. The loop then stops
                    // with 1. The external-device summary is still saved after the loop, holding
                    // the devices gathered up to that point.
                    if (isu && isMouse && isExternal) {
                        ArbiterUtils.usbdevices.clear();
                        ArbiterUtils.usbdevices.add(device2.toString() + "\n" + usbcsb.toString());
                    }
                    if (isMouse && isExternal && isu) {
                        ret = 1;
                        break;
                    }
                    // Every pass tests Y_factor against the whole summary built so far. Because
                    // the summary only grows, once it matches it is saved again on each later
                    // pass, and the usb2 preference ends with the summary as of the last device
                    // processed.
                    if (ArbiterUtils.Y_factor != null && ArbiterUtils.Y_factor.length > 0) {
                        final String[] y_factor = ArbiterUtils.Y_factor;
                        for (int length2 = y_factor.length, j = 0; j < length2; ++j) {
                            final String y = y_factor[j];
                            if (!sb.toString().contains(y)) {
                                continue;
                            }
                            ShadowPrefs.saveUsb2Device(sb.toString());
                            ret = 1;
                        }
                    }
                }
                ShadowPrefs.saveExternalDevice(sb.toString());
            }
        } catch (Throwable th) {
            ShadowLog.e("shadow", th.getMessage());
            ret = 0;
        }
        return ret;
    }

    /**
     * Compares the upper-case hex MD5 of the package's first signing certificate with the entries
     * of qms. A match therefore needs upper-case 32-digit hex entries. Null qms or an unknown
     * package gives false.
     */
    private static boolean getSignMd5(final Context context, final String pkgName, final String[] qms) {
        boolean ret = false;
        if (qms == null) {
            return false;
        }
        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 64);
            final Signature[] signs = pi.signatures;
            final String x = encryptionMD5(signs[0].toByteArray()).toUpperCase();
            ret = Arrays.asList(qms).contains(x);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds lower-case hex with two digits per byte. For example, 0x0A has toHexString "a", which
     * is padded to "0a", while 0xF3 gives "f3" unchanged. If no MD5 implementation is available,
     * the result is an empty string.
     */
    private static String encryptionMD5(final byte[] byteStr) {
        MessageDigest messageDigest = null;
        final StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            final byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; ++i) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    /**
     * A null context is ignored. A non-null context is always stored, but while a run is active no
     * new thread is started.
     */
    public static void initTasks(final Context context) {
        if (context == null) {
            return;
        }
        ArbiterUtils.mContext = context;
        if (ArbiterUtils.isMagiskRunning) {
            return;
        }
        new initTasksThread().start();
    }

    /**
     * Null certnames leaves the earlier results untouched. Otherwise only aliases starting with
     * "user" (user-installed entries of AndroidCAStore) are examined, and each adds a map string
     * with its version, alias, subject and issuer. The scan stops right after the first
     * certificate whose lower-cased text contains a listed name, also lower-cased.
     */
    private static void userCertInfo(final String[] certnames) {
        if (certnames == null) {
            return;
        }
        final ArrayList<String> caInfos = new ArrayList<String>();
        ArbiterUtils.isuserca = false;
        ArbiterUtils.isusercainfo = "";
        try {
            final KeyStore keystore = KeyStore.getInstance("AndroidCAStore");
            keystore.load(null, null);
            final Enumeration<String> e = keystore.aliases();
            while (e.hasMoreElements()) {
                final String alias = e.nextElement();
                if (alias.startsWith("user")) {
                    final Map<String, String> m = new HashMap<String, String>();
                    final X509Certificate xCert = (X509Certificate) keystore.getCertificate(alias);
                    final String certString = xCert.toString().toLowerCase();
                    for (int i = 0; i < certnames.length; ++i) {
                        if (certString.contains(certnames[i].toLowerCase())) {
                            ArbiterUtils.isusercainfo = certnames[i];
                            ArbiterUtils.isuserca = true;
                            break;
                        }
                    }
                    m.put("version", String.valueOf(xCert.getVersion()));
                    m.put("alias", alias);
                    m.put("subjectdn", xCert.getSubjectDN().getName());
                    m.put("isuserdn", xCert.getIssuerDN().getName());
                    caInfos.add(m.toString());
                }
                if (ArbiterUtils.isuserca) {
                    break;
                }
            }
        } catch (Throwable th) {
            // On failure the stack trace is kept as the last list entry, and the match flag is
            // forced to false even if a name had already matched.
            ArbiterUtils.isuserca = false;
            caInfos.add(Arrays.toString(th.getStackTrace()));
            ArbiterUtils.userca.clear();
            ArbiterUtils.userca = caInfos;
            return;
        }
        // The old list is cleared before the new one replaces it, so a reference obtained earlier
        // from getUserCertInfo turns empty rather than holding stale entries.
        ArbiterUtils.userca.clear();
        ArbiterUtils.userca = caInfos;
    }

    public static ArrayList<String> getUserCertInfo() {
        return ArbiterUtils.userca;
    }

    // Finds the entry class at the bottom of the call stack and, if it is not the zygote,
    // forces its static flags and clears static maps that mention this app.
    public static boolean antiH(final Context context) {
        final StringBuilder hooksb = new StringBuilder();
        try {
            // Throwing and catching locally produces an exception whose stack trace reaches down
            // to the class that started the process.
            throw new Exception("");
        } catch (Exception ex) {
            try {
                StackTraceElement[] stack;
                ArbiterUtils.gotN = 0;
                // Below Android P the stack comes from Throwable's private native methods reached
                // by reflection. On P and above it comes from the caught exception itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    final ClassLoader loader = context.getClassLoader();
                    final Class<?> cls = loader.loadClass("java.lang.Throwable");
                    final Method nativeFillInStackTrace = cls.getDeclaredMethod("nativeFillInStackTrace");
                    nativeFillInStackTrace.setAccessible(true);
                    final Object nativeStackState = nativeFillInStackTrace.invoke(null);
                    final Method nativeGetStackTrace = cls.getDeclaredMethod("nativeGetStackTrace", Object.class);
                    nativeGetStackTrace.setAccessible(true);
                    stack = (StackTraceElement[]) nativeGetStackTrace.invoke(null, nativeStackState);
                } else {
                    stack = ex.getStackTrace();
                }
                if (stack.length <= 0) {
                    return ArbiterUtils.gotX;
                }
                boolean isJava2 = false;
                // A VM version with a major number of 2 or more, for example "2.1.0" giving 2,
                // uses the last stack frame as the entry class. Older VMs use the second-to-last
                // frame. A version string without a dot makes substring throw, and the outer catch
                // handles it.
                final String vmVersion = System.getProperty("java.vm.version");
                final int firstDotPos = vmVersion.indexOf(".");
                final String fullClassName;
                if (Integer.valueOf(vmVersion.substring(0, firstDotPos)) >= 2) {
                    isJava2 = true;
                    fullClassName = stack[stack.length - 1].getClassName();
                } else {
                    fullClassName = stack[stack.length - 2].getClassName();
                }
                // When the process started normally from ZygoteInit, nothing is changed and the
                // current gotX is returned.
                if (fullClassName.equals("com.android.internal.os.ZygoteInit")) {
                    return ArbiterUtils.gotX;
                }
                final ClassLoader appClassLoader = ClassLoader.getSystemClassLoader();
                final Class targetCls = appClassLoader.loadClass(fullClassName);
                ArbiterUtils.gotC = targetCls.getPackage().getName();
                final Field[] fields = targetCls.getDeclaredFields();
                for (final Field field : fields) {
                    field.setAccessible(true);
                    final String fieldType = field.getGenericType().toString();
                    final String fieldName = field.getName();
                    final ClassLoader appclassloader = ClassLoader.getSystemClassLoader();
                    final Class adexpressclass = appclassloader.loadClass(fullClassName);
                    final Field myField = adexpressclass.getDeclaredField(fieldName);
                    myField.setAccessible(true);
                    // A field name containing both strings returns at once with the current gotX,
                    // without writing gotI.
                    if (fieldName.contains("PRELOADED_CLASSES") && fieldName.contains("PRELOAD_GC_THRESHOLD")) {
                        return ArbiterUtils.gotX;
                    }
                    // Every static boolean field is set to true and every static int field to 1.
                    // Only the int fields add to gotN and are named in gotI. For static fields,
                    // Field.set ignores its first argument, so passing the field name there has no
                    // effect on which field is written.
                    if (fieldType.equals("boolean") && Modifier.isStatic(myField.getModifiers())) {
                        myField.set(fieldName, Boolean.TRUE);
                        ArbiterUtils.gotX = true;
                    }
                    if (!fieldType.equals("int") || !Modifier.isStatic(myField.getModifiers())) {
                        continue;
                    }
                    myField.set(fieldName, 1);
                    ArbiterUtils.gotX = true;
                    ArbiterUtils.gotN++;
                    hooksb.append(fieldName);
                    hooksb.append("|");
                }
                ArbiterUtils.gotI = hooksb.toString();
                // Static native methods whose return type text contains "boolean" are invoked with
                // no arguments. Each of the four named methods adds one to gotN when its result
                // matches the value expected for the current VM branch. A method that needs
                // arguments throws, and the outer catch ends the scan.
                final Method[] md = targetCls.getDeclaredMethods();
                for (final Method m : md) {
                    m.setAccessible(true);
                    final String methodName = m.getName();
                    if (Modifier.isNative(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
                            && m.getGenericReturnType().toString().contains("boolean")) {
                        final Boolean result = (Boolean) m.invoke(null, new Object[0]);
                        if (methodName.equals("hadInitErrors") && !result && isJava2) {
                            ArbiterUtils.gotX = true;
                            ArbiterUtils.gotN++;
                        }
                        if (methodName.equals("initXResourcesNative") && result && isJava2) {
                            ArbiterUtils.gotX = true;
                            ArbiterUtils.gotN++;
                        }
                        if (methodName.equals("startsSystemServer") && result && isJava2) {
                            ArbiterUtils.gotX = true;
                            ArbiterUtils.gotN++;
                        }
                        if (!methodName.equals("initNative") || isJava2 || !result) {
                            continue;
                        }
                        ArbiterUtils.gotX = true;
                        ArbiterUtils.gotN++;
                    }
                }
                // The helper jar path depends on the VM branch: a framework jar named after the
                // entry class on newer VMs, or an installer bin folder named after its package on
                // older ones. The first dex entry in that package ending in "Helpers" is then
                // loaded.
                try {
                    final String className = targetCls.getSimpleName();
                    String filePath;
                    if (isJava2) {
                        filePath = "/system/framework/" + className + ".jar";
                    } else {
                        filePath = "/data/data/" + targetCls.getPackage().getName() + ".installer/bin/" + className + ".jar";
                    }
                    final String hclass = getClassName(targetCls.getPackage().getName(), filePath);
                    if (hclass == null) {
                        return ArbiterUtils.gotX;
                    }
                    final ClassLoader appclassloader2 = ClassLoader.getSystemClassLoader();
                    final Class adexpressclass2 = appclassloader2.loadClass(hclass);
                    final Field[] sfs = adexpressclass2.getDeclaredFields();
                    final int sfslen = sfs.length;
                    for (int ii = 0; ii < sfslen; ++ii) {
                        final Field sf = sfs[ii];
                        sf.setAccessible(true);
                        final String sft = sf.getGenericType().toString();
                        // Static HashMap fields whose printed contents contain either of two fixed
                        // strings are cleared. Each cleared map adds one to gotN and appends its
                        // contents to hooksb.
                        if (sft.startsWith("java.util.HashMap")) {
                            if (Modifier.isStatic(sf.getModifiers())) {
                                new HashMap<String, String>();
                                final Map<String, String> arrMap = (Map<String, String>) sf.get(sf.getName());
                                if (arrMap != null && (arrMap.toString()
                                        .contains("meituan") || arrMap.toString().contains("sankuai"))) {
                                    ArbiterUtils.gotX = true;
                                    ArbiterUtils.gotN++;
                                    hooksb.append(arrMap.toString());
                                    hooksb.append("|");
                                    arrMap.clear();
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    ShadowLog.e("shadow", th.getMessage());
                }
            } catch (Throwable th2) {
                ShadowLog.e("shadow", th2.getMessage());
                ArbiterUtils.gotI = hooksb.toString();
            }
            return ArbiterUtils.gotX;
        }
    }

    /**
     * Opens the jar as a DexFile and returns the first entry that contains pkgName and ends with
     * "Helpers". A missing file or no match returns null, and the DexFile is closed in every path
     * that opened it.
     */
    private static String getClassName(final String pkgName, final String path) {
        DexFile dex = null;
        try {
            dex = new DexFile(path);
            final Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
                final String entry = entries.nextElement();
                if (entry.contains(pkgName) && entry.endsWith("Helpers")) {
                    return entry;
                }
            }
        } catch (Throwable t) {
            ShadowLog.e("shadow", t.getMessage());
        } finally {
            if (dex != null) {
                try {
                    dex.close();
                } catch (Throwable t2) {
                }
            }
        }
        return null;
    }

    /**
     * Returns text only after antiH has set gotX and found a package. For example, gotC "a.b",
     * gotN 2 and gotI "x|y|" give "h[a.b&2|x|y|]".
     */
    public static String gotH() {
        if (!ArbiterUtils.gotX || ArbiterUtils.gotC == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("h");
        sb.append("[");
        sb.append(ArbiterUtils.gotC);
        sb.append("&");
        sb.append(ArbiterUtils.gotN);
        sb.append("|");
        sb.append(ArbiterUtils.gotI);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns label&package&service for the first input method without a settings activity whose
     * service name contains any z entry, ignoring case. Each such method examined up to the match
     * is passed to Arbiter.setinfo. Null z or context, no manager, no match or a failure gives an
     * empty string.
     */
    public static String getInstallInputMethodInfo(final Context context) {
        if (ArbiterUtils.z == null) {
            return "";
        }
        if (context == null) {
            return "";
        }
        String txt = "";
        try {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            if (imm == null) {
                return "";
            }
            final List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
            if (inputMethodList == null) {
                return "";
            }
            final Iterator<InputMethodInfo> it = inputMethodList.iterator();
            boolean isReturn = false;
            while (it.hasNext()) {
                // A match found on one pass is returned at the top of the next pass. If it was the
                // last method, the final return after the loop returns it.
                if (isReturn) {
                    return txt;
                }
                final InputMethodInfo imi = it.next();
                final String pn = imi.getPackageName();
                final String sn = imi.getServiceName();
                if (imi.getSettingsActivity() == null) {
                    if (ArbiterUtils.z.length > 0) {
                        if (pn != null) {
                            if (sn != null) {
                                Arbiter.setinfo(sn);
                                final CharSequence cs = imi.loadLabel(context.getPackageManager());
                                for (final String ss : ArbiterUtils.z) {
                                    if (sn.toLowerCase().contains(ss.toLowerCase())) {
                                        txt = cs + "&" + pn + "&" + sn;
                                        isReturn = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            txt = "";
        }
        return txt;
    }

    /**
     * Returns the name of the first D_factor class that the system class loader can load. It
     * returns an empty string when D_factor is null or empty or when none of the classes loads.
     */
    private static String getFeatureClass() {
        String retx = "";
        if (ArbiterUtils.D_factor == null || ArbiterUtils.D_factor.length <= 0) {
            return "";
        }
        final int len = ArbiterUtils.D_factor.length;
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                retx = "";
                try {
                    final String classname = ArbiterUtils.D_factor[i];
                    try {
                        final ClassLoader x = ClassLoader.getSystemClassLoader();
                        final Class cls = x.loadClass(classname);
                        retx = cls.getName();
                        break;
                    } catch (Exception e2) {
                    }
                } catch (Throwable e) {
                    return retx;
                }
            }
            return retx;
        }
        return "";
    }

    /**
     * Clears the emulator preference, then saves and returns the first path in caps that exists.
     * If no path exists, the preference stays empty and the method returns the last entry checked.
     * Null caps returns an empty string without clearing the preference.
     */
    private static String getEmulatorInfo(final String[] caps) {
        String rets = "";
        if (caps == null) {
            return "";
        }
        ShadowPrefs.setIsEmulator("");
        final int len = caps.length;
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                rets = "";
                try {
                    rets = caps[i];
                    final File f = new File(rets);
                    if (f.exists()) {
                        ShadowPrefs.setIsEmulator(rets);
                        return rets;
                    }
                } catch (Throwable e) {
                    return "";
                }
            }
            return rets;
        }
        return "";
    }

    /**
     * The root flag is reset to 0 first, then set to 1 as soon as any listed path exists. Null or
     * empty caps therefore leaves it at 0.
     */
    private static void getRootInfo(final String[] caps) {
        ShadowPrefs.setIsRoot(0);
        if (caps == null) {
            return;
        }
        if (caps.length <= 0) {
            return;
        }
        try {
            for (final String rets : caps) {
                final File f = new File(rets);
                if (f.exists()) {
                    ShadowPrefs.setIsRoot(1);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the top activity of the most recent running task belongs to this app's
     * package. A null context, no task information or any exception gives false.
     */
    public static boolean isApplicationForeground(final Context context) {
        if (context == null) {
            return false;
        }
        try {
            final ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService("activity");
            if (am != null) {
                final List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    final ComponentName componentInfo = runningTaskInfos.get(0).topActivity;
                    return componentInfo != null && context.getPackageName().equals(componentInfo.getPackageName());
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Counts the distinct process names of content providers that pkgname itself declares under
     * its uid. Map keys remove duplicates, so ten providers that share one process count once.
     * Forty or more distinct names gives true, and an unknown package gives false.
     */
    public static boolean isVAapp(final String pkgname) {
        final Map<String, Integer> processNameMap = new HashMap<String, Integer>();
        try {
            final ApplicationInfo pAi = ArbiterUtils.mContext.getPackageManager().getApplicationInfo(pkgname, 0);
            if (pAi != null) {
                final List<ProviderInfo> providers = ArbiterUtils.mContext.getPackageManager().queryContentProviders((String) null, pAi.uid, 0);
                if (providers != null && providers.size() > 0) {
                    for (final ProviderInfo info : providers) {
                        if (pkgname.equals(info.packageName)) {
                            processNameMap.put(info.processName, 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ShadowLog.e("shadow", Log.getStackTraceString((Throwable) ex));
        }
        final int count = 40;
        return processNameMap.size() >= count;
    }

    /**
     * Lists the file names in the package's native library folder. If that list is empty, it lists
     * the shared_prefs folder under the package's data files instead. An empty name or an unknown
     * package gives an empty string.
     */
    public static String getAppFeatureInfo(final String pkgname) {
        if (TextUtils.isEmpty((CharSequence) pkgname)) {
            return "";
        }
        String result = "";
        try {
            final ApplicationInfo pAi = ArbiterUtils.mContext.getPackageManager().getApplicationInfo(pkgname, 0);
            result = getFileInfo(pAi.nativeLibraryDir);
            if (TextUtils.isEmpty((CharSequence) result)) {
                result = getFileInfo("/data/data/" + pkgname + "/files/shared_prefs");
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Joins service names, each followed by its permission in brackets when one is set, with a
     * trailing comma. For example, service A with permission P and service B without one give
     * "A[P],B,".
     */
    public static String getAppService(final String pkgname) {
        if (TextUtils.isEmpty((CharSequence) pkgname)) {
            return "";
        }
        String result = "";
        try {
            final PackageInfo pinfo = ArbiterUtils.mContext.getPackageManager().getPackageInfo(pkgname, 4);
            if (pinfo != null && pinfo.services != null) {
                for (final ServiceInfo service : pinfo.services) {
                    result = result + service.name;
                    if (service.permission != null) {
                        result = result + "[" + service.permission + "]";
                    }
                    result += ",";
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Joins the names of regular files with commas. Directories still get a separator but no name,
     * so the sequence a.so, sub (a directory), b.so gives "a.so,,b.so". A missing or empty folder
     * gives an empty string.
     */
    private static String getFileInfo(final String dir) {
        final StringBuilder sb = new StringBuilder();
        final File innerFile = new File(dir);
        if (!innerFile.exists()) {
            return "";
        }
        final File[] list = innerFile.listFiles();
        if (list == null || list.length == 0) {
            return "";
        }
        for (int i = 0; i < list.length; ++i) {
            if (list[i].isFile()) {
                sb.append(list[i].getName());
            }
            if (i < list.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * A null envparam changes nothing. Each non-null field replaces its array and leaves the
     * others as they were, so repeated calls merge configs field by field.
     */
    public static void updataEnvParam(final ShadowContentConfigResult.Envparam envparam) {
        if (envparam == null) {
            return;
        }
        try {
            // The first six arrays are replaced only when the value contains a comma. Therefore
            // "x,y" becomes ["x","y"], while a single value such as "x" leaves the old array in
            // place.
            if (envparam.g != null && envparam.g.contains(",")) {
                ArbiterUtils.g = envparam.g.split(",");
            }
            if (envparam.i != null && envparam.i.contains(",")) {
                ArbiterUtils.i = envparam.i.split(",");
            }
            if (envparam.c != null && envparam.c.contains(",")) {
                ArbiterUtils.c = envparam.c.split(",");
            }
            if (envparam.p != null && envparam.p.contains(",")) {
                ArbiterUtils.p = envparam.p.split(",");
            }
            if (envparam.r != null && envparam.r.contains(",")) {
                ArbiterUtils.r = envparam.r.split(",");
            }
            if (envparam.z != null && envparam.z.contains(",")) {
                ArbiterUtils.z = envparam.z.split(",");
            }
            if (envparam.b != null) {
                try {
                    ArbiterUtils.b_factor = envparam.b.split(",");
                } catch (Exception ex) {
                }
            }
            // The second element of o is also parsed as an integer. For example, "x,5" sets
            // ViewEventOb.shortFactor to 5, "x,0" leaves it unchanged, and "x,y" fails the parse,
            // which is ignored.
            if (envparam.o != null && envparam.o.contains(",")) {
                ArbiterUtils.o_factor = envparam.o.split(",");
                try {
                    if (ArbiterUtils.o_factor != null) {
                        if (ArbiterUtils.o_factor.length >= 2) {
                            final int sleeptime = Integer.valueOf(ArbiterUtils.o_factor[1]);
                            if (sleeptime >= 1) {
                                ViewEventOb.shortFactor = sleeptime;
                            }
                        }
                    }
                } catch (Exception ex2) {
                }
            }
            if (envparam.k != null) {
                try {
                    ArbiterUtils.k_factor = envparam.k.split(",");
                } catch (Exception ex3) {
                }
            }
            if (envparam.y != null) {
                try {
                    ArbiterUtils.y_factor = envparam.y.split(",");
                } catch (Exception ex4) {
                }
            }
            if (envparam.I != null) {
                try {
                    ArbiterUtils.I_factor = envparam.I.split(",");
                } catch (Exception ex5) {
                }
            }
            if (envparam.x != null) {
                try {
                    ArbiterUtils.x_factor = envparam.x.split(",");
                } catch (Exception ex6) {
                }
            }
            if (envparam.A != null) {
                try {
                    ArbiterUtils.A_factor = envparam.A.split(",");
                } catch (Exception ex7) {
                }
            }
            if (envparam.B != null) {
                try {
                    ArbiterUtils.B_factor = envparam.B.split(",");
                } catch (Exception ex8) {
                }
            }
            if (envparam.C != null) {
                try {
                    ArbiterUtils.C_factor = envparam.C.split(",");
                } catch (Exception ex9) {
                }
            }
            // The raw H string is also saved in preferences, because checkTrace reads it from
            // there rather than from H_factor.
            if (envparam.H != null) {
                try {
                    ShadowPrefs.saveHfactor(envparam.H);
                    ArbiterUtils.H_factor = envparam.H.split(",");
                } catch (Exception ex10) {
                }
            }
            if (envparam.U != null) {
                try {
                    ArbiterUtils.U_factor = envparam.U.split(",");
                } catch (Exception ex11) {
                }
            }
            if (envparam.K != null) {
                try {
                    ArbiterUtils.K_factor = envparam.K.split(",");
                } catch (Exception ex12) {
                }
            }
            if (envparam.Y != null) {
                try {
                    ArbiterUtils.Y_factor = envparam.Y.split(",");
                } catch (Exception ex13) {
                }
            }
            if (envparam.R != null) {
                try {
                    ArbiterUtils.R_factor = envparam.R.split(",");
                } catch (Exception ex14) {
                }
            }
            if (envparam.D != null) {
                try {
                    ArbiterUtils.D_factor = envparam.D.split(",");
                } catch (Exception ex15) {
                }
            }
        } catch (Throwable th) {
            ShadowLog.e("shadow", "updataEnvParam Fail." + th.getLocalizedMessage());
        }
    }

    /**
     * Reads only the first line of /proc/cpuinfo. The result is true when that line, lower-cased
     * with US locale, contains "arch64", for example a line naming AArch64. A missing file, an
     * empty first line or a read error gives false.
     */
    public static boolean isCPUInfo64() {
        final File cpuinfo = new File("/proc/cpuinfo");
        if (cpuinfo.exists()) {
            BufferedReader reader = null;
            FileInputStream ins = null;
            try {
                final int bufferSize = 512;
                ins = new FileInputStream(cpuinfo);
                reader = new BufferedReader(new InputStreamReader(ins), bufferSize);
                final String str = reader.readLine();
                if (str != null && str.length() > 0 && str.toLowerCase(Locale.US).contains("arch64")) {
                    return true;
                }
            } catch (Throwable th) {
                return false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only apps whose APK is under /data/app/ are examined. Hits go to four separate preference
     * lists: matching library files, native-check results, matching service names and matching dex
     * class names. Failures are logged and end the scan early.
     */
    public static void getClasses(final Context context, final String pkgName, final ArrayList<String> caps) {
        try {
            final String teststr = context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
            if (teststr.startsWith("/data/app/")) {
                final String nativeLibraryDir = context.getPackageManager().getApplicationInfo(pkgName, 0).nativeLibraryDir;
                if (caps != null && caps.size() > 0) {
                    for (final String l : caps) {
                        // Each caps entry is appended straight onto the library folder path with
                        // no separator in between. To name a file inside that folder, an entry
                        // must therefore start with its own "/".
                        final File testf = new File(nativeLibraryDir + l);
                        if (testf.exists()) {
                            ShadowPrefs.appendAppHitList2(pkgName + "&" + l);
                        }
                    }
                }
                final File path = new File(nativeLibraryDir);
                if (path.listFiles() != null) {
                    for (final File ff : path.listFiles()) {
                        if (ff != null) {
                            if (ff.exists()) {
                                // B_factor is joined with "|", so ["x","y"] becomes "x|y". That
                                // string is passed to Arbiter.enhanceCheck2 along with each
                                // library file's path and name, and any non-empty result is
                                // recorded.
                                if (ArbiterUtils.B_factor != null && ArbiterUtils.B_factor.length > 0) {
                                    final StringBuilder bsb = new StringBuilder();
                                    for (int i = 0; i < ArbiterUtils.B_factor.length; ++i) {
                                        bsb.append(ArbiterUtils.B_factor[i]);
                                        if (i < ArbiterUtils.B_factor.length - 1) {
                                            bsb.append("|");
                                        }
                                    }
                                    final String facc = Arbiter.enhanceCheck2(ff.getAbsolutePath(), ff.getName(), bsb.toString());
                                    if (!TextUtils.isEmpty((CharSequence) facc)) {
                                        if (!TextUtils.isEmpty((CharSequence) facc)) {
                                            ShadowPrefs.appendAppHitList3(pkgName + "&" + facc);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                final PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, 4);
                if (pinfo != null && pinfo.services != null) {
                    final ServiceInfo[] services = pinfo.services;
                    for (final ServiceInfo service : services) {
                        // Each A_factor entry contained in a service name appends its own record,
                        // so one service that matches two entries is recorded twice.
                        if (ArbiterUtils.A_factor != null && ArbiterUtils.A_factor.length > 0) {
                            for (final String ss : ArbiterUtils.A_factor) {
                                if (service.name.contains(ss)) {
                                    ShadowPrefs.appendAppHitList1(pkgName + "&" + service.name);
                                }
                            }
                        }
                    }
                }
                // The APK's class entries are scanned only when C_factor has entries. Only the
                // first entry that contains any factor is recorded, and the dex file is closed
                // even if the scan throws.
                if (ArbiterUtils.C_factor != null && ArbiterUtils.C_factor.length > 0) {
                    final DexFile dex = new DexFile(teststr);
                    try {
                        boolean stop = false;
                        final Enumeration<String> entries = dex.entries();
                        while (entries.hasMoreElements() && !stop) {
                            final String entry = entries.nextElement();
                            for (final String factor : ArbiterUtils.C_factor) {
                                if (entry.contains(factor)) {
                                    ShadowPrefs.appendAppHitList4(pkgName + "&" + entry);
                                    stop = true;
                                    break;
                                }
                            }
                        }
                    } finally {
                        dex.close();
                    }
                }
            }
        } catch (Throwable th) {
            ShadowLog.e("shadow", Log.getStackTraceString(th));
        }
    }

    /**
     * Returns a summary of another installed app and records any hits in preference lists 1, 2, 5,
     * 6 and 7. The own package returns an empty string at once. A package outside /data/app/
     * returns an empty string, though the map and lib-path checks still run for it.
     */
    public static String getClasses(final Context context, final String pkgName, final HashMap map, final ArrayList<String> x) {
        final StringBuilder tsb = new StringBuilder();
        String teststr = "";
        try {
            if (context.getPackageName().equals(pkgName)) {
                return "";
            }
            try {
                // The package is recorded in list 6 whenever the map holds it as a key, whatever
                // value the key maps to.
                if (map != null && map.size() > 0 && map.containsKey(pkgName)) {
                    ShadowPrefs.appendAppHitList6(pkgName);
                }
            } catch (Exception ex2) {
            }
            // The folder path has no trailing slash, so as in the other overload each x entry
            // needs a leading "/" to name a file inside it.
            final String libDir = "/data/data/" + pkgName + "/lib";
            if (x != null && x.size() > 0) {
                for (final String s8 : x) {
                    final File testf = new File(libDir + s8);
                    if (testf.exists()) {
                        ShadowPrefs.appendAppHitList2(pkgName + "&" + s8);
                    }
                }
            }
            final ApplicationInfo pApi = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (pApi != null) {
                teststr = pApi.sourceDir;
                if (teststr != null) {
                    if (teststr.startsWith("/data/app/")) {
                        // The summary has the form name[meta keys][library files][services], where
                        // each bracket appears only when its data could be read. For example, one
                        // meta key k, one library a.so and one service S give
                        // "pkg[k,][a.so,][S,]".
                        tsb.append(pkgName);
                        try {
                            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, 128);
                            if (ai.metaData != null) {
                                final Set<String> metaKeys = ai.metaData.keySet();
                                if (metaKeys != null && !metaKeys.isEmpty()) {
                                    tsb.append("[");
                                    for (final String key : metaKeys) {
                                        tsb.append(key);
                                        tsb.append(",");
                                        // A meta-data key is recorded in list 7 only when it
                                        // equals a K_factor entry exactly. Partial matches do not
                                        // count.
                                        if (ArbiterUtils.K_factor != null && ArbiterUtils.K_factor.length > 0) {
                                            for (final String mft : ArbiterUtils.K_factor) {
                                                if (key.equals(mft)) {
                                                    ShadowPrefs.appendAppHitList7(pkgName + "&" + key);
                                                }
                                            }
                                        }
                                    }
                                    tsb.append("]");
                                }
                            }
                        } catch (Throwable th) {
                        }
                        try {
                            final String nativeLibraryDir = pApi.nativeLibraryDir;
                            if (x != null && x.size() > 0) {
                                for (final String s9 : x) {
                                    final File testf2 = new File(nativeLibraryDir + s9);
                                    if (testf2.exists()) {
                                        ShadowPrefs.appendAppHitList2(pkgName + "&" + s9);
                                    }
                                }
                            }
                            final File path = new File(nativeLibraryDir);
                            if (path.listFiles() != null) {
                                tsb.append("[");
                                for (final File ff : path.listFiles()) {
                                    if (ff != null) {
                                        if (ff.exists()) {
                                            tsb.append(ff.getName());
                                            tsb.append(",");
                                            // Unlike the other overload, Arbiter.enhanceCheck is
                                            // called with only the file path and name. Every
                                            // non-empty result is both recorded in list 5 and
                                            // logged.
                                            final String extr = Arbiter.enhanceCheck(ff.getAbsolutePath(), ff.getName());
                                            if (!TextUtils.isEmpty((CharSequence) extr)) {
                                                ShadowPrefs.appendAppHitList5(pkgName + "&" + extr);
                                                ShadowLog.e("shadow", "saveAppHitList5 " + pkgName + "&" + extr);
                                            }
                                        }
                                    }
                                }
                                tsb.append("]");
                            }
                        } catch (Exception ex5) {
                        }
                        try {
                            final PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, 4);
                            if (pinfo != null && pinfo.services != null) {
                                tsb.append("[");
                                final ServiceInfo[] services = pinfo.services;
                                for (final ServiceInfo service : services) {
                                    tsb.append(service.name);
                                    tsb.append(",");
                                    if (ArbiterUtils.A_factor != null && ArbiterUtils.A_factor.length > 0) {
                                        for (final String ss : ArbiterUtils.A_factor) {
                                            if (service.name.contains(ss)) {
                                                ShadowPrefs.appendAppHitList1(pkgName + "&" + service.name);
                                            }
                                        }
                                    }
                                }
                                tsb.append("]");
                            }
                        } catch (Exception ex3) {
                        }
                    }
                }
            }
        } catch (Exception ex4) {
            ShadowLog.e("shadow", Log.getStackTraceString(ex4));
        }
        return tsb.toString();
    }

    /**
     * Empties the counts used by getDeviceInfo, so collection starts over.
     */
    public static void testcall() {
        ArbiterUtils.osModelHashMap.clear();
    }

    /**
     * Adds one to the count for key n and appends the path. For example, calls with (7,"a"),
     * (7,"b") and (9,"c") leave 7→2 with [a,b] and 9→1 with [c].
     */
    public static void setDeviceInfo(final long n, final String path) {
        final OSModel mo = ArbiterUtils.osModelHashMap.get(n);
        if (mo == null) {
            final OSModel newmo = new OSModel();
            ++newmo.count;
            newmo.modelPath.add(path);
            ArbiterUtils.osModelHashMap.put(n, newmo);
        } else {
            ++mo.count;
            mo.modelPath.add(path);
            ArbiterUtils.osModelHashMap.put(n, mo);
        }
    }

    /**
     * Needs at least two distinct keys, otherwise it returns null. Entries are sorted by ascending
     * count and the last one is skipped, so with counts 3, 1 and 1 the paths of both count-1
     * entries are returned.
     */
    public static String[] getDeviceInfo() {
        final List<String> result = new ArrayList<String>();
        if (ArbiterUtils.osModelHashMap.size() > 1) {
            final List<Map.Entry<Long, OSModel>> list = new ArrayList<Map.Entry<Long, OSModel>>(ArbiterUtils.osModelHashMap.entrySet());
            // The sort is stable, so when the highest counts tie, the entry that came later in the
            // map's iteration order is the one skipped.
            Collections.sort(list, new Comparator<Map.Entry<Long, OSModel>>() {
                public int compare(final Map.Entry<Long, OSModel> o1, final Map.Entry<Long, OSModel> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            // Every entry except the most frequent one contributes its paths.
            for (int i = 0; i < list.size() - 1; ++i) {
                final Map.Entry<Long, OSModel> entry = list.get(i);
                for (final String s : entry.getValue().modelPath) {
                    result.add(s);
                }
            }
            return result.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Captures the current stack as text and returns "line&factor" for the first stack line that
     * contains a non-empty factor from the stored H string. It returns an empty string when
     * nothing matches, when no H string is stored, or on failure. The stored trace result is
     * cleared on every call.
     */
    public static String checkTrace() {
        try {
            throw new Exception("");
        } catch (Exception ex) {
            try {
                final String exs = Log.getStackTraceString((Throwable) ex);
                ShadowPrefs.saveTraceResult("");
                final String isHF = ShadowPrefs.getHfactor();
                String[] H_factor = null;
                if (isHF != null) {
                    try {
                        H_factor = isHF.split(",");
                    } catch (Exception ex2) {
                    }
                }
                if (exs != null) {
                    if (H_factor != null) {
                        if (H_factor.length > 0) {
                            final String[] sexs = exs.split("\n");
                            if (sexs != null && sexs.length > 0) {
                                for (final String s : sexs) {
                                    final String[] h_factor = H_factor;
                                    for (int length3 = h_factor.length, m = 0; m < length3; ++m) {
                                        final String H = h_factor[m];
                                        if (!TextUtils.isEmpty((CharSequence) H)) {
                                            if (s.contains(H)) {
                                                return s + "&" + H;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex3) {
            }
        }
        return "";
    }

    /**
     * Joins meta-data entries as key=value&, writing only key& when the value is null. For
     * example, entries a→1 and b→null give "a=1&b&". An unknown package, or a call before mContext
     * is set, gives an empty string.
     */
    public static String getMetaDataStr(final String pkgName) {
        final StringBuilder sb = new StringBuilder();
        try {
            final ApplicationInfo ai = ArbiterUtils.mContext.getPackageManager().getApplicationInfo(pkgName, 128);
            if (ai.metaData != null) {
                final Set<String> metaKeys = ai.metaData.keySet();
                if (metaKeys != null && !metaKeys.isEmpty()) {
                    for (final String key : metaKeys) {
                        sb.append(key);
                        if (ai.metaData.get(key) != null) {
                            sb.append("=");
                            sb.append(ai.metaData.get(key).toString());
                        }
                        sb.append("&");
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    /**
     * Holds an occurrence count and the paths recorded for one key of osModelHashMap. The count
     * starts at 0 and is raised by setDeviceInfo.
     */
    public static class OSModel {
        public int count;
        public ArrayList<String> modelPath;

        public OSModel() {
            this.modelPath = new ArrayList<String>();
        }

        /**
         * Orders models by ascending count and returns -1, 0 or 1. The class does not implement
         * Comparable, which is why getDeviceInfo wraps this method in its own Comparator.
         */
        public int compareTo(final OSModel o) {
            if (this.count == o.count) {
                return 0;
            }
            if (this.count > o.count) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * Runs the initial configuration load and the environment checks on a background thread, so
     * initTasks returns at once.
     */
    private static class initTasksThread extends Thread {
        public void run() {
            ArbiterUtils.isMagiskRunning = true;
            synchronized (this) {
                try {
                    final Gson gson = new Gson();
                    ShadowContentConfigResult.Envparam envparam = ShadowPrefs.getEnvBean();
                    // Fall back to the bundled compressed config when the stored one is missing or incomplete.
                    if (envparam == null || envparam.R == null || envparam.D == null || !envparam.R.contains(".aa")) {
                        final Type entityType = new TypeToken<ShadowContentConfigResult.Envparam>() {

                        }.getType();
                        // If the bundled text cannot be inflated, envparam keeps the value loaded
                        // from preferences, which may be null, and updataEnvParam then returns
                        // without changes.
                        final String unzip = ArbiterUtils.Gzipdecompress("H4sIAAAAAAAAAHVVW3PqNhD+Lzw7cig307cQTMu0vDTtmfPGyNIaC8uSowvYp9P/3pUdCBCfGZClb3e/vVi7/neUjX4djZ9H0YjhJhecSzARK6iRYBE9IJomy9V4lqTT1etmmSTpav28TFfJZDObLJI0WUSv6fplnryO0/Fiuhg/v6SbWZIsF+uXdJ6+rKYb5BGBnZYQ5UZwGhVal92yB+VMG23VEZjbKgcmpwyippMZOAiLUNTU2gKPdm+/I7zxijmhVdTSIqf7AO2oUOikvOSiu000w22N25hTR2OSSQ/WUVZaUhtdRz3M9VlJTbmN36Hye4keiWscSuEUM13dmllfg/EWDOEUKgyhUzpoyXNhi30tauihjurh6EzILLatjZmk1saVsOxWM0hQWzCw8UkY56kc1Kk09xLiU6Ybm/fQgwMHVZwJFVPFjf62e+rTHRAEjqcPkosMJYJPm69GF8GQUSWY0SFoPgx/ZVMY8lBoSjd7C24I54/AoPVgfH0JUdvewc4NhdChQyxnEerWwn0grThT9ZWlh28YPup3PeeGVnDWpoylyLoAz7K/eh8KCMdwkOGZ/vbn3ok1OGwTqr7tiNV3avhn+4pKqdmeQ+YP+0CIWk/UVI+aH4EMcGD5HtEKeQ6hA0j5VWDzR9Rh2U6Cg34UhHoO8vT3eAj95PFwwkHBSUCTOTEMO9uEzr6pt/VXguZ69p+iIZ2+jW9QWtfx27XLaV1epkRYwBOcjELlwkA/C4LlpzxMC6Vt4XPtSddigpOr74riNCsx8PYypn7gJtjkklZCHTSxtTDCRQFrGgfqIBQQptHb32l32KrauzcwYUh0aqw9FqTSmZBA1VFQRURQ6dcy63QOnuKPFUJycvQuX5B/cNlWcCFS4AgVFhRDR9qzAiTmRra7tLN3AbI1RgbXrPqg3rp4duAKzTvVcJtJ2WqS+x8F1gAH9Um49iOEYe/XNDRzuvYWb5VgA2k4zhYsf84WjBRF5d75ZL5MFtPZL+P382Qyny+XP4vKesN8lYPpMmwsM6J25HuZ8ehndW2aF2vxU0BV/zpqSVumtXwUkqMkNLIKvw1cHqXlR3JL9b339Qe0maaG4zv/6+bW9k3H7u49Y/dnQilardHqUnr8NvMzxUQrzUqGI8RQssPta7cd/fc/rVSPtNQHAAA=");
                        if (unzip != null) {
                            envparam = gson.fromJson(unzip, entityType);
                        }
                    }
                    // The config must be applied first, because the calls that follow read i, c, p
                    // and r, which updataEnvParam has just set.
                    ArbiterUtils.updataEnvParam(envparam);
                    ParseElf32.initScanInject(ArbiterUtils.mContext.getPackageName(), ArbiterUtils.i);
                    ArbiterUtils.userCertInfo(ArbiterUtils.c);
                    getEmulatorInfo(ArbiterUtils.p);
                    getRootInfo(ArbiterUtils.r);
                    ShadowPrefs.saveIsMagisk(0);
                    Arbiter.frozen2(ArbiterUtils.mContext);
                    ShadowManager.startCheckTask();
                } catch (Throwable e) {
                    ShadowLog.e("shadow", Log.getStackTraceString(e));
                }
            }
            // The running flag is cleared even when a step throws, because the catch sits inside
            // the synchronized block. A later initTasks call can then start a new run.
            ArbiterUtils.isMagiskRunning = false;
        }
    }
}
