/*
 * Native-library support for the guard SDK: loading it, choosing a 32-bit ABI, and extracting or
 * verifying `libmtguard.so` from the APK's `lib/<arch>/` directory. It also offers small helpers
 * for the app's version and for detecting the main process. getArch names an architecture,
 * tryUnzipLibrary copies the matching entry into a directory, and verifyLocalSo compares an
 * existing copy byte for byte against the APK entry. When the requested arch is "armeabi", both
 * the extract path and the verify path retry with "armeabi-v7a" if no entry is found. Failures are
 * logged and reported as false, null or -1 rather than thrown.
 */
package com.meituan.android.common.utils.mtguard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.soloader.SoLoader;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The NewApi suppression covers Build.SUPPORTED_32_BIT_ABIS; older devices reach the
 * NoSuchFieldError fallback in isSupportArch.
 */
@SuppressLint("NewApi")
public class MtguardUtils {

    private static final String soName = "libmtguard.so";


    /**
     * Returns true only when SoLoader returns normally; each caught error is logged, and Errors
     * other than UnsatisfiedLinkError still propagate.
     */
    public static boolean loadLibSoLoader() {
        boolean flag = false;
        try {
            //open so
            SoLoader.loadLibrary(("MTGuard").toLowerCase(Locale.getDefault()));

            flag = true;
        } catch (UnsatisfiedLinkError e) {
            MTGuardLog.error(e);
        } catch (SecurityException e) {
            MTGuardLog.error(e);
        } catch (NullPointerException e) {
            MTGuardLog.error(e);
        } catch (Exception e) {
            MTGuardLog.error(e);
        }
        return flag;
    }

