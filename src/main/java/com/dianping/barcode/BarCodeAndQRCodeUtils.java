/*
 * Renders Code 128 barcodes and QR codes into bitmaps with ZXing, optionally printing the text
 * below the barcode. Both public builders go through encodeBitmap, which asks MultiFormatWriter
 * for a BitMatrix and copies it into an ARGB_8888 bitmap, one black or white pixel per matrix
 * cell. When text is requested, createCode128Bitmap draws it with an off-screen TextView and
 * stacks it under the barcode with appendBitmap, which recycles both inputs.
 */
package com.dianping.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dianping.dpqrcode.generator.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class BarCodeAndQRCodeUtils {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation; for example, 30dp at density
     * 2.75 gives 82.5 + 0.5, which becomes 83. Without a Context, the dp value is returned
     * unscaled.
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);

    }

    /**
     * 创建文字位图
     *
     * @param context  上下文
     * @param text     要显示的文字
     * @param widthPx  底部文字位图的宽度
     * @param heightPx 底部文字位图的高度
     * @return 文字位图
     */
    protected static Bitmap createTextBitmap(Context context, String text, int widthPx, int heightPx) {
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                .getResources().getDimensionPixelSize(R.dimen.text_size_18));
        text = insertSpaces(new StringBuilder(text)).toString();
        textView.setText(text);
        textView.setHeight(heightPx);
        textView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        textView.setWidth(widthPx);
        textView.setDrawingCacheEnabled(true);
        textView.setTextColor(Color.BLACK);

        // measure & layout and so on ....
        textView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        // The TextView is not attached to a window here, so it is measured with UNSPECIFIED specs
        // and laid out by hand; buildDrawingCache needs that laid-out size. The returned bitmap is
        // the view's own drawing cache.
        textView.layout(0, 0, textView.getMeasuredWidth(),
                textView.getMeasuredHeight());

        textView.buildDrawingCache();
        return textView.getDrawingCache();
    }

    /**
     * 根据内容和宽高生成一维码位图
     *
     * @param context   上下文
     * @param contents  要编码的内容
     * @param widthPx   一维码位图的宽度
     * @param heightPx  一维码位图的高度
     * @param hasText   是否同时显示文字
     * @return 一维码位图，hasText 为 true 时底部带有文字
     */
    public static Bitmap createCode128Bitmap(Context context, String contents, int widthPx,
                                             int heightPx, boolean hasText) {
        Bitmap matrixBitmap;
        // 注释文本默认高度
        int commentTextHeight = BarCodeAndQRCodeUtils.dpToPx(context, 30);

        matrixBitmap = encodeBitmap(context, contents, BarcodeFormat.CODE_128,
                widthPx, heightPx, null);

        if (hasText) {
            Bitmap rulerBitmap = createTextBitmap(context, contents, widthPx,
                    commentTextHeight);
            // The text is placed at y = heightPx, directly under a barcode of the requested
            // height. If either bitmap is null, appendBitmap returns null.
            Bitmap textBitmap = appendBitmap(matrixBitmap, rulerBitmap,
                    new PointF(0, heightPx), context);
            return textBitmap;
        } else {
            return matrixBitmap;
        }
    }

    protected static Bitmap encodeBitmap(Context context, String contents,
                                         BarcodeFormat format, int widthPx, int heightPx,
                                         Map<EncodeHintType, Object> hints) {

        Bitmap outBitmap = null;
        BitMatrix matrix = null;
        // Null contents give null. Contents the writer rejects with IllegalArgumentException also
        // give null, and a WriterException is printed and leaves the result null as well.
        if (contents == null) {
            return outBitmap;
        }

        try {
            final String encoding = getCharset(contents);
            // Hints from the caller take precedence: a charset is only added when no hints were
            // passed and the contents need one. createQRCodeBitmap always passes hints, so this
            // step only affects Code 128.
            if (hints == null && encoding != null) {
                hints = new EnumMap<EncodeHintType, Object>(
                        EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            try {
                MultiFormatWriter writer = new MultiFormatWriter();
                matrix = writer
                        .encode(contents, format, widthPx, heightPx, hints);
            } catch (IllegalArgumentException iae) {
                return outBitmap;
            }

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major copy: cell (x, y) lands at index y * width + x, so in a 3-wide matrix, (1,
            // 2) goes to index 7.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
                }
            }
            outBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            outBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return outBitmap;
    }

    protected static Bitmap appendBitmap(Bitmap matrixBitmap,
                                         Bitmap rulerBitmap, PointF origPoint, Context context) {

        Bitmap outBitmap = null;
        if (matrixBitmap == null || rulerBitmap == null || origPoint == null) {
            return outBitmap;
        }

        // The output is as wide as the barcode and as tall as both bitmaps together, using
        // ARGB_4444. Both inputs are recycled afterwards, so callers must not draw them again.
        outBitmap = Bitmap.createBitmap(matrixBitmap.getWidth(),
                matrixBitmap.getHeight() + rulerBitmap.getHeight(),
                Config.ARGB_4444);
        Canvas rulerCanvas = new Canvas(outBitmap);
        rulerCanvas.drawBitmap(matrixBitmap, 0, 0, null);
        rulerCanvas.drawBitmap(rulerBitmap, origPoint.x, origPoint.y, null);
        rulerCanvas.save(Canvas.ALL_SAVE_FLAG);
        rulerCanvas.restore();

        matrixBitmap.recycle();
        rulerBitmap.recycle();
        return outBitmap;
    }

    /**
     * Returns UTF-8 as soon as any char is above 0xFF, that is, outside the single-byte range. For
     * text made only of such single-byte chars it returns null, so encodeBitmap adds no charset
     * hint.
     */
    private static String getCharset(CharSequence contents) {
        // null 表示不指定字符集
        String encoding = null;
        for (int i = 0; i < contents.length(); i++) {
            char c = contents.charAt(i);
            if (c > 0xFF) {
                encoding = "UTF-8";
                break;
            }
        }
        return encoding;
    }

    /**
     * Each inserted space shifts later positions by one, hence the position 4*(i+1)+i. For
     * "1234567890123456", spaces go at 4, 9 and 14, giving "1234 5678 9012 3456". Twenty digits
     * still get only three spaces, and exactly four digits get a trailing space.
     */
    private static StringBuilder insertSpaces(StringBuilder sb) {
        // 每隔4位插入一个分割空格
        int len = sb.length() / 4;
        // 最多插入3个空格
        len = len > 3 ? 3 : len;
        for (int i = 0; i < len; i++) {
            sb.insert(4 * (i + 1) + i, " ");
        }

        return sb;
    }

    /**
     * 创建二维码位图
     *
     * @param context    上下文
     * @param contents   要编码的内容
     * @param widthPx    二维码位图的宽度，单位是像素
     * @param heightPx   二维码位图的高度，单位是像素
     * @return 二维码位图
     */
    public static Bitmap createQRCodeBitmap(Context context, String contents, int widthPx, int heightPx) {

        // 配置参数
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 容错级别 这里选择最高H级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 设置空白边距的宽度
        hints.put(EncodeHintType.MARGIN, 0);

        // Because hints is non-null, encodeBitmap skips its own charset detection and the contents
        // are always encoded as UTF-8.
        return encodeBitmap(context, contents, BarcodeFormat.QR_CODE, widthPx, heightPx, hints);
    }
}
