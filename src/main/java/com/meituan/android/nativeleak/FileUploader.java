package com.meituan.android.nativeleak;

import com.meituan.shadowsong.mss.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs and uploads the monitor's dump and result files.
 */
public class FileUploader {

    /** Zips the file at srcPath, as one entry under its name, into destPath; false on any failure. */
    public static boolean compress(String srcPath, String destPath) {
        File src = new File(srcPath);
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destPath))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads the file at filePath, a result of process processName, and waits for the answer:
     * true when the store took it; false without a file.
     */
    public static boolean uploadFile(String processName, String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        return UploadManager.getInstance().uploadSync(new File(filePath));
    }
}
