package com.meituan.mars.android.libmain.geofence;

import android.app.PendingIntent;
import android.content.Context;

import com.meituan.mars.android.libmain.geofence.model.GeoShape;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 围栏数据传递参数类
 *
 */
public class GeoFenceBuilder {

    /**
     * 最大围栏数量
     */
    private static final int GEOFENCE_COUNT_MAX_LIMIT = 10;

    /**
     * 围栏入界事件
     */
    public static final int FENCE_EVENT_IN = 1;
    /**
     * 围栏出界事件
     */
    public static final int FENCE_EVENT_OUT = 1 << 1;

    /**
     * 围栏打包的参数数据类
     */
    static class GeoFenceOption {
        /**
         * 存储围栏的队列
         */
        public ArrayList<GeoShape> shapes = new ArrayList<GeoShape>();
        /**
         * 定位最小距离
         */
        public long gpsMinDistance = 0L;
        /**
         * 定位间隔时间
         */
        public long gpsIntervalTime = 0L;
        /**
         * 围栏事件
         */
        public int eventMask = 0;
        /**
         * 发送数据的PendingIntent
         */
        public PendingIntent pendingIntent;

        /**
         * 判断围栏队列是否存有围栏数据
         *
         * @return 是否存在围栏
         */
        private boolean hasShapes() {
            return shapes.size() > 0;
        }

        /**
         * 清空围栏队列
         */
        public synchronized void clearShapes() {
            shapes.clear();
        }

        /**
         * 添加围栏
         *
         * @param shape 围栏对象接口
         */
        public synchronized void addShape(GeoShape shape) throws IllegalArgumentException {
            // A null shape throws.
            if (shape == null) {
                throw new IllegalArgumentException("null argument");
            }
            // A shape equal to one already in the list is dropped silently. So is a shape whose
            // isValid() is false. Neither case throws.
            for (GeoShape current : shapes) {
                if (current.equals(shape)) {
                    return;
                }
            }
            if (shape.isValid()) {
                // The size is checked before the add, so the call fails when the list already
                // holds GEOFENCE_COUNT_MAX_LIMIT shapes.
                if (shapes.size() >= GEOFENCE_COUNT_MAX_LIMIT) {
                    throw new IllegalArgumentException("too much fence in the list");
                }
                shapes.add(shape);
            }
        }

        /**
         * 移除围栏
         *
         * @param shape 围栏对象接口
         */
        public synchronized void removeShape(GeoShape shape) {
            if (shape == null) {
                return;
            }
            // Removes only the first shape that is the same object as the argument or equals it.
            Iterator<GeoShape> iterator = shapes.iterator();
            if (iterator == null) {
                return;
            }
            while (iterator.hasNext()) {
                GeoShape current = iterator.next();
                if (current == shape || current.equals(shape)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @throws IllegalArgumentException 参数异常
     */
    public GeoFenceBuilder(Context context) throws IllegalArgumentException {
        // The context is not kept. build hands this option object to GeoFenceClient, so later
        // changes made through this builder also reach that client.
        mFenceOption = new GeoFenceOption();
    }


    private GeoFenceOption mFenceOption;

    /**
     * 添加围栏实体方法
     *
     * @param shape 围栏实体对象
     * @return GeoFenceBuilder 类
     * @throws IllegalArgumentException 参数异常
     */
    public GeoFenceBuilder addGeoFence(GeoShape shape) throws IllegalArgumentException {
        mFenceOption.addShape(shape);
        return this;
    }

    /**
     * 构建围栏管理对象
     *
     * @return GeoFenceClient 围栏管理类
     * @throws IllegalArgumentException 参数异常
     */
    public GeoFenceClient build() throws IllegalArgumentException {
        // At least one valid shape must have been added before building.
        if (!mFenceOption.hasShapes() || mFenceOption == null) {
            throw new IllegalArgumentException("illegal argument build");
        }
        return new GeoFenceClient(mFenceOption);
    }

    /**
     * 清除所有围栏方法
     *
     * @return GeoFenceBuilder 类
     */
    public GeoFenceBuilder clearAllGeoFence() {
        mFenceOption.clearShapes();
        return this;
    }

    /**
     * 根据围栏实体对象移除某个确定的围栏
     *
     * @param shape 某个特定的围栏实体对象
     * @return GeoFenceBuilder 类
     */
    public GeoFenceBuilder removeGeoFence(GeoShape shape) {
        mFenceOption.removeShape(shape);
        return this;
    }

    /**
     * 设置GPS的定位间隔时间
     *
     * @param gpsInterval 设置的位置间隔时间
     * @return GeoFenceBuilder 类
     * @throws IllegalArgumentException 参数异常
     */
    public GeoFenceBuilder setGpsIntervalTime(long gpsInterval) throws IllegalArgumentException {
        // Only positive intervals are accepted.
        if (gpsInterval <= 0) {
            throw new IllegalArgumentException("illegal gps argument");
        }
        mFenceOption.gpsIntervalTime = gpsInterval;
        return this;

    }

    /**
     * 设置GPS的定位最小距离
     *
     * @param gpsMinDistance 设置的定位最小距离
     * @return GeoFenceBuilder 类
     * @throws IllegalArgumentException 参数异常
     */
    public GeoFenceBuilder setGpsMinDistantce(long gpsMinDistance) throws IllegalArgumentException {
        // Only positive distances are accepted.
        if (gpsMinDistance <= 0) {
            throw new IllegalArgumentException("illegal gps argument");
        }
        mFenceOption.gpsMinDistance = gpsMinDistance;
        return this;
    }

    /**
     * 设置围栏发生打点事件的处理意图
     *
     * @param pendingIntent 打入事件的pendingIntent
     * @param eventMask     发生的围栏事件
     * @return GeoFenceBuilder 类
     */
    public GeoFenceBuilder setInterestPendingIntent(PendingIntent pendingIntent, int eventMask) throws IllegalArgumentException {
        // eventMask must be 1 (in), 2 (out) or 3 (both), built from the FENCE_EVENT_IN and
        // FENCE_EVENT_OUT bits.
        if (pendingIntent == null || eventMask < 1 || eventMask > (FENCE_EVENT_IN | FENCE_EVENT_OUT)) {
            throw new IllegalArgumentException("illegal argument");
        }
        mFenceOption.eventMask = eventMask;
        mFenceOption.pendingIntent = pendingIntent;
        return this;
    }
}
