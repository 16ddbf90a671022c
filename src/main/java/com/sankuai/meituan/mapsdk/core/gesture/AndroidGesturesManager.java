/*
 * Builds a fixed set of eight gesture detectors for a map view and feeds each touch event to them
 * in turn, returning true if any of them consumed it. Before dispatching, onTouchEvent logs the
 * action when gesture logging is on for the map's key. It also reports a second finger going down
 * or lifting to the map view through onMapChanged. Once a second pointer goes down, the move
 * detector is left out of dispatch until ACTION_UP has been handled. Callers attach listeners to
 * single detectors through the add/remove methods, and can reach each detector directly through
 * the getters.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.UiThread;
import android.view.MotionEvent;

import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.mapcore.config.MapConfig;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.mtmapadapter.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 手势监听管理.
 */
@UiThread
class AndroidGesturesManager {

    /**
     * Retention is SOURCE, so this only lets lint check int arguments against the constants below;
     * nothing of it exists at run time.
     */
    @IntDef({GESTURE_TYPE_NONE, GESTURE_TYPE_MOVE, GESTURE_TYPE_SCALE, GESTURE_TYPE_ROTATE,
            GESTURE_TYPE_SHOVE, GESTURE_TYPE_SIDEWAYS_SHOVE, GESTURE_TYPE_TWO_FINGER_TAP, GESTURE_TYPE_FLING, GESTURE_TYPE_QUICK_SCALE,
            GESTURE_TYPE_MOVE_END, GESTURE_TYPE_SCALE_END, GESTURE_TYPE_ROTATE_END,
            GESTURE_TYPE_SHOVE_END, GESTURE_TYPE_SIDEWAYS_SHOVE_END,
            GESTURE_TYPE_FLING_END, GESTURE_TYPE_TWO_FINGER_TAP_END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GestureType {
    }

    /**
     * The values are consecutive, not bit flags: ROTATE (0x0003) equals MOVE | SCALE, so types
     * can't be combined with OR.
     */
    static final int GESTURE_TYPE_NONE = 0x0000;
    static final int GESTURE_TYPE_MOVE = 0x0001;
    static final int GESTURE_TYPE_SCALE = 0x0002;
    static final int GESTURE_TYPE_ROTATE = 0x0003;
    static final int GESTURE_TYPE_SHOVE = 0x0004;
    static final int GESTURE_TYPE_SIDEWAYS_SHOVE = 0x0005;
    static final int GESTURE_TYPE_TWO_FINGER_TAP = 0x0006;
    static final int GESTURE_TYPE_FLING = 0x0007;
    static final int GESTURE_TYPE_QUICK_SCALE = 0x0008;
    static final int GESTURE_TYPE_MOVE_END = 0x0009;
    static final int GESTURE_TYPE_SCALE_END = 0x000A;
    static final int GESTURE_TYPE_ROTATE_END = 0x000B;
    static final int GESTURE_TYPE_SHOVE_END = 0x000C;
    static final int GESTURE_TYPE_SIDEWAYS_SHOVE_END = 0x000D;
    static final int GESTURE_TYPE_FLING_END = 0x000E;
    static final int GESTURE_TYPE_TWO_FINGER_TAP_END = 0X000F;

    /**
     * Assigned only after the detectors are built and thresholds applied, so getMapView() returns
     * null to anything that calls it during construction.
     */
    private final MapViewImpl mapView;

    /**
     * Groups of GESTURE_TYPE values; the code here only stores, replaces and returns them.
     */
    private final List<Set<Integer>> gestureTypeGroups = new ArrayList<>();
    /**
     * The order here is the dispatch order in onTouchEvent: shove, sideways shove, rotate, scale,
     * two-finger tap, move, fling, quick scale.
     */
    private final List<BaseGesture> gestureHandlers = new ArrayList<>();
    private final ScaleGesture scaleGesture;
    private final RotateGesture rotateGesture;
    private final ShoveGesture shoveGesture;
    private final SidewaysShoveGesture sidewaysShoveGesture;
    private final TwoFingerTapGesture twoFingerTapGesture;
    private final FlingGesture flingGesture;
    private final MoveGesture moveGesture;
    private final QuickScaleGesture quickScaleGesture;

    /**
     * Set once in the constructor; nothing here updates it afterwards.
     */
    private boolean logEnabled = false;

    AndroidGesturesManager(Context context, MapViewImpl mapView) {
        this(context, mapView, true);
    }

    /**
     * Starts with no gesture type groups.
     */
    AndroidGesturesManager(Context context, MapViewImpl mapView, boolean applyDefaultThresholds) {
        this(context, mapView, new ArrayList<Set<Integer>>(), applyDefaultThresholds);
    }

    @SafeVarargs
    AndroidGesturesManager(Context context, MapViewImpl mapView, final Set<Integer>... gestureTypeGroups) {
        // Arrays.asList wraps the varargs array, and the delegated constructor copies its entries,
        // so later changes to the array do not reach the manager; the Set objects themselves are
        // shared.
        this(context, mapView, Arrays.asList(gestureTypeGroups), true);
    }

    AndroidGesturesManager(Context context, MapViewImpl mapView, List<Set<Integer>> gestureTypeGroups, boolean applyDefaultThresholds) {
        this.gestureTypeGroups.addAll(gestureTypeGroups);
        // Each detector receives this manager while it is still being constructed.
        rotateGesture = new RotateGesture(context, this);
        scaleGesture = new ScaleGesture(context, this);
        shoveGesture = new ShoveGesture(context, this);
        sidewaysShoveGesture = new SidewaysShoveGesture(context, this);
        twoFingerTapGesture = new TwoFingerTapGesture(context, this);
        moveGesture = new MoveGesture(context, this);
        flingGesture = new FlingGesture(context, this);
        quickScaleGesture = new QuickScaleGesture(context, this);
        gestureHandlers.add(shoveGesture);
        gestureHandlers.add(sidewaysShoveGesture);
        gestureHandlers.add(rotateGesture);
        gestureHandlers.add(scaleGesture);
        gestureHandlers.add(twoFingerTapGesture);
        gestureHandlers.add(moveGesture);
        gestureHandlers.add(flingGesture);
        gestureHandlers.add(quickScaleGesture);


        if (applyDefaultThresholds) {
            applyDefaultThresholds();
        }
        this.mapView = mapView;
        // Uses an empty key when there is no map view or no map, so a manager built with a null
        // mapView still gets a logging decision.
        logEnabled = MapConfig.isGestureLog(mapView != null && mapView.getMap() != null ? mapView.getMap().getMapKey() : "");

    }

    public MapViewImpl getMapView() {

        return mapView;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Each handler is matched by instanceof, and one handler can match several branches:
     * TwoFingerTapGesture is caught both by the span check and by the tap check. Span, pixel and
     * movement thresholds are passed as dimension resource ids, not as resolved sizes.
     */
    private void applyDefaultThresholds() {
        for (BaseGesture gesture : gestureHandlers) {
            if (gesture instanceof TwoFingerTapGesture) {
                ((MultiFingerGesture) gesture).setSpanThreshold(R.dimen.mtmapsdk_defaultMutliFingerSpanThreshold);
            }
            if (gesture instanceof ScaleGesture) {
                ((ScaleGesture) gesture).setSpanSinceStartThreshold(R.dimen.mtmapsdk_defaultScaleSpanSinceStartThreshold);
            }
            if (gesture instanceof ShoveGesture) {
                ((ShoveGesture) gesture).setPixelThreshold(R.dimen.mtmapsdk_defaultShovePixelThreshold);
                ((ShoveGesture) gesture).setVelocityThreshold(100);
            }
            if (gesture instanceof SidewaysShoveGesture) {
                ((SidewaysShoveGesture) gesture).setPixelThreshold(R.dimen.mtmapsdk_defaultShovePixelThreshold);
                ((SidewaysShoveGesture) gesture).setVelocityThreshold(100);
            }
            if (gesture instanceof TwoFingerTapGesture) {
                ((TwoFingerTapGesture) gesture).setMovementThreshold(R.dimen.mtmapsdk_defaultMultiTapMovementThreshold);
                ((TwoFingerTapGesture) gesture).setTapTimeout(1500);
            }
            if (gesture instanceof RotateGesture) {
                ((RotateGesture) gesture).setAngleThreshold(7);
            }
        }
    }

    /**
     * Set when an ACTION_POINTER_DOWN is dispatched and cleared after ACTION_UP; while it is set,
     * MoveGesture gets no events.
     */
    boolean pointerDown = false;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, so only the first move of each touch is
     * logged. It is public, so other code can reset it as well.
     */
    public boolean touchEnded = true;

    public boolean onTouchEvent(MotionEvent event) {
        if (mapView != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (touchEnded) {
                    if (isLogEnabled()) {
                        String mapViewInfo = "MapViewImpl@" + mapView.hashCode();
                        LogUtil.log("[gesture]" + mapViewInfo + " " + "onTouchEvent:" + MotionEvent.actionToString(event.getAction()));
                    }
                    touchEnded = false;
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchEnded = true;
                }

                //Multi-Touch
                int pointerCount = event.getPointerCount();
                // Masking strips the pointer index: a second finger at index 1 gives action
                // 0x0105, which masks to ACTION_POINTER_DOWN (5).
                int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
                int changeType = -1;
                // getPointerCount still includes the pointer that is changing. A count of 2 on
                // POINTER_DOWN means the second finger just landed, and on POINTER_UP it means one
                // finger will remain. A third finger (count 3) reports nothing.
                if (actionCode == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
                    //第二根手指按下
                    changeType = 10;
                }
                if (actionCode == MotionEvent.ACTION_POINTER_UP && pointerCount == 2) {
                    //还剩下1个点按触屏
                    changeType = 11;
                }
                if (isLogEnabled()) {
                    String mapViewInfo = "MapViewImpl@" + mapView.hashCode();
                    LogUtil.log("[gesture]" + mapViewInfo + " " + "onTouchEvent:" + MotionEvent.actionToString(event.getAction()));

                }

                // -1 means neither case matched; a matched code goes to the map view with no
                // camera position.
                if (changeType != -1) {
                    mapView.onMapChanged(changeType, null);
                }
            }
        }
        // This runs even without a map view. Every handler sees the event and consumed is the OR
        // of their results: for example, scale returning true and move returning false gives true.
        boolean consumed = false;
        for (BaseGesture handler : gestureHandlers) {
            // On a POINTER_DOWN event the flag is already set during the first handler's pass, so
            // MoveGesture (sixth in the list) is skipped for that event too.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                pointerDown = true;
            }
            if (pointerDown && (handler instanceof MoveGesture)) {//多指按下后直到抬起，不再分发给拖动手势
                continue;
            }
            if (handler.onTouchEvent(event)) {
                consumed = true;
            }
        }
        // Cleared only after the ACTION_UP has been dispatched, so that UP also bypasses
        // MoveGesture when a second finger was used.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pointerDown = false;
        }
        return consumed;
    }

