/*
 * Shows a bitmap scaled to fit the view and draws an editable quadrilateral over it: a mask
 * outside the shape, its edges, corner dots, and a magnified inset while a corner is being
 * dragged. Loading an image creates both a Bitmap and an OpenCV Mat. A one-shot pre-draw pass then
 * computes the fit scale and image offsets, and can map stored points from image pixels to view
 * coordinates. Touch events pick a corner within touchThreshold, drag it clamped to the image
 * bounds, and on release reorder the corners through CamscannerManager. The view is itself the
 * scan and perspective callback and relays each event to its registered listeners, while Style
 * carries every drawing parameter that applyStyle copies into the paints.
 */
package com.dianping.camscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Region;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 交互式图片边框检测与编辑组件
 */
@SuppressWarnings("unused")
public class SquareEditView extends AppCompatImageView implements OnScanListener, OnPerspectiveListener {
    /**
     * Log标签
     */
    public static final String TAG = SquareEditView.class.getSimpleName();
    public static final boolean DEBUG = false;
    /**
     * Values stored in touchState; onDraw draws the magnifier only while it equals MODE_EDIT.
     */
    public static final int MODE_IDLE = 2;
    public static final int MODE_EDIT = 1;

    /**
     * Default for Style.zoomFactor, which becomes zoomScale: an extra scale on top of the fitted
     * bitmap inside the magnifier.
     */
    private static final float DEFAULT_MAGNIFIER_FACTOR = 1.6F;

    static {
        // Runs once when the class is loaded, before any instance can build a Mat, and only logs
        // the outcome; callers get no failure signal.
        NovaCodeLog.logInfo(SquareEditView.class, OpenCVLoader.initDebug() ? "OpenCV init success" : "OpenCV init failure");
    }

    /**
     * Corner points, in view coordinates once scalePointsToView has run; between a store with
     * needsRescale set and the next observed pre-draw they still hold image pixels. Drawing and
     * hit-testing assume view coordinates, and most operations act only when there are exactly
     * four.
     */
    private final List<Point> points = new ArrayList<>();
    /**
     * Both listener lists are notified in registration order, and the add methods reject null and
     * duplicates.
     */
    private final List<OnPerspectiveListener> perspectiveListeners = new ArrayList<>();
    private final List<OnScanListener> scanListeners = new ArrayList<>();
    /**
     * 放大镜绘制proxy
     */
    private final Path magnifierPath = new Path();
    // 外部传入样式参数
    private Style style;
    /**
     * Source image at full resolution; detectMat mirrors its pixels for OpenCV work.
     */
    private Bitmap detectBitmap;
    /**
     * detectBitmap scaled by fitScale, drawn only inside the magnifier with scaleMatrix on top; it
     * is recycled and rebuilt on every fit.
     */
    private Bitmap scaledBitmap;
    // opencv相关属性
    private Mat detectMat;
    /**
     * Only stored by setCustomExecutor and shut down by release.
     */
    private ExecutorService executor;
    // 用于绘制圆圈
    private Paint cornerPaint;
    // 用于绘制线条和曲线
    private Paint linePaint;

    /**
     * Draws a ring behind each corner dot; its radius adds half the stroke width so the ring's
     * inner edge meets the filled dot.
     */
    private Paint cornerStrokePaint;
    private Paint magnifierPaint;
    private Path linePath;
    private Path maskPath;
    // 当前编辑模式, 2是空闲模式, 1是编辑模式
    private int touchState = 2;
    // 选中的顶点
    private Point activePoint;
    // 图片缩放
    private Matrix scaleMatrix;
    // 当前boundary的点,是否需要重绘.边框点发生数值变化，而且同时控件处于边框初始化之后，则true
    private boolean needsRescale = false;
    // 放大镜缩放系数
    private float zoomScale;

    // 图片偏移
    private int imageTop;
    /**
     * Together with imageTop these bound the fitted image in view coordinates, for clamping drags
     * and for converting coordinates in both directions.
     */
    private int imageBottom;
    private int imageLeft;
    private int imageRight;
    // 经过矩阵缩放对图片的缩放系数
    private float fitScale = 1.0F;
    /**
     * Content size without padding, refreshed on each observed pre-draw before fitBitmapToView
     * uses it.
     */
    private int viewWidth;
    private int viewHeight;
    // 上一次横坐标
    private float lastTouchX;

    // 上一次纵坐标
    private float lastTouchY;
    /**
     * Magnifier center in view coordinates, created on the first corner grab; after that only its
     * x flips between the left and right sides.
     */
    private Point magnifierCenter;
    private Paint spare;

    /**
     * Every constructor funnels into the three-argument one, so initView always runs.
     */
    public SquareEditView(Context context) {
        this(context, null);
    }

