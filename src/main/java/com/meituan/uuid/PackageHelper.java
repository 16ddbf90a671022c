package com.meituan.uuid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sankuai.common.utils.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed packages that share this app's uuid: they carry a uuid provider and the
 * same signing key.
 */
class PackageHelper {
    // packages asked when no related package is installed
    static final List<String> defaultPackages = new ArrayList<>();

    private PackageHelper() {
    }

    /** The digest of the package's signing certificate. */
    static String getMatchKey(Context context) {
        byte[] signature = PackageSignatureChecker.getSignature(context, context.getPackageName());
        return signature == null ? null : MD5.toHexMd5(signature);
    }

    static List<String> getMatchingPackages(Context context, String matchKey) {
        List<String> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            String packageName = info.packageName;
            if (pm.resolveContentProvider(packageName + ".UUIDprovider", 0) == null) {
                continue;
            }
            byte[] signature = PackageSignatureChecker.getSignature(context, packageName);
            if (signature != null && TextUtils.equals(matchKey, MD5.toHexMd5(signature))) {
                result.add(packageName);
            }
        }
        return result;
    }
}
