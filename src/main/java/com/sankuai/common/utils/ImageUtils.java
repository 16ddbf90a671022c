/*
 * Turns image Uris into downscaled Bitmaps and a few related results. decodeBitmapToSize reads
 * only the image bounds through the ContentResolver and turns them into a power-of-two sample size
 * with calculateInSampleSize. decodeSampledBitmap then resolves the Uri to a file path, decodes
 * the pixels from that file and rotates them by the EXIF orientation. decodeBitmapWithRetry
 * follows the same path but doubles the sample size after each failed or out-of-memory decode. The
 * remaining static helpers round a bitmap's corners, read a file's MIME type and assemble an int
 * from bytes; no state is shared between calls.
 */
package com.sankuai.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 计算位图压缩比例滤波系数
     * [BitmapFactory.Options.inSampleSize 只能是2的N次幂]
     *
     * @param outWidth   - 原图水平尺寸
     * @param outHeight  - 原图垂直尺寸
     * @param reqWidth   - 目标水平尺寸
     * @param reqHeight  - 目标垂直尺寸
     * @return inSampleSize 适用于BitmapFactory.options.inSampleSize
     */
    public static final int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        // The scale comes from the larger of the two ratios, so both sides end up no bigger than
        // requested after sampling; e.g. 4000x3000 to 1000x1000 gives ratios 4.0 and 3.0, so
        // maxRatio is 4.0.
        double ratioWidth = (double) outWidth / reqWidth;
        double ratioHeight = (double) outHeight / reqHeight;
        double maxRatio = Math.max(ratioWidth, ratioHeight);
        float inSampleSize = 1;
        // Doubles from 1 until it reaches or passes maxRatio: 4.0 stops at 4, while 4.1 goes on to
        // 8. When the bounds could not be read, outWidth is 0, maxRatio is 0 and the result stays
        // 1.
        while (inSampleSize < maxRatio) {
            inSampleSize *= 2f;
        }
        return (int) inSampleSize;
    }

    /**
     * 载入位图，指定期望尺寸(失败递增压缩比)
     *
     * @param context     - 上下文对象
     * @param uri         - 图片uri
     * @param expectWidth - 期望图片水平尺寸
     * @param expectHeight- 期望图片垂直尺寸
     * @return Bitmap 若返回null则表示失败
     */
    public static final Bitmap decodeBitmapToSize(Context context, Uri uri, int expectWidth, int expectHeight) {
        // The bounds come from the ContentResolver stream, while the pixels are later decoded from
        // the resolved file path, so both must refer to the same image.
        BitmapFactory.Options options = decodeBounds(context, uri);
        final int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, expectWidth, expectHeight);

        return decodeSampledBitmap(context, uri, options, inSampleSize);
    }

    /**
     * 读取图片边界
     *
     * @param context - 上下文对象
     * @param uri     - 图片uri
     * @return BitmapFactory.Options 读取尺寸失败时对应的outWidth和outHeight均为0
     */
    public static final BitmapFactory.Options decodeBounds(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled; no pixel memory is allocated, so
        // this is cheap even for large photos.
        options.inJustDecodeBounds = true;
        InputStream in = null;

        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

        // Returned even after a failure, in which case the sizes stay 0 and the caller's sample
        // size falls back to 1.
        return options;
    }

    /**
     * 压缩载入位图。如果解码失败，会递增压缩比例重试，直到达到maxSampleSize，若最终失败，则返回空
     *
     * @param context       - 上下文对象
     * @param uri           - 图片uri
     * @param inSampleSize  - 压缩比滤波,使用2的N次幂，大于1即压缩。参见BitmapFactory.Options
     * @param maxSampleSize - 允许的最大压缩比
     * @return Bitmap 若返回null则表示失败
     */
    public static final Bitmap decodeBitmapWithRetry(Context context, Uri uri, int inSampleSize, int maxSampleSize) {
        String srcPath = getFilePathFromUri(context, uri);
        // Decoding needs a real file path; a Uri that does not resolve to an existing file yields
        // null without any decode attempt.
        if (!FileUtils.fileExists(srcPath)) return null;

        Bitmap bitmap = null;
        BitmapFactory.Options options = decodeBounds(context, uri);
        // The bounds pass left inJustDecodeBounds set, and it must be cleared or every decode
        // would return no bitmap. RGB_565 halves the memory per pixel compared with ARGB_8888, at
        // the cost of the alpha channel.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // With inSampleSize 1 and maxSampleSize 4 this tries 1, 2 and 4 and then gives up. The
        // limit is checked after each attempt, so a start of 3 with a maximum of 4 tries 3 and
        // then 6. The start must be positive, since doubling 0 never advances.
        while (true) {
            options.inSampleSize = inSampleSize;

            InputStream in = null;
            try {
                try {
                    in = new FileInputStream(srcPath);
                    bitmap = BitmapFactory.decodeStream(in, null, options);

                    // 解码从exif中读取图片的角度
                    int degree = getExifRotation(srcPath);

                    // 仅在解码成功且存在旋转角度时旋转
                    if (bitmap != null && degree != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        // 旋转图片
                        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);
                        // createBitmap with a rotation matrix gives a new bitmap, and for 90 or
                        // 270 degrees its width and height are swapped. Recycling the unrotated
                        // one releases its pixels at once instead of keeping two copies alive.
                        bitmap.recycle();
                        bitmap = tempBitmap;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            } finally {
                IOUtils.closeQuietly(in);
            }

            if (bitmap != null) {
                break;
            } else if (inSampleSize >= maxSampleSize) {
                break;
            } else {
                inSampleSize *= 2;
            }
        }

        return bitmap;
    }

    /**
     * 按照inSampleSize值解码位图
     *
     * @param context      - 上下文对象
     * @param uri          - 图片uri
     * @param options      - 图片边界
     * @param inSampleSize - 压缩比滤波,使用2的N次幂，大于1即压缩。参见BitmapFactory.Options
     * @return Bitmap 若返回null则表示失败
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri, BitmapFactory.Options options, int inSampleSize) {
        Bitmap bitmap = null;
        String srcPath = getFilePathFromUri(context, uri);
        if (!FileUtils.fileExists(srcPath)) return null;

        // This writes into the caller's Options object, so the result of the bounds pass is reused
        // and overwritten for the real decode.
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream in = null;

        try {
            in = new FileInputStream(srcPath);
            // This is a single attempt; unlike decodeBitmapWithRetry, an OutOfMemoryError here
            // simply returns null.
            bitmap = BitmapFactory.decodeStream(in, null, options);
            // 解码从exif中读取图片的角度
            int degree = getExifRotation(srcPath);

            // 仅在解码成功且存在旋转角度时旋转
            if (bitmap != null && degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // 旋转图片
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = tempBitmap;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            IOUtils.closeQuietly(in);
        }

        return bitmap;
    }

    /**
     * 获取图片方向
     *
     * @param filename String 文件路径
     * @return int 旋转角度(0,90,180,270)
     */
    public static int getExifRotation(String filename) {
        // Any EXIF value other than the three rotations maps to 0, including normal and the
        // mirrored orientations. A missing tag, a non-numeric value or a read error caught below
        // also gives 0.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filename);
            String dataOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(dataOrientation)) {
                switch (Integer.parseInt(dataOrientation)) {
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 将字节数组转换为int,高位在前
     *
     * @param bs    - 字节数组
     * @param off   - 起始索引
     * @param len   - 读取长度
     * @param isReversal - 高低位反转
     * @return int
     */
    private static int bytesToInt(byte[] bs, int off, int len, boolean isReversal) {
        // Example: bytes {0x12, 0x34} from off 0 with len 2 give 0x1234, or 0x3412 when isReversal
        // walks from the last byte backwards. The & 0xFF stops negative bytes from sign-extending
        // over earlier bits, and with len above 4 the earliest bytes are shifted out of the int.
        int sum = 0;
        if (isReversal){
            int step = -1;
            off = off + len - 1;
            while(len-- > 0) {
                sum = sum << 8;
                sum |= bs[off] & 0xFF;
                off += step;
            }
        } else {
            int step = 1;
            while(len-- > 0) {
                sum = sum << 8;
                sum |= bs[off] & 0xFF;
                off += step;
            }
        }

        return sum;
    }

    /**
     * 获取Uri对应的文件路径
     *
     * @param context - 上下文对象
     * @param uri     - 图片uri
     * @return 文件路径，无法获取时返回null
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filepath = null;
        // Only file and content schemes are resolved; any other scheme returns null.
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filepath = uri.getSchemeSpecificPart();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content Uris the path comes from the MediaStore DATA column of the first row; a
            // null cursor or an empty result leaves the path null.
            String [] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri,
                    proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filepath = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return filepath;
    }

    /**
     * 将矩形图像转换为圆角图像
     * @param bitmap - 位图
     * @param roundPx - 圆角弧度
     * @param cornerOffset - 圆角内缩间距
     * @return 圆角位图
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int roundPx, int cornerOffset) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints the source pixels at the same coordinates, so the rounded rectangle
        // acts as a mask over the original image.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            return null;
        } else {
            Canvas canvas = new Canvas(output);
            // cornerOffset insets each edge, trimming the image rather than shifting it: a 100x80
            // bitmap with offset 5 is drawn in the rect (5, 5, 95, 75).
            canvas.drawRoundRect(new RectF(
                    cornerOffset,
                    cornerOffset,
                    bitmap.getWidth()-cornerOffset,
                    bitmap.getHeight()-cornerOffset), roundPx, roundPx, paint);
            return output;
        }
    }

    /** 获取图片mime type
     *
     * @param filename - 文件名
     * @return String
     */
    public static String getImageMimeType(String filename){
        String ret = "";

        if(!TextUtils.isEmpty(filename))
        {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Only the header is decoded; outMimeType stays null when the format is not
                // recognised.
                BitmapFactory.decodeFile(filename, options);
                ret = options.outMimeType;
            }catch(Throwable e){
                // ignore mime type
            }
            // Null or empty results, and any Throwable from decoding, become "" so callers never
            // receive null.
            if(TextUtils.isEmpty(ret))
            {
                ret = "";
            }
        }
        return ret;
    }
}
