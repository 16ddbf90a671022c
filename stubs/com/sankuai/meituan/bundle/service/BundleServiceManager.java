// Stand-in for the bundle service SDK: downloads a bundle (a zip) or a bsdiff patch of an
// installed one, keeps each installed bundle by its hash under the temp folder, and hands a copy
// (unzipped if asked) to the callback on the calling thread.
package com.sankuai.meituan.bundle.service;

import com.meituan.android.bsdiff.BSPatchUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class BundleServiceManager {
    public static final int ERROR_DOWNLOAD = 1;
    public static final int ERROR_UNZIP = 5;
    public static final int ERROR_PATCH = 8;

    public interface BundleCallback {
        void onFailed(int errCode);

        void onSuccess(File file);
    }

    private BundleServiceManager() {
    }

    /** Downloads the bundle at bundle.url and installs it as bundle.hash; base is not needed. */
    public static void install(int bizId, BundleInfo bundle, BundleInfo base, InstallOptions options,
                               BundleCallback callback) {
        File installed;
        try {
            installed = installedFile(bizId, bundle);
            download(bundle, installed);
        } catch (IOException e) {
            callback.onFailed(ERROR_DOWNLOAD);
            return;
        }
        handOut(installed, options, callback);
    }

    /** Downloads the patch at diff.url, applies it to the installed base and installs the result as target.hash. */
    public static void installPatch(int bizId, BundleInfo diff, BundleInfo target, BundleInfo base,
                                    InstallOptions options, BundleCallback callback) {
        File installed;
        File patch;
        try {
            installed = installedFile(bizId, target);
            patch = new File(installed.getPath() + ".diff");
            download(diff, patch);
        } catch (IOException e) {
            callback.onFailed(ERROR_DOWNLOAD);
            return;
        }
        try {
            BSPatchUtil.patch(installedFile(bizId, base), installed, patch);
        } catch (IOException e) {
            installed.delete();
            callback.onFailed(ERROR_PATCH);
            return;
        } finally {
            patch.delete();
        }
        handOut(installed, options, callback);
    }

    public static boolean isInstalled(int bizId, BundleInfo bundle) {
        try {
            return installedFile(bizId, bundle).isFile();
        } catch (IOException e) {
            return false;
        }
    }

    private static File installedFile(int bizId, BundleInfo bundle) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "bundle-service/" + bizId);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        return new File(dir, URLEncoder.encode(String.valueOf(bundle.hash), "UTF-8") + ".zip");
    }

    private static void download(BundleInfo bundle, File to) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IOException(e);
        }
        InputStream in = new URL(bundle.url).openStream();
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                md5.update(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        if (bundle.md5 != null && !bundle.md5.isEmpty() && !bundle.md5.equalsIgnoreCase(hex(md5.digest()))) {
            to.delete();
            throw new IOException("md5 mismatch");
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void handOut(File installed, InstallOptions options, BundleCallback callback) {
        File out = new File(installed.getParentFile(), "out-" + System.nanoTime());
        try {
            if (options != null && options.unzip) {
                unzip(installed, out);
            } else {
                Files.copy(installed.toPath(), out.toPath());
            }
        } catch (IOException e) {
            callback.onFailed(ERROR_UNZIP);
            return;
        }
        callback.onSuccess(out);
    }

    private static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()));
        try {
            if (!dir.mkdirs()) {
                throw new IOException("no folder " + dir);
            }
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
            }
        } finally {
            in.close();
        }
    }
}
