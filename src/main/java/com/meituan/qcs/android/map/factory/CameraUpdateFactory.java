package com.meituan.qcs.android.map.factory;

import android.graphics.Point;
import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.interfaces.CameraUpdate;
import com.meituan.qcs.android.map.model.CameraPosition;
import com.meituan.qcs.android.map.model.CameraUpdateImpl;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds;

/**
 * Class for constructing the movement paths of the camera.
 * <p>
 * This class defines static factory methods for creating {@link CameraUpdate} objects with a
 * variety of different types of camera movements.
 * <p>
 * Do not instantiate this class.
 */
public final class CameraUpdateFactory {

    /**
     * 放大地图一个层级
     *
     * @return the desired update.
     */
    public static CameraUpdate zoomIn() {
        // Each factory call builds a new CameraUpdateImpl, so returned updates are never shared
        // between callers.
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.zoomIn();
        return cameraUpdate;
    }

    /**
     * 缩小地图一个层级
     *
     * @return the desired update.
     */
    public static CameraUpdate zoomOut() {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.zoomOut();
        return cameraUpdate;
    }

    /**
     * Returns a CameraUpdate that moves the center by a given number of pixels in the x
     * and y dimensions.
     *
     * @param xPixel 沿X轴移动的像素
     * @param yPixel 沿Y轴移动的像素
     * @return the desired update.
     */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        // Offsets are screen pixels, not geographic distances.
        cameraUpdate.scrollBy(xPixel, yPixel);
        return cameraUpdate;
    }

    /**
     * 将地图缩放到指定级别
     *
     * @param level 缩放级别
     * @return the desired update.
     */
    public static CameraUpdate zoomTo(float level) {
        // Sets an absolute level, unlike zoomBy, which changes the current level by a relative
        // amount.
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.zoomTo(level);
        return cameraUpdate;
    }

    /**
     * 将当前的层级放大或缩小指定的缩放级别。<br>
     *
     * @param amount 要改变层级的大小。
     * @return the desired update.
     */
    public static CameraUpdate zoomBy(float amount) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        // The amount is relative to whatever level the map has when the update is applied.
        cameraUpdate.zoomBy(amount);
        return cameraUpdate;
    }

    /**
     * 将当前的层级放大或缩小指定的缩放级别。并以给定的屏幕位置作为中心移动。<br>
     *
     * @param amount 要改变层级的大小。
     * @param focus  屏幕缩放后要显示的中心点。
     * @return the desired update.
     */
    public static CameraUpdate zoomAt(float amount, @NonNull Point focus) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        // focus is a screen point in pixels, not a LatLng, and must not be null.
        cameraUpdate.zoomAt(amount, focus);
        return cameraUpdate;
    }

    /**
     * 根据{@link CameraPosition}来移动地图的画面.<br>
     *
     * @param cameraPosition 要移动到的相机位置
     * @return the desired update.
     * @see CameraPosition
     */
    public static CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.setCameraPosition(cameraPosition);
        return cameraUpdate;
    }

    /**
     * 根据画面的中心地理位置更新地图的画面。
     *
     * @param latLng 坐标点{@link LatLng}点。
     * @return the desired update.
     */
    public static CameraUpdate newLatLng(@NonNull LatLng latLng) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.setLatLng(latLng);
        return cameraUpdate;
    }

    /**
     * 根据画面的中心点和级别，更新画面。
     *
     * @param latLng    画面的中心点
     * @param zoom 地图的级别
     * @return the desired update.
     */
    public static CameraUpdate newLatLngZoom(@NonNull LatLng latLng, float zoom) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        // Center and absolute zoom are set together in one update rather than as two separate
        // moves.
        cameraUpdate.setLatLngZoom(latLng, zoom);
        return cameraUpdate;
    }

    /**
     * 根据矩形的边界和padding更新地图的画面级别中心点。<br>
     * 根据传入的padding距离，为上下左右四个方向统一添加。<br>
     *
     * @param bounds  矩形
     * @param padding 四周添加的统一padding
     * @return the desired update.
     */
    public static CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int padding) {
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        // One value is used for all four sides. For example, 40 means 40 on the left, right, top
        // and bottom.
        cameraUpdate.setLatLngBounds(bounds, padding);
        return cameraUpdate;
    }

    /**
     * 根据矩形的边界和padding更新地图的画面级别中心点。<br>
     * padding为传入的上下左右不同的padding距离。<br>
     *
     * @param bounds       矩形
     * @param paddingLeft  从左边加的padding
     * @param paddingRight 从右边加的padding
     * @param paddingTop   从顶部加的padding
     * @param paddingBottom 从底部加的padding
     * @return the desired update.
     */
    public static CameraUpdate newLatLngBoundsWithPadding(@NonNull LatLngBounds bounds, int paddingLeft, int paddingRight,
            int paddingTop, int paddingBottom) {
        // Argument order is left, right, top, bottom, not the left, top, right, bottom order of
        // Android's View padding. Swapped ints still compile, so check call sites when editing.
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.setLatLngBoundsWithPadding(bounds, paddingLeft, paddingRight, paddingTop, paddingBottom);
        return cameraUpdate;
    }

    /**
     * 根据矩形和实际画幅的边界来更新地图的缩放级别和地理中心点。<br>
     *
     * @param bounds 对角的两个坐标点定义的一个矩形。
     * @param width  实际的画面宽
     * @param height 实际的画面高
     * @return the desired update.
     */

    public static CameraUpdate newLatLngBoundsSize(@NonNull LatLngBounds bounds, int width, int height) {
        // The bounds are fitted into the given width by height area instead of using padding.
        CameraUpdateImpl cameraUpdate = new CameraUpdateImpl();
        cameraUpdate.setLatLngBoundsSize(bounds, width, height);
        return cameraUpdate;
    }


}