    /**
     * A null argument is ignored, and close failures are logged instead of thrown.
     */
    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            MTGuardLog.error(e);
        }
    }

    /**
     * Returns -1 when context is null; otherwise the versionCode from getPackageInfo.
     */
    public static int getVC(Context context) {
        int vc = -1;
        if (context == null) {
            MTGuardLog.error("context is null");
        } else {
            PackageInfo packageInfo = getPackageInfo(context);
            vc = packageInfo.versionCode;
        }
        return vc;
    }

    /**
     * Returns an empty string when context is null.
     */
    public static String getVN(Context context) {
        String vn = "";
        if (context == null) {
            MTGuardLog.error("context is null");
        } else {
            PackageInfo packageInfo = getPackageInfo(context);
            vn = packageInfo.versionName;
        }
        return vn;
    }

    /**
     * x86 is checked first, so a device listing both x86 and arm ABIs yields "x86". Any arm match
     * yields "armeabi", and null means neither was found.
     */
    public static String getArch() {
        String arch = null;
        if (isSupportArch("x86")) {
            arch = "x86";
        } else if (isSupportArch("armeabi") || isSupportArch("armeabi-v7a")) {
            arch = "armeabi";
        }
        return arch;
    }

    /**
     * Returns false when the local file is missing or on I/O failure. A missing APK entry leaves
     * is1 null, so the first read throws IOException inside compare2files, which then returns
     * false.
     */
    public static boolean verifyLocalSo(String apkPath, String arch, String localSoPath) {
        boolean result = false;
        File soFile = new File(localSoPath);
        if (soFile.exists()) {
            InputStream is1 = null;
            FileInputStream is2 = null;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(apkPath);
                is1 = getInputStreamFromZip(zipFile, arch);
                is2 = new FileInputStream(localSoPath);
                result = compare2files(new BufferedInputStream(is1), new BufferedInputStream(is2));
            } catch (IOException e) {
                MTGuardLog.error(e);
            } finally {
                safeClose(is1);
                safeClose(is2);
                safeClose(zipFile);
            }
        }
        return result;
    }

    public static boolean tryUnzipLibrary(String apkPath, String arch, File libDir) {
        // The armeabi-v7a retry happens only when arch is exactly "armeabi" and the first attempt
        // fails.
        boolean result = doTryUnzipLibrary(apkPath, arch, libDir);
        if (!result && arch.equals("armeabi")) {
            return doTryUnzipLibrary(apkPath, "armeabi-v7a", libDir);
        }
        return result;
    }


    /**
     * Returns null on any failure, so callers dereferencing the result can fail.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            String packageName = context.getApplicationContext().getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 16384);
        } catch (Exception e) {
            MTGuardLog.error(e);
        }
        return packageInfo;
    }

    /**
     * Returns null when no ActivityManager is available or no running process has that pid.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Only the process whose name equals the package name counts as main; a secondary process such
     * as "pkg:remote" gives false.
     */
    public static Boolean isMainProcess(Context context) {
        String processName = getProcessName(context, android.os.Process.myPid());
        if (processName == null) {
            return false;
        } else {
            String packageName = context.getApplicationContext().getPackageName();
            return packageName != null && packageName.equals(processName);
        }
    }


    /**
     * Uses substring matching, so "armeabi" also matches "armeabi-v7a". The Build.CPU_ABI fields
     * and build.prop are consulted only when SUPPORTED_32_BIT_ABIS does not exist.
     */
    private static Boolean isSupportArch(String targetAbi) {
        boolean ret = false;
        try {
            for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
                if (abi.contains(targetAbi)) {
                    ret = true;
                    return ret;
                }
            }
        } catch (NoSuchFieldError err) {
            if (Build.CPU_ABI.contains(targetAbi) || Build.CPU_ABI2.contains(targetAbi)) {
                ret = true;
                return ret;
            }

            // older devices: fall back to the ABI entries in build.prop
            RandomAccessFile buildPropFile = null;
            try {
                buildPropFile = new RandomAccessFile("/system/build.prop", "r");
                for (String line = buildPropFile.readLine(); line != null; line = buildPropFile.readLine()) {
                    // A line counts only if it names an ro.product.cpu.abi property and contains
                    // the target ABI.
                    if (line.contains("ro.product.cpu.abi") && line.contains(targetAbi)) {
                        ret = true;
                        return ret;
                    }
                }
                ret = false;
                return ret;
            } catch (FileNotFoundException ex) {
                MTGuardLog.error(err);
                return ret;
            } catch (IOException ex) {
                MTGuardLog.error(ex);
                return ret;
            } finally {
                if (buildPropFile != null) {
                    try {
                        buildPropFile.close();
                    } catch (Exception e2) {
                        //ignore
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Compares one byte at a time until both streams return -1; differing lengths also fail. For
     * example, with 3 and 4 bytes, the fourth read gives -1 against a data byte, so the result is
     * false.
     */
    private static boolean compare2files(BufferedInputStream bin1, BufferedInputStream bin2) {
        boolean result = false;
        try {
            int b1;
            int b2;
            do {
                b1 = bin1.read();
                b2 = bin2.read();
                if (b1 != b2) {
                    result = false;
                    return result;
                }
            } while (b1 != -1);
            result = true;
        } catch (FileNotFoundException e) {
            MTGuardLog.error(e);
        } catch (IOException e) {
            MTGuardLog.error(e);
        }
        return result;
    }

    private static InputStream getInputStreamFromZip(ZipFile zipFile, String arch) {
        InputStream is = doGetInputStreamFromZip(zipFile, arch);
        if (is == null && arch.equals("armeabi")) {
            is = doGetInputStreamFromZip(zipFile, "armeabi-v7a");
        }
        return is;
    }

    /**
     * Scans entries linearly for the exact name "lib/<arch>/libmtguard.so". An arch containing
     * "../" never matches, so the scan runs to the end and returns null.
     */
    private static InputStream doGetInputStreamFromZip(ZipFile zipFile, String arch) {
        try {
            Enumeration entries = zipFile.entries();
            ZipEntry entry;
            do {
                if (!entries.hasMoreElements()) {
                    return null;
                }
                entry = (ZipEntry) entries.nextElement();
            } while (!entry.getName().equals("lib/" + arch + "/" + soName) || arch.contains("../"));
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            MTGuardLog.error(e);
            return null;
        }
    }

    /**
     * Streams through the whole APK and keeps scanning after a match. The result is true when the
     * entry was found and is already up to date or was extracted; a failed extraction deletes the
     * partial file and stops.
     */
    private static boolean doTryUnzipLibrary(String apkPath, String arch, File libDir) {
        boolean result = false;
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(new File(apkPath)));
            for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                String entryName = entry.getName();
                if (entryName.equals("lib/" + arch + "/" + soName)) {
                    // Code 47 is '/', so libName is the part after the last slash,
                    // "libmtguard.so".
                    String libName = entryName.substring(entryName.lastIndexOf(47) + 1);
                    File soFile = new File(libDir, libName);
                    boolean needExtract = true;
                    // Skips extraction when the existing file is at least as new as the entry's
                    // timestamp, both in milliseconds.
                    if (soFile.exists() && soFile.lastModified() >= entry.getTime()) {
                        needExtract = false;
                    }
                    if (needExtract && !unpackZipFile(zipInputStream, soFile)) {
                        soFile.delete();
                        break;
                    }
                    result = true;
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            MTGuardLog.error(e);
        } finally {
            safeClose(zipInputStream);
        }
        return result;
    }

    /**
     * Reads from the ZipInputStream's current entry until read returns 0 or less, overwriting
     * soFile rather than appending. Returns true only when every write, flush and close succeeds.
     */
    private static boolean unpackZipFile(ZipInputStream zipInputStream, File soFile) {
        boolean result = false;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(soFile, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int i = zipInputStream.read(buffer);
                if (i <= 0) {
                    break;
                } else {
                    output.write(buffer, 0, i);
                }
            }
            output.flush();
            output.close();
            result = true;
        } catch (IOException e) {
            MTGuardLog.error(e);
        } finally {
            safeClose(output);
        }
        return result;
    }
}
