/*
 * Decides whether a package is signed with an accepted certificate by hashing its first signature
 * and looking up the hex MD5 in a fixed list.
 */
package com.meituan.uuid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sankuai.common.utils.MD5;

import java.util.Arrays;
import java.util.List;

class PackageSignatureChecker {
    // digests of the accepted signing certificates
    private static final List<String> signatureHashes = Arrays.asList(
            "69898dff4a7be36cf36a49cf9970d19a",
            "e5c418104f3e3e404b254ebcd484bc8a",
            "70e6aa01811e50d4f114125e9a0e09d9",
            "c5004af5f0b10acbcb031e9e61df2fd8"
    );

    /**
     * Returns the bytes of the first signature whose byte array is non-null, or null when the
     * package is not found or has no such signature.
     */
    @SuppressLint("PackageManagerGetSignatures")
    static byte[] getSignature(Context context, String pkgname) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
            int length = packageInfo.signatures.length;
            for (int i = 0; i < length; i++) {
                byte[] cer = packageInfo.signatures[i].toByteArray();
                if (cer != null) {
                    return cer;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        return null;
    }

    /**
     * Checks whether the package is signed with one of the accepted certificates.
     */
    @SuppressWarnings("SpellCheckingInspection")
    static boolean verifySignature(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                byte[] bytes = getSignature(context, packageName);
                // The bytes pass through a default-charset String before hashing, so the listed
                // digests must be computed the same way. A null signature makes this line throw,
                // which is logged and gives false.
                String signatures = new String(bytes);
                String md5 = MD5.toHexMd5(signatures.getBytes());
                return signatureHashes.contains(md5);
            } catch (Exception e) {
                UUIDHelper.getInstance().getLogProvider().logException(e);
            }
        }
        return false;
    }
}
