/*
 * Content provider that serves and stores this package's UUID under the authority package name
 * plus ".UUIDprovider". buildUri maps a numeric type to a path, and onCreate registers the same
 * paths with the same codes, so callers and the query and update methods agree. query answers the
 * read paths with the saved value and the register path with a fresh one. The delegate path runs a
 * long search across local, related-package, shared and generated sources. Each answer is a
 * one-row cursor, or null if nothing was found. update stores values only when isCallerTrusted
 * passes.
 */
package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class MTCommonDataProvider extends ContentProvider {
    /**
     * Shared by all instances and filled in onCreate; until then every URI gives NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String AUTHORITY_SUFFIX = ".UUIDprovider";
    public static final Uri buildUri(String namespace, int type) {
        String path;
        switch (type) {
            case 0:
                path = "/uuid";
                break;
            case 1:
                path = "/query";
                break;
            case 2:
                path = "/save";
                break;
            case 3:
                path = "/saveself";
                break;
            case 4:
                path = "/saveall";
                break;
            case 6:
                path = "/uuid_new";
                break;
            case 10:
                path = "/delegate";
                break;
            default:
                path = "/query";
                break;
        }
        return Uri.parse("content://" + namespace + AUTHORITY_SUFFIX + path);
    }

    static Cursor buildCursor(String uuidStr) {
        String[] columns = new String[]{"uuid"};
        // One row with one "uuid" column, which is why readers take column 0 of the first row.
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        Object[] rowValue = new Object[]{uuidStr};
        matrixCursor.addRow(rowValue);
        return matrixCursor;
    }

    @Override
    public boolean onCreate() {
        String pkgName = getContext().getPackageName();
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "uuid_new", 6);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "uuid", 0);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "query", 1);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "save", 2);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "saveself", 3);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "saveall", 4);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "register", 5);
        uriMatcher.addURI(pkgName + AUTHORITY_SUFFIX, "delegate", 10);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String uuid;
        Context context = getContext();
        context = UUIDUtils.getApplicationContext(context);
        // Codes 0, 1 and 6 share one branch that only reads the saved value and never creates one.
        switch (uriMatcher.match(uri)) {
            case 0:
                // intend fall
            case 1:
                // intend fall
            case 6:
                uuid = UUIDHelper.getSavedUuid(context);
                if (!TextUtils.isEmpty(uuid)) {
                    return buildCursor(uuid);
                }
                break;

            case 5:
                // The register path generates and saves a new value without first looking for an
                // existing one.
                uuid = UUIDHelper.generateUuid(context);
                if (!TextUtils.isEmpty(uuid)) {
                    UUIDSaveManager.getInstance().save(context, uuid);
                    return buildCursor(uuid);
                }
                break;

            case 10:
                // Order on the delegate path: local value, value for this package, related
                // packages via getUuidForPackage, the same packages via readPackageUuid, shared
                // value, then generation. Each hit is saved before it is returned.
                uuid = UUIDHelper.getLocalUuid(context);
                if (UUIDHelper.isValidUuid(uuid)) {
                    UUIDSaveManager.getInstance().save(context, uuid);
                    return buildCursor(uuid);
                } else {
                    String ourPkgHash = UUIDHelper.getUuidForPackage(getContext().getPackageName());
                    if(UUIDHelper.isValidUuid(ourPkgHash)) {
                        UUIDSaveManager.getInstance().save(context, ourPkgHash);
                        return buildCursor(ourPkgHash);
                    }

                    // look through the other related packages, then fall back to local sources
                    List<String> list = PackageHelper.getMatchingPackages(context, PackageHelper.getMatchKey(getContext()));
                    String packageName = context.getPackageName();
                    // This package is removed from the list; if nothing is left, defaultPackages
                    // is used instead, again without this package.
                    list.remove(packageName);
                    if (list.size() == 0) {
                        list.addAll(PackageHelper.defaultPackages);
                        list.remove(packageName);
                    }
                    for (String s : list) {
                        String tuuid = UUIDHelper.getUuidForPackage(s);
                        if (UUIDHelper.isValidUuid(tuuid)) {
                            UUIDSaveManager.getInstance().save(context, tuuid);
                            return buildCursor(tuuid);
                        }
                    }
                    for (String s : list) {
                        String tuuid = UUIDHelper.readPackageUuid(context, s);
                        if (UUIDHelper.isValidUuid(tuuid)) {
                            UUIDSaveManager.getInstance().save(context, tuuid);
                            return buildCursor(tuuid);
                        }
                    }
                    uuid = UUIDHelper.getSharedUuid(context);
                    if (UUIDHelper.isValidUuid(uuid)) {
                        UUIDSaveManager.getInstance().save(context, uuid);
                        return buildCursor(uuid);
                    }
                    uuid = UUIDHelper.generateUuid(context);
                    if(UUIDHelper.isValidUuid(uuid)) {
                        UUIDSaveManager.getInstance().save(context, uuid);
                        return buildCursor(uuid);
                    }
                    // The second generation attempt accepts any non-empty value, even one that
                    // fails isValidUuid.
                    uuid = UUIDHelper.generateUuid(context);
                    if (!TextUtils.isEmpty(uuid)) {
                        UUIDSaveManager.getInstance().save(context, uuid);
                        return buildCursor(uuid);
                    }
                }
                break;
        }
        // Unmatched URIs and paths that find no value return a null cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context context = getContext();
        context = UUIDUtils.getApplicationContext(context);
        int ret = 1;
        String tuuid;
        switch (uriMatcher.match(uri)) {
            // For saveself, an invalid value or a failed caller check falls through into default
            // and returns 0; success breaks out and returns 1.
            case 3:
                tuuid = values.getAsString("uuid");
                if (UUIDHelper.isValidUuid(tuuid) && UUIDHelper.isCallerTrusted(this)) {
                    UUIDHelper.saveSelfUuid(context, tuuid);
                    break;
                }
            default:
                ret = 0;
                break;
            case 4:
                // saveall passes the value on without the isValidUuid check used by saveself; the
                // return value is 1 only when the caller check passes.
                if (UUIDHelper.isCallerTrusted(this)) {
                    UUIDHelper.saveAllUuid(context, values.getAsString("uuid"));
                } else {
                    ret = 0;
                }
                break;
        }
        return ret;
    }
}
