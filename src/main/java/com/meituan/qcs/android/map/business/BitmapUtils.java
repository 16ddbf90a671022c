/*
 * Draws new ARGB_8888 bitmaps with Canvas: a square tile for a line, solid rectangles, bordered
 * rectangles and filled circles. The main createBitmap sizes a power-of-two square from the line
 * width and the texture spacing, and fills a centered vertical strip. It can edge that strip with
 * two border lines and centers a uniformly scaled arrow image on it. The other overloads only fill
 * in defaults for alpha and shrinking, and nothing is cached between calls.
 */
package com.meituan.qcs.android.map.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Pair;

import com.meituan.qcs.android.map.Logger;

public class BitmapUtils {

    private static final String tag = BitmapUtils.class.getSimpleName();


    /**
     * 创建一个正方形的透明底Bitmap，中间绘制lineColor色值的矩形，可带左右边框，并在中心等比绘制arrowTexture
     *
     * @param lineWidth      屏幕尺寸单位的线条宽度
     * @param textureSpacing 纹理间距，参与计算正方形边长
     * @param arrowTexture   Bitmap，居中绘制的图片，可为null，等比缩放
     * @param lineColor      线条色值，ARGB
     * @param borderWidth    屏幕单位的边框宽度
     * @param borderColor    边框色值，ARGB
     * @param alpha          透明度，0~255，超出范围时按255处理
     * @param shrinkSquare   正方形边长超过线宽2.5倍时是否缩小边长
     * @return Pair<Bitmap ，Float> 第一个为生成的Bitmap，第二个为正方形边长与线宽中的较大值；lineWidth不大于0时返回null
     */
    public static Pair<Bitmap, Float> createBitmap(int lineWidth, int textureSpacing, Bitmap arrowTexture, int lineColor, float borderWidth, int borderColor, int alpha, boolean shrinkSquare) {
        Logger.debug(tag + " createBitmap start ==================================");
        Logger.debug(tag + " createBitmap --> lineWidth: " + lineWidth + ", textureSpacing: " + textureSpacing
                + ", arrowTexture: " + (arrowTexture == null) + ", borderWidth: " + borderWidth);
        // A width of zero or less yields null rather than a Pair, so callers must check the result
        // before reading first or second.
        if (lineWidth <= 0) {
            Logger.debug(tag + " createBitmap lineWidth is 0 return null ");
            return null;
        }
        if (alpha < 0 || alpha > 255) {
            alpha = 255;
        }
        // Both sizes are capped at 128 pixels, and the height is never below the line width.
        // Example: lineWidth 20 and textureSpacing 50 give widthPixel 20 and heightPixel 50;
        // log2(50) ≈ 5.64 rounds up to 6, so squareLength is 64.
        int widthPixel = Math.min(lineWidth, 128);
        int heightPixel = Math.min(Math.max(widthPixel, textureSpacing), 128);
        double value = Math.ceil(Math.log(heightPixel) / Math.log(2));
        int squareLength = (int) Math.pow(2, value);//正方形边长，为2的整数次幂，不小于heightPixel
        Logger.debug(tag + " createBitmap --> squareLength: " + squareLength);

        // Halving stops once the square is at most 2.5 times the line width. Continuing the
        // example, 64/20 = 3.2 halves to 32, and 32/20 = 1.6 ends the loop, so the square can end
        // up shorter than textureSpacing.
        if (shrinkSquare) {
            float width_ratio = squareLength * 1.0f / widthPixel;
            while (width_ratio > 2.5) {//正方形边长超过线宽2.5倍时，逐次减半边长
                value--;
                squareLength = (int) Math.pow(2, value);
                width_ratio = squareLength * 1.0f / widthPixel;
                Logger.debug(tag + " createBitmap --> squareLength is too large, adjust squareLength: " + squareLength);
            }
        }
        Bitmap surface = Bitmap.createBitmap(squareLength, squareLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(surface);
        canvas.drawColor(Color.TRANSPARENT);

        RectF rect = new RectF();//做图用的矩形
        // The strip is centered horizontally and spans the full height; with a square of 32 and a
        // width of 20 it runs from x 6 to x 26.
        rect.left = Math.max((squareLength - widthPixel) / 2.0f, 0);
        rect.top = 0;
        rect.right = rect.left + widthPixel;//如果超出边界，裁剪掉
        rect.bottom = squareLength;

        Paint paint = new Paint();
        paint.setColor(lineColor);
        // setAlpha replaces the color's own alpha, so it is skipped for a fully transparent line
        // color to keep the strip invisible.
        if (lineColor != Color.TRANSPARENT) {
            paint.setAlpha(alpha);
        }
        canvas.drawRect(rect, paint);

        Logger.debug(tag + " createBitmap --> rect: " + rect.toString());

        if (borderWidth > 0 && borderColor != Color.TRANSPARENT && borderColor != Color.TRANSPARENT) {  // 绘制边线
            paint.reset();
            paint.setColor(borderColor);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(borderWidth);
            // Each border line is offset by half its stroke width, so the stroke lies just inside
            // the strip's left and right edges instead of straddling them.
            float leftLine = rect.left + borderWidth / 2.0f;
            canvas.drawLine(leftLine, rect.top, leftLine, rect.bottom, paint);

            Logger.debug(tag + " createBitmap --> leftLine: (" + leftLine + ":" + rect.top + ", " + leftLine + ":" + rect.bottom + ")");

            float rightLine = rect.right - borderWidth / 2.0f;
            canvas.drawLine(rightLine, rect.top, rightLine, rect.bottom, paint);

            Logger.debug(tag + " createBitmap --> rightLine: (" + rightLine + ":" + rect.top + ", " + rightLine + ":" + rect.bottom + ")");
        }


        if (arrowTexture != null) { //居中绘制箭头的texture
            paint.reset();
            int originBitmapWidth = arrowTexture.getWidth();//原始bitmap的宽
            int originBitmapHeight = arrowTexture.getHeight();//原始bitmap的高
            float tScaleBitmap = originBitmapWidth * 1.0f / originBitmapHeight;

            Logger.debug(tag + " createBitmap --> originBitmapWidth: " + originBitmapWidth + ", originBitmapHeight: " + originBitmapHeight + ", tScaleBitmap: " + tScaleBitmap);

            float targetBitmapWidth;//目标bitmap的宽
            float targetBitmapHeight;//目标bitmap的高
            if (tScaleBitmap < 1) {//如果原始bitmap长宽比小于1 以高为准做缩放
                // Portrait images are fitted by height: three quarters of the line width, lowered
                // to the width left inside both borders when that is smaller but still positive.
                targetBitmapHeight = widthPixel * (1 - 0.25f);//现有的高
                float x = Math.min(widthPixel - borderWidth * 2, targetBitmapHeight);//不超过线宽-2*border
                if (!(x <= 0)) {
                    targetBitmapHeight = x;
                }
                targetBitmapWidth = tScaleBitmap * targetBitmapHeight;//等比缩放以后bitmap的宽

            } else {//如果原始bitmap长宽比大于等于1 以宽为准做缩放
                // The same rule applies to the width: with widthPixel 20 and borderWidth 2,
                // min(16, 15) leaves 15, and a 30x10 arrow (ratio 3) then gets a height of 5.
                targetBitmapWidth = widthPixel * (1 - 0.25f);//现有的宽
                float x = Math.min(widthPixel - borderWidth * 2, targetBitmapWidth);//不超过线宽-2*border
                if (!(x <= 0)) {
                    targetBitmapWidth = x;
                }
                targetBitmapHeight = targetBitmapWidth / tScaleBitmap;//等比缩放以后bitmap的高
            }
            Logger.debug(tag + " createBitmap --> targetBitmapWidth: " + targetBitmapWidth + ", targetBitmapHeight: " + targetBitmapHeight);

            // These offsets center the scaled image in the square: for the 15x5 arrow in a square
            // of 32, left is 8.5 and top is 13.5.
            float left = (squareLength - targetBitmapWidth) / 2;
            float top = (squareLength - targetBitmapHeight) / 2;

            Matrix matrix = new Matrix();
            // A single factor taken from the width keeps the aspect ratio (0.5 for the 30-wide
            // arrow). Translating after scaling moves the already scaled image, so the offsets
            // themselves are not scaled.
            float scale = targetBitmapWidth / originBitmapWidth;
            Logger.debug(tag + " createBitmap --> left: " + left + ", top: " + top + ", scale: " + scale);
            matrix.postScale(scale, scale);
            matrix.postTranslate(left, top);
            canvas.drawBitmap(arrowTexture, matrix, paint);
        }

        Logger.debug(tag + " createBitmap end ==================================");
        // The second value is the larger of the square side and the capped line width, which is 32
        // in the example.
        return new Pair<>(surface, (float) Math.max(squareLength, widthPixel));
    }

    /**
     * Uses full opacity and no shrinking of the square.
     */
    public static Pair<Bitmap, Float> createBitmap(int lineWidth, int textureSpacing, Bitmap arrowTexture, int lineColor, float borderWidth, int borderColor) {
        return createBitmap(lineWidth, textureSpacing, arrowTexture, lineColor, borderWidth, borderColor, 255, false);
    }

    /**
     * Uses full opacity and leaves the shrinking choice to the caller.
     */
    public static Pair<Bitmap, Float> createBitmap(int lineWidth, int textureSpacing, Bitmap arrowTexture, int lineColor, float borderWidth, int borderColor, boolean shrinkSquare) {
        return createBitmap(lineWidth, textureSpacing, arrowTexture, lineColor, borderWidth, borderColor, 255, shrinkSquare);
    }

    /**
     * Turns a 0–1 opacity into an alpha by rounding, so 0.5 becomes 128. A value above 1, such as
     * 1.2 giving 306, ends up fully opaque through the range check.
     */
    public static Pair<Bitmap, Float> createBitmap(int lineWidth, int textureSpacing, Bitmap arrowTexture, int lineColor, float borderWidth, int borderColor, float lineColorTrans) {
        return createBitmap(lineWidth, textureSpacing, arrowTexture, lineColor, borderWidth, borderColor, Math.round(lineColorTrans * 255), false);
    }

    /**
     * 创建一个颜色和大小都传入的bitmap（没有边框）
     *
     * @param color  就是颜色的色值
     * @param width  宽
     * @param height 高
     */
    public static Bitmap createSolidBitmap(int color, int width, int height) {
        // Anti-aliased paint fills the whole bitmap with the color, including its alpha, leaving
        // no border or margin.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Bitmap texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(texture);
        textCanvas.drawRect(0, 0, width, height, paint);
        return texture;
    }

    /**
     * 创建带有边框的bitmap，边框宽度为宽高较小值的1/20，限制在1~5之间
     *
     * @param fillColor   内部填充色值
     * @param borderColor 边框色值
     * @param width       宽
     * @param height      高
     */
    public static Bitmap createBorderedBitmap(int fillColor, int borderColor, int width, int height) {
        // The whole bitmap is painted in the border color first, then the fill color covers it
        // except for a margin of border pixels on each side.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        Bitmap texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(texture);
        textCanvas.drawRect(0, 0, width, height, paint);

        paint.setColor(fillColor);
        // The border is one twentieth of the shorter side, clamped to 1–5: 60x40 gives 2, 200x200
        // gives 5, and 10x10 gives 1 instead of 0.
        int border = Math.min(width, height) / 20;
        if (border > 5) {
            border = 5;
        }
        if (border <= 0) {
            border = 1;
        }

        textCanvas.drawRect((float) border, (float) border, (width - border), (height - border), paint);
        return texture;
    }

    /**
     * 创建实心圆的bitmap
     */
    public static Bitmap createCircleBitmap(int color, int radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The bitmap is a square whose side is the diameter, and the circle touches all four
        // edges, leaving the corners transparent.
        Bitmap texture = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);//边长为直径
        Canvas textCanvas = new Canvas(texture);
        textCanvas.drawCircle(radius, radius, radius, paint);//在中心绘制实心圆
        return texture;
    }

}
