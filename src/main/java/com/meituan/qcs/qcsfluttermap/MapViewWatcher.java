/*
 * Turns the gesture callbacks of a QcsMap into drag move and drag end signals for registered
 * listeners. create returns null for a null map; otherwise the constructor subscribes the gesture
 * listener, and dispose unsubscribes it and drops every listener. A touch down reports onDragMove
 * and stops map animation, and a single or double tap reports onDragEnd at once. A scroll followed
 * by a lift sets a flag, and the next onMapStable reports onDragEnd and clears it.
 */
package com.meituan.qcs.qcsfluttermap;

import com.meituan.qcs.android.map.interfaces.MapGestureListener;

import java.util.HashSet;
import java.util.Set;

public class MapViewWatcher {
  private final com.meituan.qcs.android.map.interfaces.QcsMap map;
  /**
   * A HashSet, so adding the same listener twice registers it once.
   */
  private final Set<IViewDraggedListener> draggedListeners = new HashSet<>();

  private final MapGestureListener gestureListener = new MapGestureListener() {

    // isPressed records a scroll in the current touch; onUp turns it into hasMoved, which
    // onMapStable consumes.
    private boolean isPressed = false;
    private boolean hasMoved = false;

    @Override
    public void onDoubleTap(float v, float v1) {
      for (IViewDraggedListener listener : draggedListeners) {
        listener.onDragEnd();
      }
    }

    @Override
    public void onSingleTap(float v, float v1) {
      for (IViewDraggedListener listener : draggedListeners) {
        listener.onDragEnd();
      }
    }

    @Override
    public void onFling(float v, float v1) {

    }

    @Override
    public void onScroll(float v, float v1) {
      isPressed = true;
    }

    @Override
    public void onLongPress(float v, float v1) {

    }

    @Override
    public void onDown(float v, float v1) {
      for (IViewDraggedListener listener : draggedListeners) {
        listener.onDragMove();
      }

      if (map != null) {
        map.stopAnimation();
      }
    }

    @Override
    public void onUp(float v, float v1) {
      if (isPressed) {
        hasMoved = true;
      }
      isPressed = false;
    }

    @Override
    public void onMapStable() {
      // Without a scroll before the lift, a stable map reports nothing.
      if (hasMoved) {
        for (IViewDraggedListener listener : draggedListeners) {
          listener.onDragEnd();
        }
      }

      // 重置状态
      hasMoved = false;
    }

  };

  private MapViewWatcher(com.meituan.qcs.android.map.interfaces.QcsMap map) {
    this.map = map;
    this.map.addMapGestureListener(gestureListener);
  }

  public static MapViewWatcher create(com.meituan.qcs.android.map.interfaces.QcsMap map) {
    if (map == null) {
      return null;
    }

    return new MapViewWatcher(map);
  }

  public void addDraggedListener(IViewDraggedListener listener) {
    draggedListeners.add(listener);
  }

  public void removeDraggedListener(IViewDraggedListener listener) {
    draggedListeners.remove(listener);
  }

  public void dispose() {
    map.removeMapGestureListener(gestureListener);
    draggedListeners.clear();
  }

  public interface IViewDraggedListener {
    public void onDragMove();

    public void onDragEnd();
  }
}