    public SquareEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SquareEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds style and paints and registers the first layout pass, because applyStyle is
        // called with initDetection true.
        initView(context);
    }

    /**
     * 内部类型转换，将surface坐标转换成图像坐标
     *
     * @param points 传入的surface坐标
     * @return 转换好的坐标
     */
    private List<Point> toImageCoordinates(List<Point> points) {
        List<Point> imagePoints;
        // Any count other than four yields an empty list rather than a partial conversion.
        if (points.size() != 4) {
            imagePoints = new ArrayList<>();
        } else {
            imagePoints = new ArrayList<>(points.size());
            for (Point point : points) {
                // Works on a copy, so the drawn points are left untouched.
                Point imagePoint = new Point(point.x, point.y);
                imagePoint.x -= imageLeft;
                // Inverse of scalePointsToView: with imageLeft 40 and fitScale 0.5, view x 140
                // becomes (140 - 40) / 0.5 = 200 image pixels; the int casts truncate, so a round
                // trip can lose a pixel.
                imagePoint.x = ((int) (imagePoint.x / fitScale));
                imagePoint.y -= imageTop;
                imagePoint.y = ((int) (imagePoint.y / fitScale));
                imagePoints.add(imagePoint);
                Log.debug(TAG, "perspective point:" + imagePoint.toString());
            }
        }
        return imagePoints;
    }

    /**
     * Clamps the finger position to the image rectangle; for example, x = 20 with imageLeft 40 is
     * stored as 40, so a corner can never leave the picture.
     */
    private void moveActivePoint(float x, float y) {
        // 移动点,需要判断边界信息
        if (x > imageRight) {
            x = imageRight;
        } else if (x < imageLeft) {
            x = imageLeft;
        }
        if (y > imageBottom) {
            y = imageBottom;
        } else if (y < imageTop) {
            y = imageTop;
        }

        // activePoint is the same object held in points, so this edits the quadrilateral in place.
        activePoint.x = (int) x;
        activePoint.y = (int) y;
        // Passes the clamped position, so the magnifier side is decided by where the corner
        // actually is.
        updateMagnifierCenter(x, y);
        invalidate();
    }

    /**
     * Paints maskColor over everything outside the quadrilateral, using a DIFFERENCE clip; save
     * and restore keep that clip from affecting later drawing.
     */
    private void drawMask(Canvas canvas) {
        if (style.maskEnabled) {
            if (points.size() == 4) {
                canvas.save();
                maskPath.reset();
                final Point firstPoint = points.get(0);
                maskPath.moveTo(firstPoint.x, firstPoint.y);
                // Runs to size inclusive so that i % size wraps back to the first point and closes
                // the outline.
                for (int i = 1; i < points.size() + 1; i++) {
                    final Point point = points.get(i % points.size());
                    maskPath.lineTo(point.x, point.y);
                }
                canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
                canvas.drawColor(style.maskColor);
                canvas.restore();
            }
        }
    }

    /**
     * Edge drawing in magnifier space: each vertex is shifted by the offset (imageLeft/imageTop)
     * and multiplied by zoomScale, matching the translation set in drawMagnifier. It uses
     * linePaint, so edges are dashed only for LinesType.GAP, and nothing is drawn unless
     * linesEnabled.
     */
    private void drawDashedEdges(Canvas canvas, float offsetX, float offsetY) {
        if (style.linesEnabled) {
            int length = points.size();
            for (int i = 0; i < length; i++) {
                final Point startPoint = points.get(i % length);
                final Point endPoint = points.get((i + 1) % length);
                linePath.reset();
                linePath.moveTo(zoomScale * (startPoint.x - offsetX), startPoint.y * zoomScale - zoomScale * offsetY);
                linePath.lineTo(endPoint.x * zoomScale - zoomScale * offsetX, endPoint.y * zoomScale - zoomScale * offsetY);
                canvas.drawPath(linePath, linePaint);
            }
        }
    }

    /**
     * With transform true, positions use the same zoomed mapping as drawDashedEdges; with false
     * the offset is only subtracted, and drawPoints passes zero for it. The ring is drawn first,
     * so the filled dot sits on top.
     */
    private void drawCorners(Canvas canvas, int offsetX, int offsetY, boolean transform) {
        for (Point point : points) {
            final int drawX = transform ? (int) (zoomScale * (point.x - offsetX)) : point.x - offsetX;
            final int drawY = transform ? (int) ((point.y - offsetY) * zoomScale) : point.y - offsetY;
            // For example, a radius of 10 and a stroke of 8 give a ring radius of 14: the stroke
            // spans 10 to 18 and just touches the dot.
            canvas.drawCircle(drawX, drawY, style.cornerRadius + cornerStrokePaint.getStrokeWidth() / 2.0f, cornerStrokePaint);
            canvas.drawCircle(drawX, drawY, style.cornerRadius, cornerPaint);
        }
    }

    /**
     * 更新当前放大镜的中心位置,做放大镜防遮挡处理，如果有处理改变中心位置，则更新路径
     */
    private void updateMagnifierCenter(float x, float y) {
        // First call: a touch in the upper-left region places the magnifier at the top right,
        // otherwise at the top left; y is always near the top.
        if (magnifierCenter == null) {
            // 初始化放大镜
            if (isInUpperLeft(x, y)) {
                // Example with width 1080, magnifierSize 75, border 6 and zero padding and
                // offsets: center becomes (999, 81).
                magnifierCenter = new Point(getWidth() - style.magnifierSize - style.magnifierBorderWidth - getPaddingLeft() - style.offsetX, style.magnifierSize + getPaddingTop() + style.magnifierBorderWidth + style.offsetY);
            } else {
                magnifierCenter = new Point(style.magnifierSize + style.magnifierBorderWidth + getPaddingLeft() + style.offsetX, style.magnifierSize + getPaddingTop() + style.magnifierBorderWidth + style.offsetY);
            }
            updateMagnifierPath();
        } else {
            // Later calls only flip x: a left-side magnifier jumps right when the touch enters the
            // upper-left region, and a right-side one returns when the touch leaves it. The path
            // is rebuilt only on a change, since drawMagnifier clips to it.
            if (magnifierCenter.x < getWidth() / 2) {
                // 在左边，且触控位置在左上角
                if (isInUpperLeft(x, y)) {
                    magnifierCenter.x = getWidth() - style.magnifierSize - style.magnifierBorderWidth - getPaddingLeft() - style.offsetX;
                    updateMagnifierPath();
                }
            } else if (magnifierCenter.x > getWidth() / 2) {
                // 在右边，且触控位置不在左上角
                if (!isInUpperLeft(x, y)) {
                    magnifierCenter.x = style.magnifierSize + style.magnifierBorderWidth + getPaddingLeft() + style.offsetX;
                    updateMagnifierPath();
                }
            }
        }
    }

    /**
     * 绘制边框线
     */
    private void drawEdges(Canvas canvas) {
        // Full-size edges on the main canvas, drawn whatever linesEnabled says; each side runs
        // from point i to point i+1, wrapping back to the first.
        int length = points.size();
        for (int i = 0; i < length; i++) {
            final Point startPoint = points.get(i % length);
            final Point endPoint = points.get((i + 1) % length);
            linePath.reset();
            linePath.moveTo(startPoint.x, startPoint.y);
            linePath.lineTo(endPoint.x, endPoint.y);
            canvas.drawPath(linePath, linePaint);
        }
    }

    /**
     * Zoomed corner dots inside the magnifier appear only when cornersEnabled, which is false by
     * default.
     */
    private void drawCornersIfEnabled(Canvas canvas, float left, float top) {
        if (style.cornersEnabled) {
            drawCorners(canvas, (int) left, (int) top, true);
        }
    }

    /**
     * Needs activePoint, magnifierCenter and scaledBitmap set, which holds once ACTION_DOWN has
     * hit a corner, the only way touchState becomes MODE_EDIT.
     */
    private void drawMagnifier(Canvas canvas) {
        canvas.save();
        canvas.clipPath(magnifierPath);
        // The zoomed bitmap drawn at the origin puts the active corner at (activePoint -
        // imageOffset) * zoomScale; translating by center minus that lands it on the magnifier
        // center. For example, x 240, imageLeft 40 and zoom 1.6 give 320, so a center x of 100
        // shifts by -220.
        canvas.translate(magnifierCenter.x - (activePoint.x - imageLeft) * zoomScale, magnifierCenter.y - zoomScale * (activePoint.y - imageTop));
        canvas.drawBitmap(scaledBitmap, scaleMatrix, null);

        drawDashedEdges(canvas, imageLeft, imageTop);
        drawCornersIfEnabled(canvas, imageLeft, imageTop);

        // The clip is dropped before the frame and cross are drawn, so they are not cut at the
        // magnifier edge.
        canvas.restore();
        switch (style.magnifierType) {
            case MAGNIFIER_TYPE_CIRCLE:
                canvas.drawCircle(magnifierCenter.x, magnifierCenter.y, style.magnifierSize, magnifierPaint);
                break;
            case MAGNIFIER_TYPE_RECT:
            default:
                canvas.drawRect(magnifierCenter.x - style.magnifierSize, magnifierCenter.y - style.magnifierSize, magnifierCenter.x + style.magnifierSize, magnifierCenter.y + style.magnifierSize, magnifierPaint);
        }
        if (style.crossEnabled) {
            // The cross arm length is a fraction of magnifierSize; for example, 75 * 0.2 = 15
            // pixels on each side of the center.
            final float crossSize = style.magnifierSize * style.crossSizeRatio;
            canvas.drawLine(magnifierCenter.x + crossSize, magnifierCenter.y, magnifierCenter.x - crossSize, magnifierCenter.y, magnifierPaint);
            canvas.drawLine(magnifierCenter.x, magnifierCenter.y + crossSize, magnifierCenter.x, magnifierCenter.y - crossSize, magnifierPaint);
        }
    }

    private boolean isInUpperLeft(float x, float y) {
        // Upper-left means within the left 30% of the full width and the top 30% of the full
        // height, padding included.
        return x < getWidth() * 0.3 && y < getHeight() * 0.3;
    }

    /**
     * 绘制矩形的顶点
     */
    private void drawPoints(Canvas canvas) {
        drawCorners(canvas, 0, 0, false);
    }

    /**
     * 查找需要位移的顶点, 如果位于触摸阈值范围内，则设定activePoint
     */
    private boolean findTouchedPoint(float x, float y) {
        // The first point in list order that lies strictly within touchThreshold wins, not the
        // nearest one; on a miss activePoint is left as it was.
        boolean changed = false;
        for (Point point : points) {
            final double distance = Math.sqrt((point.x - x) * (point.x - x) + (point.y - y) * (point.y - y));
            if (distance < style.touchThreshold) {  // 触摸区域默认为当前半径的2倍
                activePoint = point;
                changed = true;
                Log.debug(TAG, "enter edit mode");
                break;
            }
        }
        return changed;
    }

    /**
     * 监听View的绘制事件, 绘制前更新尺寸和图片缩放
     */
    private void observeLayout() {
        // The listener removes itself on first use, so each call yields exactly one recomputation
        // before the next draw; returning true lets that draw proceed.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                Log.debug(TAG, "last width is:" + viewWidth + " last height is:" + viewHeight);
                viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                Log.debug(TAG, "current width is:" + viewWidth + " current height is:" + viewHeight);
                // The fit must come first, because scalePointsToView reads fitScale and the image
                // offsets it sets.
                fitBitmapToView();
                if (needsRescale) {
                    scalePointsToView();
                }
                return true;
            }
        });
    }

    /**
     * 缩放边框,使其适应View的宽度
     */
    private void scalePointsToView() {
        // The flag is cleared first so the mapping happens once; applying it to points already in
        // view coordinates would scale them again.
        needsRescale = false;
        for (Point point : points) {
            // Example with fitScale 0.5 and imageLeft 40: image x 200 becomes 100 + 40 = 140 in
            // the view.
            point.x = ((int) (point.x * fitScale));
            point.x += imageLeft;
            point.y = ((int) (point.y * fitScale));
            point.y += imageTop;
        }
        invalidate();
    }

    /**
     * 将图片缩放以适应View，获取经过变换之后的Bitmap
     */
    private void fitBitmapToView() {
        // Does nothing when no image is loaded, so fitScale and the offsets keep their previous
        // values.
        if (detectBitmap != null) {
            final int bitmapWidth = detectBitmap.getWidth();
            final int bitmapHeight = detectBitmap.getHeight();
            final int currentWidth = viewWidth;
            final int currentHeight = viewHeight;
            // The smaller ratio keeps the whole image visible: a 1000x1500 content area and a
            // 2000x2000 bitmap give min(0.5, 0.75) = 0.5.
            fitScale = Math.min(currentWidth / (float) bitmapWidth, currentHeight / (float) bitmapHeight);
            final Matrix matrix = new Matrix();
            matrix.postScale(fitScale, fitScale);
            // Centers the image along the axis with spare room: in the example above, (1500 -
            // 1000) / 2 = 250, plus paddingTop.
            imageTop = (int) ((currentHeight - fitScale * bitmapHeight) / 2.0f) + getPaddingTop();
            imageLeft = (int) ((currentWidth - fitScale * bitmapWidth) / 2.0f) + getPaddingLeft();
            imageBottom = (int) (imageTop + fitScale * bitmapHeight);
            imageRight = (int) (imageLeft + fitScale * bitmapWidth);
            // The previous scaled copy is recycled before it is replaced, freeing its pixels.
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
            scaledBitmap = Bitmap.createBitmap(detectBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            NovaCodeLog.logInfo(SquareEditView.class, "current width is:" + viewWidth + " height is:" + viewHeight + " bitmapScale is:" + fitScale);
        }
    }

    /**
     * Reorders the corners through CamscannerManager after a drag; the current order is kept if
     * the result does not have four points.
     */
    private void refinePoints() {
        // 执行边框的顺序调整
        if (points.size() == 4) {
            final List<Point> refinedPoints = CamscannerManager.getInstance().orderCorners(points);
            if (refinedPoints.size() == 4) {
                points.clear();
                points.addAll(refinedPoints);
            }
        }
    }

    /**
     * Mirrors the frame shape drawn in drawMagnifier, so the clipped image matches the border
     * exactly.
     */
    private void updateMagnifierPath() {
        magnifierPath.reset();
        switch (style.magnifierType) {
            case MAGNIFIER_TYPE_CIRCLE:
                magnifierPath.addCircle(magnifierCenter.x, magnifierCenter.y, style.magnifierSize, Path.Direction.CW);
                break;
            case MAGNIFIER_TYPE_RECT:
            default:
                magnifierPath.addRect(magnifierCenter.x - style.magnifierSize, magnifierCenter.y - style.magnifierSize, magnifierCenter.x + style.magnifierSize, magnifierCenter.y + style.magnifierSize, Path.Direction.CW);
        }
    }

    /**
     * The view passes itself to perspectiveMatAsync in rescanPoints; each perspective callback is
     * relayed unchanged to perspectiveListeners.
     */
    @Override
    public void onPerspectiveStart(String path) {
        for (OnPerspectiveListener listener : perspectiveListeners) {
            listener.onPerspectiveStart(path);
        }
    }

    @Override
    public void onSuccess(String originalPath, Bitmap srcBitmap) {
        for (OnPerspectiveListener listener : perspectiveListeners) {
            listener.onSuccess(originalPath, srcBitmap);
        }
    }

    @Override
    public void onError(String originalPath, String descriptionMsg) {
        for (OnPerspectiveListener listener : perspectiveListeners) {
            listener.onError(originalPath, descriptionMsg);
        }
    }

    @Override
    public void onPerspectiveFinished() {
        for (OnPerspectiveListener listener : perspectiveListeners) {
            listener.onPerspectiveFinished();
        }
    }

    /**
     * The view passes itself to scanMat in startDetection; scan callbacks are relayed to
     * scanListeners in the same way.
     */
    @Override
    public void onScanStart(String path) {
        for (OnScanListener listener : scanListeners) {
            listener.onScanStart(path);
        }
    }

    /**
     * Stores the detected points as image pixels and registers a pre-draw pass with needsRescale
     * set, so the next draw maps them to view coordinates. postInvalidate can be called from any
     * thread.
     */
    @Override
    public void onSuccess(String originPath, List<Point> points) {
        // Only the list is new: the Point objects are shared with the caller's list, so the later
        // rescaling and drags change them in place.
        this.points.clear();
        this.points.addAll(points);
        needsRescale = true;
        observeLayout();
        postInvalidate();
        for (OnScanListener listener : scanListeners) {
            listener.onSuccess(originPath, points);
        }
    }

    @Override
    public void onError(String originPath, List<Point> points, String descriptionMsg) {
        for (OnScanListener listener : scanListeners) {
            listener.onError(originPath, points, descriptionMsg);
        }
    }

    @Override
    public void onFinished() {
        for (OnScanListener listener : scanListeners) {
            listener.onFinished();
        }
    }

    /**
     * 手动设定边框坐标
     *
     * @param displayPoints    传入的坐标集合
     * @param needsRefreshView 是否需要在下次绘制前将坐标从图像坐标转换为显示坐标
     */
    public void setTargetPoints(List<Point> displayPoints, boolean needsRefreshView) {
        // Accepts only exactly four points; anything else is logged and the current points are
        // kept. No pass is registered here, so with needsRefreshView true the mapping waits for a
        // pre-draw pass registered elsewhere.
        if (displayPoints != null && displayPoints.size() == 4) {
            points.clear();
            points.addAll(displayPoints);
            needsRescale = needsRefreshView;
        } else {
            NovaCodeLog.logInfo(SquareEditView.class, "init target points with IllegalArguments");
        }
    }

    /**
     * 设置是否需要在非编辑模式下绘制蒙层
     */
    public void setMaskEnabled(boolean enabled) {
        // Like the other style setters on the view, this is ignored while style is null, and
        // otherwise schedules a redraw.
        if (style != null) {
            style.maskEnabled = enabled;
            postInvalidate();
        }
    }

    /**
     * 设置放大镜是否需要绘制"十字架"形状
     */
    public void setMagnifierCrossEnabled(boolean enabled) {
        if (style != null) {
            style.crossEnabled = enabled;
            postInvalidate();
        }
    }

    /**
     * 启动边框识别
     */
    public void startDetection() {
        if (detectMat != null && !detectMat.size().empty()) {
            // Passes a clone, so the scan gets its own Mat while detectMat stays with the view; it
            // is skipped when no image is loaded.
            CamscannerManager.getInstance().scanMat(detectMat.clone(), this);
        }
    }

    /**
     * 启动透视矫正
     */
    public void attachPerspectiveListener(OnPerspectiveListener perspectiveListener) {
        // Registers the listener, then starts a perspective run on the current points at once.
        addPerspectiveListener(perspectiveListener);
        rescanPoints();
    }

    /**
     * 设置边框检测监听器并启动边框识别
     */
    public void attachScanListener(OnScanListener scanListener) {
        // Without a loaded image the listener is not even registered.
        if (detectMat != null && !detectMat.size().empty()) {
            addScanListener(scanListener);
            startDetection();
        }
    }

    /**
     * 是否需要绘制辅助线
     */
    public void setLinesEnabled(boolean enabled) {
        if (style != null) {
            style.linesEnabled = enabled;
            postInvalidate();
        }
    }

    /**
     * 释放持有的资源，包括bitmap和mat
     */
    public void release() {
        // Each resource is nulled after it is freed, so a second call skips it; the points and the
        // style are kept.
        if (detectMat != null) {
            detectMat.release();
            detectMat = null;
        }
        if (detectBitmap != null && !detectBitmap.isRecycled()) {
            detectBitmap.recycle();
            detectBitmap = null;
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    public void rescanPoints() {
        // Converts view points to image pixels and then to OpenCV points; detectMat must be set
        // because clone is called on it directly.
        CamscannerManager.getInstance().perspectiveMatAsync(detectMat.clone(), CamscannerManager.getInstance().toOpenCvPoints(toImageCoordinates(points)), this);
    }

    public List<Point> getCurrentPoints() {
        // Returns a new list in image pixels, which is empty unless there are exactly four points.
        return toImageCoordinates(points);
    }

    protected PathEffect getLineEffect() {
        // Dash on-length is 80% of the gap; for example, dashLength 30 gives 24 pixels drawn and
        // 30 skipped.
        return new DashPathEffect(new float[]{0.8f * style.dashLength, style.dashLength}, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order: image, mask, edges, corner dots, and the magnifier on top.
        super.onDraw(canvas);
        drawMask(canvas);
        drawEdges(canvas);
        drawPoints(canvas);
        if (touchState == MODE_EDIT) {
            drawMagnifier(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int motionAction = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // A move of less than 2 pixels from the last accepted position is ignored without updating
        // it, so slow drags build up until they cross 2 pixels.
        final boolean filterChanged = MotionEvent.ACTION_MOVE == motionAction && Math.sqrt((x - lastTouchX) * (x - lastTouchX) + (y - lastTouchY) * (y - lastTouchY)) < 2;
        if (!filterChanged) {
            lastTouchX = x;
            lastTouchY = y;
            // DOWN enters edit mode only on a corner hit, MOVE drags the chosen corner, and UP or
            // CANCEL leave edit mode and reorder the corners.
            switch (motionAction) {
                case MotionEvent.ACTION_DOWN:
                    if (findTouchedPoint(x, y)) {
                        updateMagnifierCenter(x, y);
                        touchState = MODE_EDIT;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == MODE_EDIT) {
                        moveActivePoint(x, y);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (touchState == MODE_EDIT) {
                        touchState = MODE_IDLE;
                        activePoint = null;
                        Log.debug(TAG, "exit edit mode");
                        refinePoints();
                        invalidate();
                    }
                    break;
            }
        }
        // Always consumes the event, so the view keeps receiving the gesture even when no corner
        // was hit.
        return true;
    }

    /**
     * 初始化相关参数
     */
    protected void initView(Context context) {
        applyStyle(context, true);
    }

    /**
     * 应用当前样式并更新画笔
     *
     * @param initDetection 是否需要监听绘制事件以更新尺寸
     */
    protected void applyStyle(Context context, boolean initDetection) {
        // 初始化自定义属性
        if (style == null) {
            // A Style set earlier through setStyle is kept; a default is built from resources only
            // while none is set.
            style = Style.createFromContext(context);
        }
        if (linePath == null) {
            linePath = new Path();
        }
        if (maskPath == null) {
            maskPath = new Path();
        }
        if (cornerPaint == null) {
            cornerPaint = new Paint();
            cornerPaint.setAntiAlias(true);
            cornerPaint.setStyle(Paint.Style.FILL);
        }
        // Objects are created once and reused, but their properties are set again on every call,
        // so a new Style takes effect.
        cornerPaint.setStrokeWidth(style.cornerRadius);
        cornerPaint.setColor(style.pointColor);

        if (cornerStrokePaint == null) {
            cornerStrokePaint = new Paint();
            cornerStrokePaint.setStrokeCap(Paint.Cap.ROUND);
            cornerStrokePaint.setAntiAlias(true);
            cornerStrokePaint.setStyle(Paint.Style.STROKE);
        }
        cornerStrokePaint.setColor(style.lineColor);
        cornerStrokePaint.setStrokeWidth(style.cornerStrokeWidth);
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.BUTT);
        }
        // Only GAP gets the dash effect; NORMAL clears any earlier one.
        linePaint.setPathEffect(style.linesType == LinesType.GAP ? getLineEffect() : null);
        linePaint.setColor(style.guideLineColor);
        linePaint.setStrokeWidth(style.guideLineWidth);
        if (magnifierPaint == null) {
            magnifierPaint = new Paint();
            magnifierPaint.setAntiAlias(true);
        }
        magnifierPaint.setColor(style.magnifierBorderColor);
        magnifierPaint.setStrokeWidth(style.magnifierBorderWidth);
        // STROKE makes the magnifier frame and cross outlines, so the zoomed content shows
        // through.
        magnifierPaint.setStyle(Paint.Style.STROKE);

        // Rebuilt on every call; the magnified image ends up at fitScale * zoomScale of the
        // original, since scaledBitmap already carries fitScale.
        scaleMatrix = new Matrix();
        zoomScale = style.zoomFactor;
        scaleMatrix.postScale(zoomScale, zoomScale);
        // setStyle passes false, so restyling does not queue another layout pass.
        if (initDetection) {
            observeLayout();
        }
    }

    public void addPerspectiveListener(OnPerspectiveListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !perspectiveListeners.contains(listener)) {
            perspectiveListeners.add(listener);
        }
    }

    public void removePerspectiveListener(OnPerspectiveListener listener) {
        if (listener != null) {
            perspectiveListeners.remove(listener);
        }
    }

    public void addScanListener(OnScanListener listener) {
        if (listener != null && !scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(OnScanListener listener) {
        if (listener != null) {
            scanListeners.remove(listener);
        }
    }

    public void setCustomExecutor(ExecutorService executor) {
        // The view takes ownership: release shuts this executor down.
        this.executor = executor;
    }

    /**
     * 对于绘制属性的设置
     */
    public void setStyle(Style style) {
        // Passing null makes applyStyle build a default Style from the context.
        this.style = style;
        applyStyle(getContext(), false);
    }

    /**
     * 设置触摸容错
     *
     * @param threshold 触摸响应范围，默认是2*radius
     */
    public void setTouchThreshold(float threshold) {
        if (style != null) {
            // Read on the next ACTION_DOWN, so no redraw is needed.
            style.touchThreshold = threshold;
        }
    }

    /**
     * 设置放大镜类型
     *
     * @param type 放大镜类型
     */
    public void setCustomMagnifier(MagnifierType type) {
        if (style != null) {
            style.magnifierType = type;
            postInvalidate();
        }
    }

    /**
     * 设定当前检测图片
     *
     * @param detectImage 传入的图片
     */
    public void setDetectImage(@NonNull Bitmap detectImage) {
        // release also frees the previous Mat and bitmaps and shuts down the executor; the passed
        // bitmap becomes owned by the view and is recycled by a later release.
        release();
        detectBitmap = detectImage;
        detectMat = new Mat();
        Utils.bitmapToMat(detectBitmap, detectMat);
        // Queues a re-fit for the new image size; points are mapped only if needsRescale was
        // already set.
        observeLayout();
        setImageBitmap(detectImage);
    }

    /**
     * 设定当前检测图片
     *
     * @param detectImage 传入的图片
     * @param clearPoints 是否需要清空边框
     */
    public void setDetectImage(@NonNull Bitmap detectImage, boolean clearPoints) {
        if (clearPoints) {
            // Cleared before loading, so no old quadrilateral is drawn over the new image.
            points.clear();
        }
        setDetectImage(detectImage);
    }


    /**
     * 设定当前检测图片的路径
     *
     * @param imagePath 传入的图片路径
     */
    public void setDetectImage(String imagePath) {
        release();
        detectMat = CamscannerHelper.readImageAndConvert(imagePath);
        // The display bitmap is made from the Mat before the in-place color conversion below, so
        // only detectMat is converted.
        detectBitmap = Bitmap.createBitmap(detectMat.width(), detectMat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(detectMat, detectBitmap);
        // 颜色转换，转换码为4
        Imgproc.cvtColor(detectMat, detectMat, 4);
        observeLayout();
        setImageBitmap(detectBitmap);
    }

    /**
     * 设定当前检测图片的路径
     *
     * @param imagePath   传入的图片路径
     * @param clearPoints 是否需要清空边框
     */
    public void setDetectImage(String imagePath, boolean clearPoints) {
        if (clearPoints) {
            // Same as the Bitmap overload: clear first, then load.
            points.clear();
        }
        setDetectImage(imagePath);
    }


    /**
     * 设定放大镜中十字线段的相对大小，并启用十字线
     */
    public void setMagnifierCrossSize(@FloatRange(from = 0.1, to = 0.5) float size) {
        // Also turns the cross on; there is no redraw here, so the change shows on the next draw.
        // The range annotation is only a hint and is not checked.
        if (style != null) {
            style.crossSizeRatio = size;
            style.crossEnabled = true;
        }
    }

    /**
     * 设置蒙层颜色
     */
    public void setMaskColor(@ColorInt int colorInt) {
        if (style != null) {
            style.maskColor = colorInt;
            postInvalidate();
        }
    }

    /**
     * Picks both the clip shape and the frame drawn in drawMagnifier; any unmatched value falls
     * back to a rectangle.
     */
    public enum MagnifierType {
        MAGNIFIER_TYPE_RECT, MAGNIFIER_TYPE_CIRCLE
    }

    public enum LinesType {
        NORMAL, GAP
    }

    /**
     * Mutable holder read directly by the outer view. Flags, sizes and maskColor are read while
     * drawing, so changes show on the next draw; paint colors, widths, zoomFactor and linesType
     * are copied only by applyStyle, so reapply the Style with setStyle after changing them.
     */
    public static class Style {
        private int maskColor;
        private int pointColor;
        private int lineColor;
        private int guideLineColor;
        private int dashLength;
        private int magnifierSize;
        private int cornerRadius;
        private int cornerStrokeWidth;
        private int magnifierBorderColor;
        private int magnifierBorderWidth;
        private int guideLineWidth;
        private float crossSizeRatio;
        private boolean crossEnabled;
        private float touchThreshold;
        private boolean maskEnabled;
        private boolean linesEnabled;
        private boolean cornersEnabled;
        private int offsetX;
        private int offsetY;
        private float zoomFactor;
        private MagnifierType magnifierType = MagnifierType.MAGNIFIER_TYPE_RECT;
        private LinesType linesType = LinesType.NORMAL;

        /**
         * 根据Context自动构建Style
         */
        public static Style createFromContext(Context context) {
            // Returns null when context is null.
            Style style = null;
            if (context != null) {
                style = new Style();
                style.linesType = LinesType.NORMAL;
                style.magnifierType = MagnifierType.MAGNIFIER_TYPE_RECT;
                style.maskColor = context.getResources().getColor(R.color.camscanner_color_mask);
                style.pointColor = context.getResources().getColor(R.color.camscanner_color_point_white);
                style.lineColor = context.getResources().getColor(R.color.camscanner_color_line_blue);
                style.guideLineColor = style.lineColor;
                // Sizes are pixel values converted from dp through ViewUtil.dp2px.
                style.dashLength = ViewUtil.dp2px(context, 10);
                style.magnifierSize = ViewUtil.dp2px(context, 25);
                style.cornerRadius = ViewUtil.dp2px(context, 5);
                style.cornerStrokeWidth = ViewUtil.dp2px(context, 4);
                style.magnifierBorderColor = context.getResources().getColor(R.color.camscanner_color_point_white);
                style.magnifierBorderWidth = ViewUtil.dp2px(context, 2);
                style.guideLineWidth = ViewUtil.dp2px(context, 2);
                style.crossSizeRatio = 0.2f;
                // Twice the corner radius; for example, a 15-pixel radius gives a 30-pixel hit
                // area.
                style.touchThreshold = style.cornerRadius * 2;
                style.maskEnabled = true;
                style.linesEnabled = true;
                style.cornersEnabled = false;
                style.offsetX = 0;
                style.offsetY = 0;
                style.zoomFactor = DEFAULT_MAGNIFIER_FACTOR;
            }
            return style;
        }

        /**
         * Chainable setters: each one only stores its value and returns this, with no range
         * checks.
         */
        public Style setCrossSizeRatio(float crossSizeRatio) {
            this.crossSizeRatio = crossSizeRatio;
            return this;
        }

        public Style setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }

        public Style setLinesType(@NonNull LinesType linesType) {
            this.linesType = linesType;
            return this;
        }

        public Style setMagnifierType(@NonNull MagnifierType magnifierType) {
            this.magnifierType = magnifierType;
            return this;
        }

        public Style setCornersEnabled(boolean cornersEnabled) {
            this.cornersEnabled = cornersEnabled;
            return this;
        }

        public Style setTouchThreshold(float touchThreshold) {
            this.touchThreshold = touchThreshold;
            return this;
        }

        public Style setPointColor(int pointColor) {
            this.pointColor = pointColor;
            return this;
        }

        public Style setCrossEnabled(boolean crossEnabled) {
            this.crossEnabled = crossEnabled;
            return this;
        }

        public Style setZoomFactor(float zoomFactor) {
            this.zoomFactor = zoomFactor;
            return this;
        }

        public Style setLineColor(int lineColor) {
            this.lineColor = lineColor;
            return this;
        }

        public Style setMaskEnabled(boolean maskEnabled) {
            this.maskEnabled = maskEnabled;
            return this;
        }

        public Style setGuideLineColor(int guideLineColor) {
            this.guideLineColor = guideLineColor;
            return this;
        }

        public Style setLinesEnabled(boolean linesEnabled) {
            this.linesEnabled = linesEnabled;
            return this;
        }

        public Style setDashLength(int dashLength) {
            this.dashLength = dashLength;
            return this;
        }

        /**
         * Half the frame's side, or its radius; the center is kept this far plus the border width
         * from the chosen edge.
         */
        public Style setMagnifierSize(int magnifierSize) {
            this.magnifierSize = magnifierSize;
            return this;
        }

        public Style setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Style setCornerStrokeWidth(int cornerStrokeWidth) {
            this.cornerStrokeWidth = cornerStrokeWidth;
            return this;
        }

        /**
         * Extra horizontal inset for the magnifier center, applied on whichever side it sits.
         */
        public Style setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /**
         * Extra vertical inset from the top for the magnifier center.
         */
        public Style setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Style setMagnifierBorderColor(int magnifierBorderColor) {
            this.magnifierBorderColor = magnifierBorderColor;
            return this;
        }

        public Style setMagnifierBorderWidth(int magnifierBorderWidth) {
            this.magnifierBorderWidth = magnifierBorderWidth;
            return this;
        }

        public Style setGuideLineWidth(int guideLineWidth) {
            this.guideLineWidth = guideLineWidth;
            return this;
        }
    }
}