    /**
     * The listener methods forward to the matching detector. The remove variants take no argument,
     * so the detector decides which listener is dropped.
     */
    public void addFlingListener(FlingGesture.FlingListener FlingListener) {
        flingGesture.addListener(FlingListener);
    }

    public void removeFlingListener() {
        flingGesture.removeListener();
    }

    public void addQuickScaleListener(QuickScaleGesture.QuickScaleListener quickScaleListener) {
        quickScaleGesture.addListener(quickScaleListener);
    }

    public void addScaleListener(ScaleGesture.ScaleListener scaleListener) {
        scaleGesture.addListener(scaleListener);
    }

    public void removeScaleListener() {
        scaleGesture.removeListener();
    }

    public void addRotateListener(RotateGesture.RotateListener rotateListener) {
        rotateGesture.addListener(rotateListener);
    }

    public void removeRotateListener() {
        rotateGesture.removeListener();
    }

    public void addShoveListener(ShoveGesture.ShoveListener shoveListener) {
        shoveGesture.addListener(shoveListener);
    }

    public void removeShoveListener() {
        shoveGesture.removeListener();
    }

    public void addTwoFingerTapListener(TwoFingerTapGesture.TapListener tapListener) {
        twoFingerTapGesture.addListener(tapListener);
    }

    public void removeTwoFingerTapListener() {
        twoFingerTapGesture.removeListener();
    }

