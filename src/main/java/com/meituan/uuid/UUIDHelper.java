/*
 * Finds and stores the device's uuid in three places. The first is this app's preferences, with a
 * file copy in its private files. The second is a file on external storage. The third is the uuid
 * providers of other packages whose signing digest matches this app's. queryUuid walks those
 * packages, trying a per-package cache before asking each provider, and caches valid replies.
 * saveAllUuid writes only pattern-matching ids. Failed reads are logged and give null instead of
 * throwing.
 */
package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Where a uuid is looked for, made and kept: the app's own store (UUIDSaveManager), a copy shared
 * on external storage, and the providers of related packages signed by the same key.
 */
class UUIDHelper {
    /**
     * Matches the whole string against 32 to 64 hex digits of either case. A generated id passes,
     * and one with dashes fails.
     */
    private static final Pattern UUID_PATTERN = Pattern.compile("[0-9A-Fa-f]{32,64}");
    private static final String SHARED_DIR = ".mtuuid";
    private static final UUIDHelper instance = new UUIDHelper();
    // the uuid last seen for each package, own one included
    private static final Map<String, String> packageUuids = new ConcurrentHashMap<>();

    /**
     * Volatile, so a provider set on one thread is seen on others. It starts non-null and
     * setLogProvider ignores null, so logging calls need no null check.
     */
    private volatile UUIDEventLogProvider logProvider = new DefaultUUIDEventLogProvider();

    private UUIDHelper() {
    }

    static UUIDHelper getInstance() {
        return instance;
    }

    UUIDEventLogProvider getLogProvider() {
        return logProvider;
    }

    void setLogProvider(UUIDEventLogProvider provider) {
        if (provider != null) {
            logProvider = provider;
        }
    }

    static boolean isValidUuid(String uuid) {
        return uuid != null && UUID_PATTERN.matcher(uuid).matches();
    }

    /** A new id: 32 upper-case hexadecimal digits. */
    static String generateUuid(Context context) {
        // The 36-character randomUUID text minus its four dashes leaves 32 hex digits, which
        // isValidUuid accepts.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }

    /** The uuid in the app's preferences. */
    static String getSavedUuid(Context context) {
        // A null context gives null without touching the store.
        return context == null ? null : UUIDSaveManager.getInstance().read(context);
    }

    /** The uuid in the file copy of the app's store. */
    static String getCachedUuid(Context context) {
        return context == null ? null : readFile(cacheFile(context));
    }

    /** The uuid this app holds itself: its preferences, else its file copy. */
    static String getLocalUuid(Context context) {
        String uuid = getSavedUuid(context);
        // A stored value that fails the pattern falls through to the file copy, which readFile
        // also validates.
        return isValidUuid(uuid) ? uuid : getCachedUuid(context);
    }

    /** The uuid that related apps share on external storage. */
    static String getSharedUuid(Context context) {
        // Null when external storage is not mounted.
        File file = sharedFile();
        return file == null ? null : readFile(file);
    }

    static String getUuidForPackage(String packageName) {
        return packageName == null ? null : packageUuids.get(packageName);
    }

    static void putPackageUuid(String packageName, String uuid) {
        // Only pattern-matching ids enter the cache; others are dropped without a log.
        if (packageName != null && isValidUuid(uuid)) {
            packageUuids.put(packageName, uuid);
        }
    }

    /** Asks the uuid provider of a related package that carries an accepted signature. */
    static String readPackageUuid(Context context, String packageName) {
        // The package's signature is checked before its provider is queried. A null context or a
        // failed check returns null with no query made.
        if (context == null || !PackageSignatureChecker.verifySignature(context, packageName)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Reads column 0 of the first row from the package's provider; an empty cursor gives
            // null.
            cursor = context.getContentResolver().query(MTCommonDataProvider.buildUri(packageName, 0), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String uuid = cursor.getString(0);
                // The value is cached only if valid but returned as read, so queryUuid still
                // validates it.
                putPackageUuid(packageName, uuid);
                return uuid;
            }
        } catch (Throwable e) {
            getInstance().getLogProvider().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The uuid of the first related package that has one. */
    static String queryUuid(Context context) {
        try {
            List<String> packages = PackageHelper.getMatchingPackages(context, PackageHelper.getMatchKey(context));
            // This app's own package is removed, so only other apps are asked.
            packages.remove(context.getPackageName());
            for (String packageName : packages) {
                String uuid = getUuidForPackage(packageName);
                // The in-memory cache is tried first; only a missing or invalid cached id costs a
                // provider query.
                if (!isValidUuid(uuid)) {
                    uuid = readPackageUuid(context, packageName);
                }
                if (isValidUuid(uuid)) {
                    return uuid;
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a package listing error, ends the search with null after
            // logging.
            getInstance().getLogProvider().logException(e);
        }
        return null;
    }

    /** Only this app and packages signed with an accepted key may write the uuid. */
    static boolean isCallerTrusted(ContentProvider provider) {
        // The write is allowed when the caller is this app itself or passes
        // PackageSignatureChecker.verifySignature. A missing context or unknown caller refuses it.
        Context context = provider.getContext();
        String caller = provider.getCallingPackage();
        return context != null && caller != null
                && (caller.equals(context.getPackageName()) || PackageSignatureChecker.verifySignature(context, caller));
    }

    static void saveSelfUuid(Context context, String uuid) {
        UUIDSaveManager.getInstance().save(context, uuid);
    }

    static void saveAllUuid(Context context, String uuid) {
        // Nothing is written for an id that fails the pattern.
        if (!isValidUuid(uuid)) {
            return;
        }
        // The app's own store is written before the shared copy; unmounted external storage skips
        // only the shared copy.
        saveSelfUuid(context, uuid);
        File file = sharedFile();
        if (file != null) {
            writeFile(file, uuid);
        }
    }

    static File cacheFile(Context context) {
        return new File(context.getFilesDir(), UUIDSaveManager.FILE);
    }

    private static File sharedFile() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // The shared copy is the file uuid inside the .mtuuid folder at the root of external
        // storage.
        return new File(new File(Environment.getExternalStorageDirectory(), SHARED_DIR), "uuid");
    }

    static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // At most 256 bytes are read, which is room for a 64-digit id plus whitespace. An
            // empty file gives a zero-length buffer, a read of 0 and a null result.
            byte[] buffer = new byte[(int) Math.min(file.length(), 256)];
            int length = in.read(buffer);
            // The text is trimmed before matching, so a trailing newline is allowed; anything else
            // that fails the pattern gives null.
            String uuid = length > 0 ? new String(buffer, 0, length, StandardCharsets.UTF_8).trim() : null;
            return isValidUuid(uuid) ? uuid : null;
        } catch (Throwable e) {
            getInstance().getLogProvider().logException(e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    static void writeFile(File file, String uuid) {
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            // Missing parent folders are created. If that fails, the write is skipped without a
            // log.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            out = new FileOutputStream(file);
            // FileOutputStream replaces any earlier content, and no newline is added after the id.
            out.write(uuid.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            getInstance().getLogProvider().logException(e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

}
