/*
 * Prepares camera pictures for upload: it shrinks a picture file to at most 1200 pixels on its
 * longest edge, turns it upright from its EXIF orientation tag, re-encodes it as JPEG beside the
 * original under a ".pai.jpg" suffix, stamps GPS and time into its EXIF and renames it after a
 * SHA-1 digest. setCompressImage drives that chain through compressSizeImage, rotateImage,
 * saveData, writeLocationInfo, deleteFile and generateHash. getImageInfo then adds a square
 * thumbnail through zoomBitmap and the quality-reducing compressImage. The ".pai.jpg" suffix is
 * what marks a file as already processed, so repeated calls can skip work. Bitmaps handed to the
 * save methods are recycled there, so callers must not reuse them.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.opencamera.paicamera.PaiImageBin;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.utils.DigestUtils;
import com.sankuai.common.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ImageNewUtils {
    /**
     * Longest allowed edge in pixels for a stored picture; compressSizeImage repeats the same
     * value as the literal 1200.
     */
    private static final int MAX_PIC_EDGE = 1200;
    /**
     * Size ceiling in kilobytes for the quality loop in compressImage(String, Bitmap), compared
     * after integer division by 1024.
     */
    private static final int MAX_SIZE = 300;
    /**
     * Side in pixels of the square thumbnail built by getImageInfo.
     */
    private static final int THUMB_EDGE = 200;

    /**
     * Encodes the bitmap losslessly as PNG, where the quality argument has no effect, and returns
     * the encoded bytes; the bitmap is not recycled.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns the path of a downsampled copy, or the input path itself when it already ends in
     * ".pai.jpg" or both edges are within 1200 pixels, or an empty string when the context is null
     * or the path is empty or not a regular file.
     */
    public static String compressImage(Context context, String originalImagePath) {
        String result = "";
        if (context == null || TextUtils.isEmpty(originalImagePath)) {
            return result;
        }
        if (!new File(originalImagePath).isFile()) {
            return result;
        }

        // Files already carrying the suffix are taken as processed and returned untouched,
        // whatever their size.
        if (originalImagePath.endsWith(".pai.jpg")) {
            result = originalImagePath;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options(); // 设置成了true,不占用内存，只获取bitmap宽高
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalImagePath, options);

            options.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true
            int imageWidth;
            // The sample size is the longest edge divided by 1200, rounded up: a 3000x4000 picture
            // gives 4000 / 1200 = 3 with remainder 400, so 4.
            if (options.outHeight >= options.outWidth && options.outHeight > MAX_PIC_EDGE) {
                imageWidth = options.outHeight / MAX_PIC_EDGE;
                if (options.outHeight % MAX_PIC_EDGE > 0) {
                    imageWidth += 1;
                }
            } else if (options.outWidth > options.outHeight && options.outWidth > MAX_PIC_EDGE) {
                imageWidth = options.outWidth / MAX_PIC_EDGE;
                if (options.outWidth % MAX_PIC_EDGE > 0) {
                    imageWidth += 1;
                }
            } else {
                // 无需压缩
                return originalImagePath;
            }
            options.inSampleSize = (imageWidth > 0) ? imageWidth : 1; // 设置缩放比例
            Bitmap bitmap = BitmapFactory.decodeFile(originalImagePath, options);
            // Rotation is applied after decoding because BitmapFactory does not apply the EXIF
            // orientation tag; the result is then written beside the original under the ".pai.jpg"
            // suffix.
            bitmap = rotateImage(originalImagePath, bitmap);

            result = compressImage(originalImagePath + ".pai.jpg", bitmap);
        }
        return result;
    }

    /**
     * Writes the bitmap as JPEG, lowering quality from 100 to 90, 80 and so on until the encoding
     * fits under the ceiling: 700 KB at 100, 350 KB at 90 and 250 KB at 80 stops at 80. Returns
     * storeFileName on success or an empty string if the file can't be opened or written, and
     * recycles the bitmap after either outcome.
     */
    public static String compressImage(String storeFileName, Bitmap image) {
        String result = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        // Integer division means the encoding must reach 301 KB, that is 308,224 bytes, before
        // another pass runs.
        while (baos.toByteArray().length / 1024 > MAX_SIZE) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        File storeFile = new File(storeFileName);

        try {
            // Success closes the stream directly and sets the result; a write failure closes it
            // quietly and leaves the result empty.
            FileOutputStream fileOutputStream = new FileOutputStream(storeFile);
            try {
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                result = storeFileName;
            } catch (IOException e) {
                e.printStackTrace();
                IOUtils.closeQuietly(fileOutputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        recycleBitmap(image);
        return result;
    }

    /**
     * Unlike compressImage(Context, String), this scales to exactly 1200 pixels on the longest
     * edge and saves at full JPEG quality with no size ceiling. A suffixed file within 1200x1200
     * comes back as is, while a larger suffixed file is processed again into a name ending
     * ".pai.jpg.pai.jpg".
     */
    public static String compressSizeImage(Context context, String originalImagePath) {
        String result = "";
        if (context == null || TextUtils.isEmpty(originalImagePath)) {
            return result;
        }
        if (!new File(originalImagePath).isFile()) {
            return result;
        }
        BitmapFactory.Options options = new BitmapFactory.Options(); // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;
        // Only the bounds are read here; outWidth and outHeight drive both the early return and
        // the scale.
        BitmapFactory.decodeFile(originalImagePath, options);

        int width = options.outWidth;
        int height = options.outHeight;

        if (originalImagePath.endsWith(".pai.jpg") && width <= MAX_PIC_EDGE && height <= MAX_PIC_EDGE) {
            result = originalImagePath;
            return result;
        }

        Bitmap bitmap;
        if (width > 1200 || height > 1200) {
            int i = 1200;

            // A 4000x3000 picture gives scale 0.3, a 1200x900 target and inSampleSize (int)(1 /
            // 0.3) = 3. The decoder first reduces the picture by that sample size, and
            // createScaledBitmap then sets the exact size, so the full-resolution image is never
            // decoded.
            double scale = width >= height ? (double) i / width : (double) i / height;
            i = (int) (width * scale);
            int j = (int) (height * scale);
            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) (1.0 / scale);
            bitmap = BitmapFactory.decodeFile(originalImagePath, options);
            bitmap = Bitmap.createScaledBitmap(bitmap, i, j, true);
        } else {
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(originalImagePath, options);
        }

        // Rotation comes after scaling, so for 90 and 270 degree pictures the width and height set
        // above end up swapped.
        bitmap = rotateImage(originalImagePath, bitmap);

        // saveData writes at quality 100 and recycles the bitmap; its empty string on failure
        // becomes this method's result.
        result = saveData(originalImagePath + ".pai.jpg", bitmap);

        return result;
    }

    /**
     * Replaces any existing file at fileName with the given bytes; returns false if any step
     * throws, including createNewFile when the parent directory is missing, and true otherwise.
     */
    public static boolean createFileWithByte(byte[] bytes, String fileName) {
        boolean isSuccess = true;
        File file = new File(fileName);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Deletes src unless either path is empty or the two strings are equal, which is the case when
     * compressSizeImage handed back the original path unchanged.
     */
    public static void deleteFile(String src, String newImage) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(newImage)) {
            return;
        }
        if (src.equals(newImage)) {
            return;
        }

        File file = new File(src);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the Base64.encodeBytes text of the array from Md5.fileToMd5, or an empty string for
     * an empty path, a path that is not a regular file, or a null array.
     */
    public static String generateHash(String image) {
        String result = "";
        if (TextUtils.isEmpty(image) || !new File(image).isFile()) {
            return result;
        }

        byte[] md5 = Md5.fileToMd5(image);
        if (md5 != null) {
            result = Base64.encodeBytes(md5);
        }

        return result;
    }

    /**
     * Takes any number of bitmaps and skips null entries and ones already recycled, so a second
     * call on the same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * Reads the EXIF orientation of the file at imagePath and returns a rotated copy for the 90,
     * 180 and 270 degree tags. Other tags, mirrored ones included, and unreadable files return the
     * bitmap as given; the source is not recycled here.
     */
    public static Bitmap rotateImage(String imagePath, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);

            if (exif != null) {
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degree = 0;
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    // filter true smooths the resampled pixels; for 90 and 270 the copy has width
                    // and height swapped.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Like compressImage(String, Bitmap), but it writes a single pass at quality 100 with no size
     * ceiling; a null bitmap yields an empty string without touching the file system.
     */
    public static String saveData(String storeFileName, Bitmap image) {
        String result = "";
        if (image == null) {
            return result;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        File storeFile = new File(storeFileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(storeFile);
            try {
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                result = storeFileName;
            } catch (IOException e) {
                e.printStackTrace();
                IOUtils.closeQuietly(fileOutputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        recycleBitmap(image);
        return result;
    }

    /**
     * The returned ImageFileInfo starts with empty path, hash and url. Path and hash are filled
     * only when compression produced a file, and url is not set in this method.
     */
    public static ImageFileInfo setCompressImage(Context context, String originalImagePath) {
        ImageFileInfo fileInfo = new ImageFileInfo();
        fileInfo.setPath("");
        fileInfo.setHash("");
        fileInfo.setUrl("");
        String compressedImagePath = compressSizeImage(context, originalImagePath);
        // The GPS and time tags are written before the rename, so they are part of the bytes that
        // DigestUtils.getSha1 reads for the new name.
        writeLocationInfo(context, compressedImagePath);

        if (!TextUtils.isEmpty(compressedImagePath)) {
            deleteFile(originalImagePath, compressedImagePath);
            try {
                String sha1name = DigestUtils.getSha1(compressedImagePath);
                // Swaps the file name for the digest plus ".jpg.pai.jpg", so the renamed file
                // keeps the suffix that marks it as processed: a/b.jpg.pai.jpg becomes
                // a/<digest>.jpg.pai.jpg.
                sha1name = compressedImagePath.replace(new File(compressedImagePath).getName(), sha1name + ".jpg.pai.jpg");
                new File(compressedImagePath).renameTo(new File(sha1name));
                fileInfo.setPath(sha1name);

                // The hash is taken from the renamed file. If the digest call throws, path and
                // hash stay empty even though the original has already been deleted.
                String imageHash = generateHash(sha1name);
                if (!TextUtils.isEmpty(imageHash)) {
                    fileInfo.setHash(imageHash);
                }
            } catch (CosXmlClientException e) {
                e.printStackTrace();
            }
        }
        return fileInfo;
    }

    /**
     * Stamps the latest fix from RealTimeLocation into the file, with the altitude truncated to
     * whole metres.
     */
    public static void writeLocationInfo(Context context, String imagePath) {
        Location location = RealTimeLocation.getInstance(context).getLocation();
        writeLocationInfoImp(imagePath, location.getLatitude(), location.getLongitude(), (int) location.getAltitude());
    }

    /**
     * Writes GPS latitude, longitude and altitude as EXIF rationals, plus three date tags set to
     * the current time, then saves in place. Empty paths and non-files are ignored, and any
     * exception is only printed.
     */
    public static void writeLocationInfoImp(String imagePath, double latitude, double longitude, int altitude) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(imagePath);

            // Location.convert with FORMAT_SECONDS gives degrees:minutes:seconds, and the seconds
            // are cut to whole numbers. For example, 39.9042 gives about 39:54:15.12 and is stored
            // as 39/1,54/1,15/1, with the sign moved into the N or S reference.
            String latitudestr = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
            String[] temp = latitudestr.split(":");
            String value = temp[2];
            String[] split = value.split("\\.");
            if (split.length == 0) {
                value = temp[2];
            } else {
                value = split[0];
            }

            latitudestr = temp[0] + "/1," + temp[1] + "/1," + value + "/1";
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudestr);
            // A value of exactly zero counts as south here, and likewise as west for longitude
            // below.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");

            String longitudestr = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
            temp = longitudestr.split(":");
            value = temp[2];
            split = value.split("\\.");
            if (split.length == 0) {
                value = temp[2];
            } else {
                value = split[0];
            }

            longitudestr = temp[0] + "/1," + temp[1] + "/1," + value + "/1";
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudestr);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");

            String altitudestr;
            // EXIF altitude is unsigned with a separate reference, 0 above and 1 below sea level,
            // so -12 is written as 12/1 with reference 1. The altitude parameter is reused to hold
            // that reference.
            if (altitude < 0) {
                altitudestr = String.valueOf(-altitude);
                altitude = 1;
            } else {
                altitudestr = String.valueOf(altitude);
                altitude = 0;
            }
            altitudestr += "/1";
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, altitudestr);
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, String.valueOf(altitude));

            // All three date tags get the time of this write, not the capture time, in the form
            // returned by TimeUtils.stampToExifFormatDate.
            String recordDate = TimeUtils.stampToExifFormatDate(System.currentTimeMillis());
            exif.setAttribute(ExifInterface.TAG_DATETIME, recordDate);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, recordDate);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, recordDate);

            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops a square from the bitmap and scales it to width by height; for the square targets used
     * here, that is the centred square on the shorter edge. The source is recycled on success, a
     * null bitmap comes back as null, and on an exception the source is returned as it was.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return bitmap;
        }
        float realWidth = bitmap.getWidth();
        float realHeight = bitmap.getHeight();

        float pivotX = 0, pivotWidth = realWidth, pivotHeight = realHeight;

        try {
            Matrix matrix = new Matrix();
            float heightScale;
            float widthScale;
            // A source no wider in proportion than the target keeps its full width and is cropped
            // vertically. For 1000x2000 into 200x200 the scale is 0.2 and the top offset is ((400
            // - 200) / 2) / 0.2 = 500, so rows 500 to 1500 are kept.
            if (realWidth / realHeight <= width / height) {
                heightScale = width / realWidth;
                pivotHeight = ((realHeight * heightScale - height) / 2) / heightScale;
                pivotWidth = (int) Math.abs(realWidth - 0);
            } else {
                widthScale = height / realHeight;
                pivotWidth = (int) Math.abs(realHeight - 0);
                pivotX = ((realWidth * widthScale - width) / 2) / widthScale;
                pivotHeight = 0;
            }
            matrix.postScale(width / pivotWidth, height / pivotWidth);
            // square crop with side pivotWidth, offset by (pivotX, pivotHeight), scaled to width x height
            Bitmap newbmp = Bitmap.createBitmap(bitmap, (int) Math.abs(pivotX), (int) Math.abs(pivotHeight), (int) pivotWidth, (int) pivotWidth, matrix, false);

            bitmap.recycle();
            bitmap = newbmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A picture made ready to hand on: compressed and named by its hash as setCompressImage does,
     * with the given location (when there is one) in its EXIF, and a square thumbnail beside it;
     * empty paths when it can't be processed.
     */
    public static ImageInfo getImageInfo(Context context, String path, Location location) {
        ImageInfo info = new ImageInfo();
        // setCompressImage has already deleted the original, unless it got the same path back, and
        // renamed the compressed copy, so the path argument may no longer exist after this call.
        String realPath = setCompressImage(context, path).getPath();
        if (TextUtils.isEmpty(realPath)) {
            return info;
        }
        if (location != null) {
            // This second write replaces the GPS tags set from RealTimeLocation during
            // setCompressImage. It happens after the file was named and hashed, so the stored name
            // and hash come from the earlier bytes.
            writeLocationInfoImp(realPath, location.getLatitude(), location.getLongitude(), (int) location.getAltitude());
        }
        info.setRealPath(realPath);
        // The thumbnail is decoded from the final file, cropped to a THUMB_EDGE square and saved
        // beside it as name.thumb.jpg through the quality loop, which also recycles it. An empty
        // thumb path means that save failed.
        Bitmap thumb = zoomBitmap(BitmapFactory.decodeFile(realPath), THUMB_EDGE, THUMB_EDGE);
        if (thumb != null) {
            info.setThumbPath(compressImage(realPath + ".thumb.jpg", thumb));
        }
        return info;
    }

    /** A normal camera's shot as the mini program reads it: its path, place, angles and fixes. */
    public static Map<String, Object> getImageInfoMap(PaiImageBin bin) {
        // lat and lng are stored as strings while the location time and accuracy stay numeric; all
        // four keys are absent when the shot has no location.
        Map<String, Object> map = new ArrayMap<>();
        map.put("path", bin.getImgPath());
        if (bin.getLocation() != null) {
            map.put("lat", String.valueOf(bin.getLocation().getLatitude()));
            map.put("lng", String.valueOf(bin.getLocation().getLongitude()));
            map.put("locationTime", bin.getLocation().getTime());
            map.put("locationAccuracy", bin.getLocation().getAccuracy());
        }
        map.put("hasRotate", bin.isImgHasRotate());
        map.put("cameraZoom", bin.getImgZoom());
        map.put("pitch", bin.getImgPitch());
        map.put("yaw", bin.getImgYam());
        map.put("roll", bin.getImgRoll());
        map.put("magneticHeading", bin.getImgDirection());
        map.put("locationHistoryList", bin.getLocationHistoryList());
        map.put("locationSource", bin.getLocationSource());
        return map;
    }

    /**
     * Unlike the other helpers this is an instance method. It maps the EXIF orientation to 90, 180
     * or 270 as rotateImage does, and returns 0 for any other tag or an unreadable file.
     */
    public int getBitmapDegree(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
