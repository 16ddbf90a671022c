/*
 * Prepares photos for upload: it scales a JPEG down to a maximum side, re-encodes it, copies
 * selected EXIF tags across, stamps the GPS position and time, and fingerprints files with a
 * Base64 hash. compressImage first reads only the image bounds and picks the output size. It then
 * decodes with sampling and writes a sibling file ending in .pai.jpg. The retrying overload
 * repeats that and then writes the current location into the result. Other helpers resolve gallery
 * Uris to file paths, build MediaStore rows, create unique output names and tell the media scanner
 * about new files; naming keeps static counters shared by all callers.
 */
package com.sankuai.meituan.pai.util;

import static java.lang.Math.abs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    public interface OnCompressPathListnener {
        void compressPath(String path);
    }

    /**
     * Used only by insertPrivateInfo to fill the EXIF date-time tag.
     */
    private static SimpleDateFormat exifFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pattern for output file names; the quoted IMG is literal, so names start with IMG_ followed
     * by date and time digits.
     */
    private static SimpleDateFormat fileFormatter = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

    /**
     * Millisecond time of the first name made in the current second; generateName compares it with
     * the current time at whole-second granularity.
     */
    private static long sLastDate;
    /**
     * How many extra names were made in the same second; it is appended as a suffix so the names
     * stay distinct.
     */
    private static int sSameSecondCount;

    /**
     * Copies a tag as text and leaves the destination untouched when the source lacks the tag or
     * holds an empty value.
     */
    private static void copyAttribute(ExifInterface src, ExifInterface dst, String attribute) {
        String valueAttr = src.getAttribute(attribute);
        if (!TextUtils.isEmpty(valueAttr)) {
            dst.setAttribute(attribute, valueAttr);
        }
    }

    /**
     * The numeric overloads always write: a missing tag is written as the default value, because
     * the text of a number is never empty.
     */
    private static void copyAttribute(ExifInterface src, ExifInterface dst, String attribute, double defaulDouble) {
        String valueAttr = String.valueOf(src.getAttributeDouble(attribute, defaulDouble));
        if (!TextUtils.isEmpty(valueAttr)) {
            dst.setAttribute(attribute, valueAttr);
        }
    }

    private static void copyAttribute(ExifInterface src, ExifInterface dst, String attribute, int defaulInt) {
        String valueAttr = String.valueOf(src.getAttributeInt(attribute, defaulInt));
        if (!TextUtils.isEmpty(valueAttr)) {
            dst.setAttribute(attribute, valueAttr);
        }
    }

    /**
     * Bitmap.compress writes a JPEG without the source's EXIF block, so compressImage calls this
     * afterwards to restore the date, camera, GPS, flash and orientation tags. Flash defaults to 0
     * and orientation to 1 when the source lacks them.
     */
    private static void copyExif(ExifInterface src, ExifInterface dst) {
        copyAttribute(src, dst, ExifInterface.TAG_DATETIME);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_DATESTAMP);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_LATITUDE);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_LATITUDE_REF);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_LONGITUDE);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_LONGITUDE_REF);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_PROCESSING_METHOD);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_TIMESTAMP);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_LATITUDE_REF);
        copyAttribute(src, dst, ExifInterface.TAG_MAKE);
        copyAttribute(src, dst, ExifInterface.TAG_MODEL);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_ALTITUDE);
        copyAttribute(src, dst, ExifInterface.TAG_GPS_ALTITUDE_REF);
        copyAttribute(src, dst, ExifInterface.TAG_FLASH, 0);
        copyAttribute(src, dst, ExifInterface.TAG_ORIENTATION, 1);
    }

    /**
     * Turns the token's decimal digits into Base64 text, passing flag 8 through to
     * Base64.encodeBytes; the same encoding is used both when writing and when checking the model
     * tag.
     */
    private static String encodeToken(long token) {
        byte[] tokenBuffer = String.valueOf(token).getBytes();
        return Base64.encodeBytes(tokenBuffer, 8);
    }

    /**
     * Builds a MediaStore image row for an existing JPEG, taking size, orientation and GPS from
     * the file itself and using the current time as the capture time. Any failure, such as an
     * unreadable file or a missing orientation tag that getRotate cannot parse, makes it return
     * null.
     */
    public static ContentValues generateContentValues(String path, int width, int height) {
        ContentValues values = null;
        try {
            long time = System.currentTimeMillis();
            values = new ContentValues();
            File f = new File(path);
            values.put(Images.Media.WIDTH, width);
            values.put(Images.Media.HEIGHT, height);
            values.put(Images.Media.DATE_TAKEN, time);
            values.put(Images.Media.TITLE, f.getName());
            values.put(Images.Media.DISPLAY_NAME, f.getName() + ".jpg");
            values.put(Images.Media.DESCRIPTION, "Generated by meituanpai.");
            values.put(Images.Media.MIME_TYPE, "image/jpeg");

            ExifInterface exif = new ExifInterface(path);
            values.put(Images.Media.ORIENTATION, getRotate(exif));
            values.put(Images.Media.DATA, path);

            values.put(Images.Media.SIZE, f.length());

            float[] latlng = new float[2];
            // getLatLong leaves the array untouched when the file has no GPS tags, so 0, 0 is
            // stored in that case.
            exif.getLatLong(latlng);
            values.put(Images.Media.LATITUDE,latlng[0]);
            values.put(Images.Media.LONGITUDE,latlng[1]);

        } catch (Exception e) {
            values = null;
        }
        return values;
    }

    //压缩时间相对较长
    public static String compressImage(Context context, String imgpath, int maxSize) {

        // Returns the path of a copy no larger than maxSize on either side, or an empty string
        // when any input check, decode or write fails; the context is only checked for null.
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(imgpath)) {
            return "";
        }


        if (maxSize < 1) {
            return "";
        }

        File inFile = new File(imgpath);
        if (!inFile.isFile()) {
            return "";
        }

        // Input that is already a compressed copy is returned as is, so repeated calls never
        // produce a name ending in .pai.jpg.pai.jpg.
        if (imgpath.endsWith(".pai.jpg")) {
            return imgpath;
        }

        Options options = new Options();
        // A bounds-only decode reads the width and height without allocating pixels; a file that
        // cannot be decoded leaves them at or below zero.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgpath, options);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        if (srcWidth <= 0 || srcHeight <=0) {
            return "";
        }

        int outWidth = 0;
        int outHeight = 0;

        // Scales the longer side to maxSize and the other side in proportion, using integer
        // division. Example: 4000x3000 with maxSize 1280 gives 1280 by 1280*3000/4000 = 960.
        // Images already within the limit keep their size.
        if (srcWidth <= maxSize && srcHeight <= maxSize) {
            outWidth = srcWidth;
            outHeight = srcHeight;
        } else {
            if (srcWidth >= srcHeight) {
                outWidth = maxSize;
                outHeight = maxSize * srcHeight / srcWidth;
            } else {
                outHeight = maxSize;
                outWidth = maxSize * srcWidth / srcHeight;
            }
        }

        // The copy sits beside the source, so the source directory must be writable; an existing
        // copy there is overwritten.
        String outPath = imgpath + ".pai.jpg";
        File outFile = new File(outPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);

            // The source EXIF is read before decoding so its tags can be copied onto the new file
            // once it has been written.
            ExifInterface srcExif = new ExifInterface(imgpath);

            Bitmap bmFinal = compressByResolution(imgpath, outWidth, outHeight);

            boolean result = false;
            if (bmFinal != null) {
                // Quality 100 keeps JPEG loss low. The written size is that of the sampled bitmap,
                // which can differ from outWidth and outHeight. The bitmap is recycled right after
                // encoding to release its pixel memory.
                result = bmFinal.compress(CompressFormat.JPEG, 100, out);
                Log.e("test", "bitmap high = " + bmFinal.getHeight());
                Log.e("test", "bitmap width= " + bmFinal.getWidth());
                bmFinal.recycle();
            }

            if (result) {
                // EXIF is added only when encoding succeeded.
                ExifInterface dstExif = new ExifInterface(outPath);
                copyExif(srcExif, dstExif);
                dstExif.saveAttributes();

                return outPath;
            }
        } catch (Exception | OutOfMemoryError e) {

        } finally {
            IOUtils.closeQuietly(out);
        }

        // Reached on any failure, including the exceptions and OutOfMemoryError swallowed above,
        // so the retrying overload can try again after a collection.
        return "";
    }

    /**
     * Decodes with a whole-number sample size equal to the smaller of the two downscale ratios, so
     * neither side falls below its target. BitmapFactory rounds the sample size down to a power of
     * two. For example, 4000x3000 toward 1280x960 gives ratio 3, which decodes as 2, producing
     * 2000x1500.
     */
    private static Bitmap compressByResolution(String imgpath, int outWidth, int outHeight) {

        Options bitmapOptions = new Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgpath, bitmapOptions);

        int widthRatio = bitmapOptions.outWidth / outWidth;
        int heightRatio = bitmapOptions.outHeight / outHeight;

        int compressRatio = (widthRatio < heightRatio) ? widthRatio : heightRatio;

        bitmapOptions.inSampleSize = compressRatio >= 1 ? compressRatio : 1;
        bitmapOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imgpath, bitmapOptions);
    }

    /**
     * Retrying form that also stamps the current location and time into the result.
     */
    public static String compressImage(Context context, String imgpath, int maxSize, int retryCount) {
        return compressImage(context, imgpath, maxSize, retryCount, true);
    }

    /** As above; writeLocation false leaves the location and time out of the compressed photo. */
    public static String compressImage(Context context, String imgpath, int maxSize, int retryCount,
                                       boolean writeLocation) {
        // A zero or negative count still makes one attempt.
        if (retryCount <= 0) {
            retryCount = 1;
        }
        String outPath = "";

        for (int i = 0; i < retryCount; i++) {
            outPath = compressImage(context, imgpath, maxSize);
            if (TextUtils.isEmpty(outPath) == false) {
                break;
            }
            // Failed attempts include out-of-memory errors caught inside compressImage, so a
            // collection is requested before the next try.
            System.gc();
        }

        // The location comes from RealTimeLocation and is written over the GPS tags copied from
        // the source.
        if (writeLocation) {
            writeLocationAndTimeToImage(context, outPath);
        }

        return outPath;
    }

    private static Uri convertUri(Uri orgUri) {
        Uri mediaUri = orgUri;
        if (isMediaContent(orgUri) == false) {
            mediaUri = null;
            if (VERSION.SDK_INT >= 19) {
                if (isMediaDocument(orgUri)) {
                    String docId = DocumentsContract.getDocumentId(orgUri);
                    String[] split = docId.split(":");
                    // The part after the colon is the MediaStore row id.
                    String mediaId = split[1];
                    mediaUri = Uri.parse(Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + mediaId);
                }
            }
        }

        return mediaUri;
    }

    public static boolean isMediaContent(Uri uri) {
        if (uri.toString().startsWith("content://media/")) {
            return true;
        }

        return false;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Resolves a gallery Uri to a file path from the DATA column. Returns null when the Uri cannot
     * be mapped, the query returns no row, or reading fails.
     */
    public static String getPathByUri(ContentResolver cr, Uri orgUri) {

        Uri mediaUri = convertUri(orgUri);

        String imgPath = null;
        if (null != mediaUri) {
            String[] woPurviewProjection = {
                    Images.Media.DATA
            };
            Cursor woPurview = Images.Media.query(cr, mediaUri, woPurviewProjection);
            if (woPurview != null) {
                try {
                    if (woPurview.moveToFirst()) {
                        int dataColumn = woPurview.getColumnIndex(Images.Media.DATA);
                        imgPath = woPurview.getString(dataColumn);
                    }
                } catch (Exception e) {
                } finally {
                    if (woPurview != null) {
                        woPurview.close();
                    }
                }
            }
        }

        return imgPath;
    }

    /**
     * Converts the EXIF orientation tag into degrees for MediaStore; mirrored and unknown
     * orientations count as 0. The tag is parsed as an integer, so a missing tag throws, which
     * generateContentValues turns into a null result.
     */
    private static int getRotate(ExifInterface exif) {
        int rotate = 0;

        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        int oritationVal = Integer.parseInt(orientation);
        switch (oritationVal) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            default:
                break;
        }

        return rotate;
    }

    /**
     * Decodes a file scaled to roughly fit 480x800: the sample size is the longer side divided by
     * its limit, truncated. Example: 2000x1500 gives 2000/480 = 4, decoding to 500x375. Square
     * images and images within the limit decode at full size.
     */
    public static Bitmap getimage(String srcPath) {
        Options newOpts = new Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置采样率

        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        return bitmap;
    }

    /**
     * Picks a folder named paidian on external storage, or DCIM/Camera when storage is not
     * mounted, and creates it if needed. It returns a file Uri for a fresh name there but does not
     * create the file. Uri.EMPTY signals that the folder could not be made.
     */
    public static Uri getOutputUri(Context context) {
        String strPath;

        String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            strPath = Environment.getExternalStorageDirectory()
                    + File.separator
                    + "paidian";
        }else{
            strPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        }

        File directory = new File(strPath);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return Uri.EMPTY;
            }
        }
        strPath = strPath + File.separator + generateName() + ".jpg";
        File returnFile = new File(strPath);

        return Uri.fromFile(returnFile);
    }

    /**
     * Appends _1, _2 and so on to names made within the same clock second, so quick captures do
     * not overwrite each other. For example, the second of two calls 300 ms apart gets _1 added to
     * the first call's name.
     */
    private static String generateName() {
        long time = System.currentTimeMillis();
        String relativePath = fileFormatter.format(new Date());

        if (time / 1000 == sLastDate / 1000) {
            sSameSecondCount++;
            relativePath += "_" + sSameSecondCount;
        } else {
            sLastDate = time;
            sSameSecondCount = 0;
        }

        return relativePath;
    }

    /**
     * Calls generateHash up to retryCount times, at least once, requesting garbage collection
     * after each empty result.
     */
    public static String generateHash(String path, int retryCount) {

        String outHash = "";

        if (retryCount <= 0) {
            retryCount = 1;
        }
        for (int i = 0; i < retryCount; i++) {
            outHash = generateHash(path);
            if (TextUtils.isEmpty(outHash) == false) {
                break;
            }
            System.gc();
        }

        return outHash;
    }

    /**
     * Fingerprints a file's contents by Base64-encoding the MD5 digest bytes from Md5.fileToMd5.
     * An empty path, a missing or non-regular file, or a null digest gives an empty string.
     */
    public static String generateHash(String path) {

        if (TextUtils.isEmpty(path)) {
            return "";
        }

        File file = new File(path);
        if (file.isFile() == false) {
            return "";
        }

        byte[] hash = Md5.fileToMd5(path);

        if (hash == null) {
            return "";
        }

        String encodedHash = Base64.encodeBytes(hash);


        return encodedHash;

    }

    /**
     * Asks the system to index a new photo. Below KitKat it also sends a media-mounted broadcast
     * for the path; every version gets a scan-file broadcast with a file Uri. An empty path does
     * nothing.
     */
    public static void scanPhotos(Context context, String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            boolean kitkat = VERSION.SDK_INT >= VERSION_CODES.KITKAT;
            if (!kitkat) {
                Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + filepath));
                context.sendBroadcast(intent);
            }
            {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri;
                uri = Uri.fromFile(new File(filepath));
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * True only when the EXIF model tag equals the encoded token written by writePrivateInfo or
     * insertPrivateInfo. A missing tag or an unreadable file gives false through the caught
     * exception.
     */
    public static boolean checkPrivateInfo(String filepath, long token) {
        try {
            ExifInterface exif = new ExifInterface(filepath);

            String attribute = exif.getAttribute(ExifInterface.TAG_MODEL);
            String encodedToken = encodeToken(token);

            return attribute.equals(encodedToken);
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Writes GPS tags as EXIF degree/minute/second rationals. Location.convert with format 2 gives
     * text like 39:54:15.12 and the seconds are cut at the decimal point, so 39.9042 is stored as
     * 39/1,54/1,15/1 with ref N. A negative altitude is stored as its magnitude with ref 1, so -12
     * becomes 12/1 and 1. Nothing is written for an empty path or a non-file, and IO errors are
     * ignored.
     */
    public static void writeLocationInfo(String path, double latitude, double longitude, int altitude) {
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                ExifInterface exif = new ExifInterface(path);
                String[] latParts = Location.convert(abs(latitude), 2).split(":");
                String latDegree = latParts[0];
                String latMin = latParts[1];
                String temp = latParts[2];
                // When the seconds text has no fraction, split returns the whole string, so index
                // 0 holds the seconds either way.
                String latSec = temp.split("\\.").length == 0 ? temp : temp.split("\\.")[0];
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latDegree + "/1," + latMin + "/1," + latSec + "/1");
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                String[] lngParts = Location.convert(abs(longitude), 2).split(":");
                String lngDegree = lngParts[0];
                String lngMin = lngParts[1];
                temp = lngParts[2];
                String lngSec = temp.split("\\.").length == 0 ? temp : temp.split("\\.")[0];
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lngDegree + "/1," + lngMin + "/1," + lngSec + "/1");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                int altitudeRef = 0;
                if (altitude < 0) {
                    altitude = -altitude;
                    altitudeRef = 1;
                }
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.valueOf(altitude) + "/1");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, String.valueOf(altitudeRef));
                exif.saveAttributes();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Stores the encoded token in the EXIF camera model tag so checkPrivateInfo can match it
     * later; this replaces whatever model the photo had.
     */
    public static void writePrivateInfo(String path, long token) {
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_MODEL, encodeToken(token));
                exif.saveAttributes();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets the same GPS position as writeLocationInfo, plus the current time and the encoded
     * token, on an already open ExifInterface; saving is left to the caller.
     */
    private static void insertPrivateInfo(ExifInterface exif, double latitude, double longitude, long token) {
        String[] latParts = Location.convert(abs(latitude), 2).split(":");
        String latDegree = latParts[0];
        String latMin = latParts[1];
        String temp = latParts[2];
        String latSec = temp.split("\\.").length == 0 ? temp : temp.split("\\.")[0];
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latDegree + "/1," + latMin + "/1," + latSec + "/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
        String[] lngParts = Location.convert(abs(longitude), 2).split(":");
        String lngDegree = lngParts[0];
        String lngMin = lngParts[1];
        temp = lngParts[2];
        String lngSec = temp.split("\\.").length == 0 ? temp : temp.split("\\.")[0];
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lngDegree + "/1," + lngMin + "/1," + lngSec + "/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
        exif.setAttribute(ExifInterface.TAG_DATETIME, exifFormatter.format(new Date()));
        exif.setAttribute(ExifInterface.TAG_MODEL, encodeToken(token));

    }

    /**
     * Fills latLng with latitude and longitude from EXIF and, when the array has a third slot,
     * with the altitude, using -1 as the default. Returns false when the array is too short, the
     * file has no GPS tags, or it cannot be read.
     */
    public static boolean readLocation(String path, float latLng[]) {

        if (latLng == null || latLng.length < 2) {
            return false;
        }

        boolean result = false;
        try {
            ExifInterface exif = new ExifInterface(path);
            result = exif.getLatLong(latLng);
            if (result) {
                if (latLng.length > 2) {
                    latLng[2] = (float) exif.getAltitude(-1);
                }
            }
        } catch (Exception e) {

        }

        return result;
    }
    /**
     * Stamps the position from RealTimeLocation and the current time into all three EXIF date
     * tags. writeLocationInfo saves the location first, then the file is reopened so the dates are
     * added on top of the saved GPS tags.
     */
    public static void writeLocationAndTimeToImage(Context context, String imgPath){
        Location location = RealTimeLocation.getInstance(context).getLocation();
        writeLocationInfo(imgPath, location.getLatitude(), location.getLongitude(), (int) location.getAltitude());
        String time = TimeUtils.stampToExifFormatDate(System.currentTimeMillis());
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            exif.setAttribute(ExifInterface.TAG_DATETIME, time);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, time);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, time);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