    public void addMoveListener(MoveGesture.MoveListener moveListener) {
        moveGesture.addListener(moveListener);
    }

    public void removeMoveListener() {
        moveGesture.removeListener();
    }

    public void addSidewaysShoveListener(SidewaysShoveGesture.SidewaysShoveListener shoveListener) {
        sidewaysShoveGesture.addListener(shoveListener);
    }

    public void removeSidewaysShoveListener() {
        sidewaysShoveGesture.removeListener();
    }

    /**
     * Returns the live dispatch list, so adding to it or removing from it changes what
     * onTouchEvent calls.
     */
    public List<BaseGesture> getGestureHandlers() {
        return gestureHandlers;
    }

    public FlingGesture getFlingGesture() {
        return flingGesture;
    }

    public ScaleGesture getScaleGesture() {
        return scaleGesture;
    }

    public RotateGesture getRotateGesture() {
        return rotateGesture;
    }

    public ShoveGesture getShoveGesture() {
        return shoveGesture;
    }

    public TwoFingerTapGesture getTwoFingerTapGesture() {
        return twoFingerTapGesture;
    }

    public MoveGesture getMoveGesture() {
        return moveGesture;
    }

    public SidewaysShoveGesture getSidewaysShoveGesture() {
        return sidewaysShoveGesture;
    }

    /**
     * 配置共享手势
     *
     * @param gestureTypeGroups
     */
    @SafeVarargs
    public final void setGestureTypeGroups(Set<Integer>... gestureTypeGroups) {
        // Arrays.asList wraps the varargs array for the List overload, which copies its entries.
        setGestureTypeGroups(Arrays.asList(gestureTypeGroups));
    }

    /**
     * 获取共享手势配置
     */
    public List<Set<Integer>> getGestureTypeGroups() {
        // Returns the internal list itself, not a copy, so changes made by the caller affect the
        // manager.
        return gestureTypeGroups;
    }

    public void setGestureTypeGroups(List<Set<Integer>> gestureTypeGroups) {
        // The argument must not be the list returned by getGestureTypeGroups(), because that list
        // is cleared before the copy and would end up empty.
        this.gestureTypeGroups.clear();
        this.gestureTypeGroups.addAll(gestureTypeGroups);
    }
}
