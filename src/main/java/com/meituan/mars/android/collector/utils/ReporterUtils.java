/*
 * Provides static helpers for a per-process file in app-private storage, recursive deletion, and
 * gzip compression and decompression of byte arrays or streams. The file and delete helpers
 * synchronize on the class, so they never run at the same time as each other. The gzip helpers are
 * unsynchronized and signal failure by logging and returning null rather than throwing.
 */
package com.meituan.mars.android.collector.utils;

import android.content.Context;

import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ReporterUtils {

    private static final String locationInfoFileName = "location_info";

    public synchronized static File getLocationInfoFile(Context context) {
        File fileDir = context.getFilesDir();
        // The process name is appended directly after the base name with no separator, so each
        // process of the app gets its own file.
        File file = new File(fileDir, locationInfoFileName + ProcessInfoProvider.getInstance(context).getProcessName());
        if (!file.exists()) {
            try {
                // A failed create is only logged, so the returned File may not exist and callers
                // must allow for that.
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.log(ReporterUtils.class, e);
            }
        }
        return file;
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory;
     * a path that is neither a file nor a directory is left untouched, and failed deletes are
     * ignored.
     */
    public synchronized static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, so the loop is skipped in
            // that case.
            if (files != null) {
                for (File each : files) {
                    deleteRecursively(each);
                }
            }
            file.delete();
        }
    }

    /**
     * Buffers the entire decompressed output in memory, reading 2048 bytes at a time, and closes
     * the caller's stream once it succeeds; input that is not gzip data makes it return null.
     */
    public static byte[] gunzipStream(InputStream inputStream) {

        byte[] bRet = null;
        byte[] b = new byte[2048];
        int val;

        try {
            GZIPInputStream gzipInput = new GZIPInputStream(inputStream);
            DataInputStream unZipData = new DataInputStream(gzipInput);

            ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
            while ((val = unZipData.read(b, 0, b.length)) != -1) {
                unzipped.write(b, 0, val);
            }
            bRet = unzipped.toByteArray();

            unZipData.close();
            gzipInput.close();
            inputStream.close();

        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return bRet;
    }

    public static byte[] gzip(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.close();
            // The compressed bytes are read only after close, because close writes the remaining
            // deflated data and the gzip trailer.
            b = bos.toByteArray();
            bos.close();
            LogUtils.d("ReporterUtils execute gz result: " + b.length + ", original size: " + data.length);
        } catch (Exception ex) {
            // A null input also ends up here, since writing it throws inside the try.
            b = null;
            LogUtils.log(ReporterUtils.class, ex);
        }
        return b;
    }

    /**
     * Works the same way as gunzipStream but over an in-memory array, so null or non-gzip data
     * returns null.
     */
    public static byte[] gunzip(byte[] data) {

        byte[] bRet = null;
        byte[] b = new byte[2048];
        int val;

        try {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            GZIPInputStream gzipInput = new GZIPInputStream(byteInput);
            DataInputStream unZipData = new DataInputStream(gzipInput);

            ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
            while ((val = unZipData.read(b, 0, b.length)) != -1) {
                unzipped.write(b, 0, val);
            }
            bRet = unzipped.toByteArray();

            unZipData.close();
            gzipInput.close();
            byteInput.close();

        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return bRet;
    }
}
