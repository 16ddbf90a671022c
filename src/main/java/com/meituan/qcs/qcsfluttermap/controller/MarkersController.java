/*
 * Keeps the map markers in step with marker lists sent from Flutter, and lets the map find its way
 * back from a marker to the Flutter id. handleCall splits the "options" argument into add, update
 * and remove lists and runs them in that order. Each marker's MarkerController is stored by
 * Flutter id in overlayControllers, and its title is stored against that id in flutterIds.
 * addOverlay parses the options, composes the icon and adds the marker. updateOverlay applies only
 * the fields that were sent. createInfoView and hideInfoWindow use the title lookup to find the
 * controller or id again.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meituan.qcs.android.map.factory.BitmapDescriptorFactory;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.MarkerOptions;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.meituan.qcs.android.map.model.animation.RotateAnimation;
import com.meituan.qcs.android.map.model.animation.TranslateAnimation;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;
import com.meituan.qcs.qcsfluttermap.PhoneUtils;
import com.meituan.qcs.qcsfluttermap.info.InfoMarkerOptions;
import com.meituan.qcs.qcsfluttermap.info.InfoMarkerOptions.InfoMarkerIconExpansion;
import com.meituan.qcs.qcsfluttermap.view.CustomMarkerView;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

/**
 * 标注管理类
 */
public class MarkersController extends BaseOverlaysController<Marker> {
    /**
     * Used to build CustomMarkerView composites and to compare bitmaps in PhoneUtils.isSameBitmap;
     * clear() sets it to null.
     */
    private Context context;

    public MarkersController(QcsMap mapProxy, Context context) {
        super(mapProxy);
        this.context = context;
    }

    /**
     * 添加标注
     *
     * @param objAdd 待添加的标注
     */
    @Override
    protected void addOverlay(Object objAdd) {
        // A missing map or a null item is logged and skipped, so one bad entry does not stop the
        // rest of the add list.
        if (null == map) {
            Logger.logDebug("[MarkersController] add -> mQcsMap is null");
            return;
        }

        if (null == objAdd) {
            Logger.logDebug("[MarkersController] add -> objAdd is null");
            return;
        }

        Logger.logDebug("[MarkersController] add > objAdd: " + objAdd);
        InfoMarkerOptions infoMarkerOptions = new InfoMarkerOptions();
        String id = null;
        // Parse failures are swallowed and leave id null, so the empty check below drops the item;
        // the half-filled options are never used.
        try {
            id = ConvertUtils.parseInfoMarker(objAdd, infoMarkerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // An id that is already known is left as it is here; changes to an existing marker only
        // arrive through updateOverlay.
        if (overlayControllers.containsKey(id)) {
            Logger.logDebug("[MarkersController] add > mMapFlutterIdAndController.containsKey() : " + id);
            return;
        }

        MarkerOptions markerOptions = infoMarkerOptions.markerOptions;
        // Optional fields are applied only when sent: Boolean fields when non-null, numeric ones
        // when not negative. The anchor needs both values, so (0.5, -1) keeps the default anchor.
        if (null != infoMarkerOptions.infoEnabled) {
            markerOptions.setInfoWindowEnabled(infoMarkerOptions.infoEnabled);
        }
        if (infoMarkerOptions.anchorU >= 0 && infoMarkerOptions.anchorV >= 0) {
            markerOptions.setAnchor(infoMarkerOptions.anchorU, infoMarkerOptions.anchorV);
        }
        // When not negative, calloutOffsetX is applied as the marker's rotation and calloutOffsetY
        // as its z-index; draggable and flat below set visibility and selection.
        if (infoMarkerOptions.calloutOffsetX >= 0) {
            markerOptions.setRotation(infoMarkerOptions.calloutOffsetX);
        }
        if (infoMarkerOptions.calloutOffsetY >= 0) {
            markerOptions.setZIndex(infoMarkerOptions.calloutOffsetY);
        }
        if (null != infoMarkerOptions.draggable) {
            markerOptions.setVisible(infoMarkerOptions.draggable);
        }
        if (null != infoMarkerOptions.flat) {
            markerOptions.setSelected(infoMarkerOptions.flat);
        }
        // 设置新图片
        BitmapDescriptor icon = markerOptions.getIcon();
        if (null != infoMarkerOptions.iconExpansion) {
            markerOptions.setIcon(buildIcon(null, infoMarkerOptions.iconExpansion, icon));
        }
        markerOptions.setFastLoad(true);

        // If addMarker returns null nothing is recorded, so the same id can be sent again in a
        // later add.
        Marker addedMarker = map.addMarker(markerOptions);
        if (null != addedMarker) {
            if (null != infoMarkerOptions.visibleOnTop) {
                addedMarker.setInfoWindowEnable(infoMarkerOptions.visibleOnTop);
            }

            MarkerController markerController = new MarkerController(addedMarker, infoMarkerOptions);
            markerController.icon = icon;
            overlayControllers.put(id, markerController);
            // Map callbacks only give back a Marker, so its title is the key back to the Flutter
            // id; a second marker with the same title replaces this entry.
            flutterIds.put(addedMarker.getTitle(), id);

            // showInfoWindow does nothing unless the marker reports isFlat() and a callout was
            // parsed.
            showInfoWindow(addedMarker, infoMarkerOptions);

            if (null != infoMarkerOptions.animation) {
                startAnimation(addedMarker, infoMarkerOptions.animation);
            }
        }
    }

    /**
     * 更新标注
     *
     * @param objUpdate 待更新的标注
     */
    @Override
    protected void updateOverlay(Object objUpdate) {
        // Same guards as addOverlay: null map or null item is logged and ignored.
        if (null == map) {
            Logger.logDebug("[MarkersController] update -> mQcsMap is null");
            return;
        }

        if (null == objUpdate) {
            Logger.logDebug("[MarkersController] update -> objUpdate is null");
            return;
        }

        Logger.logDebug("[MarkersController] update > objUpdate: " + objUpdate);
        InfoMarkerOptions infoMarkerOptions = new InfoMarkerOptions();
        String id = null;
        try {
            id = ConvertUtils.parseInfoMarker(objUpdate, infoMarkerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // An unknown id is ignored; unlike PolylinesController, an update never creates a marker.
        MarkerController markerController = (MarkerController) overlayControllers.get(id);
        if (null == markerController) {
            return;
        }

        // When parsing left markerOptions null, this whole block is skipped, but the callout and
        // animation handling below still run.
        if (null != infoMarkerOptions.markerOptions) {
            // This starts as true, so when no new base icon is sent, the stored base icon stays
            // the base for the expansion.
            boolean isSameIcon = true;
            if (infoMarkerOptions.markerOptions.isIconSet()) {
                isSameIcon = PhoneUtils.isSameBitmap(context, infoMarkerOptions.markerOptions.getIcon(), markerController.overlay.getIcon());
                if (!isSameIcon) {
                    markerController.overlay.setIcon(infoMarkerOptions.markerOptions.getIcon());
                    markerController.icon = infoMarkerOptions.markerOptions.getIcon();
                }
            }
            // The composite is rebuilt when the expansion changed or a new base icon was just
            // applied. The base is the stored base icon, which a new base icon has just replaced.
            if (null != infoMarkerOptions.iconExpansion && (!isSameIcon(infoMarkerOptions.iconExpansion, markerController.options.iconExpansion) || !isSameIcon)) {
                // With a stored expansion, buildIcon copies the new values into
                // markerController.options.iconExpansion, so the stored expansion holds the latest
                // values afterwards.
                BitmapDescriptor bitmapDescriptor = buildIcon(markerController.options.iconExpansion, infoMarkerOptions.iconExpansion, markerController.icon);
                markerController.overlay.setIcon(bitmapDescriptor);
            }

            if (infoMarkerOptions.anchorU >= 0 && infoMarkerOptions.anchorV >= 0) {
                markerController.overlay.setAnchor(infoMarkerOptions.anchorU, infoMarkerOptions.anchorV);
            }
            // Each property changes only when it was sent; for example, a missing position leaves
            // the marker where it is.
            if (null != infoMarkerOptions.markerOptions.getPosition()) {
                markerController.overlay.setPosition(infoMarkerOptions.markerOptions.getPosition());
            }
            if (infoMarkerOptions.calloutOffsetX >= 0) {
                markerController.overlay.setRotation(infoMarkerOptions.calloutOffsetX);
            }
            if (infoMarkerOptions.calloutOffsetY >= 0) {
                markerController.overlay.setZIndex(infoMarkerOptions.calloutOffsetY);
            }
            // In updates, draggable sets the flat flag and flat sets perspective, while addOverlay
            // applies them as visibility and selection.
            if (null != infoMarkerOptions.draggable) {
                markerController.overlay.setFlat(infoMarkerOptions.draggable);
            }
            if (null != infoMarkerOptions.flat) {
                markerController.overlay.setPerspective(infoMarkerOptions.flat);
            }
            if (null != infoMarkerOptions.visibleOnTop) {
                markerController.overlay.setInfoWindowEnable(infoMarkerOptions.visibleOnTop);
            }
            // infoEnabled sets clickability and shows or hides the window. Showing uses the stored
            // options, so it only works for a flat marker that already has a callout.
            if (null != infoMarkerOptions.infoEnabled) {
                markerController.overlay.setClickable(infoMarkerOptions.infoEnabled);
                if (infoMarkerOptions.infoEnabled) {
                    showInfoWindow(markerController.overlay, markerController.options);
                } else {
                    hideInfoWindow(markerController.overlay);
                }
            }
        }

        // A new callout is stored and shown only on a flat marker; otherwise it is dropped, and
        // createInfoView keeps drawing the previous bitmap.
        if (null != infoMarkerOptions.callout && markerController.overlay.isFlat()) {
            markerController.options.callout = infoMarkerOptions.callout;
            showInfoWindow(markerController.overlay, infoMarkerOptions);
        }

        // The animation restarts only when it is not equal to the stored one, so sending the same
        // animation again does nothing. It is stored before starting so the next comparison sees
        // it.
        if (null != infoMarkerOptions.animation) {
            if (!infoMarkerOptions.animation.equals(markerController.options.animation)) {
                markerController.options.animation = infoMarkerOptions.animation;
                startAnimation(markerController.overlay, infoMarkerOptions.animation);
            }
        }
    }

    /**
     * Two expansions count as the same when they are the same reference, when they are equal, or
     * when their other values are equal and their icons compare as the same bitmap. A null on only
     * one side counts as different.
     */
    private boolean isSameIcon(InfoMarkerIconExpansion oldIconExpansion, InfoMarkerIconExpansion newIconExpansion) {
        if (oldIconExpansion == newIconExpansion) {
            return true;
        }
        if (null == oldIconExpansion || null == newIconExpansion) {
            return false;
        }

        if (oldIconExpansion.equals(newIconExpansion)) {
            return true;
        }

        // Fallback when equals fails: each drawn value is compared, with the side icons compared
        // by bitmap content rather than by reference.
        return TextUtils.equals(oldIconExpansion.text, newIconExpansion.text)
                && oldIconExpansion.textColor == newIconExpansion.textColor
                && oldIconExpansion.textSize == newIconExpansion.textSize
                && oldIconExpansion.strokeWidth == newIconExpansion.strokeWidth
                && oldIconExpansion.offsetX == newIconExpansion.offsetX
                && oldIconExpansion.offsetY == newIconExpansion.offsetY
                && PhoneUtils.isSameBitmap(context, oldIconExpansion.icon, newIconExpansion.icon);
    }

    /**
     * Draws the base icon plus the expansion's side image, text, colour, size, spacing and anchor
     * into a CustomMarkerView, turns it into a BitmapDescriptor, and returns null when
     * nowExpansion is null. With preExpansion given, each value that differs is first copied into
     * preExpansion, which is then drawn. The picture matches nowExpansion, and the caller's stored
     * expansion is updated in place.
     */
    private BitmapDescriptor buildIcon(InfoMarkerIconExpansion preExpansion, InfoMarkerIconExpansion nowExpansion, BitmapDescriptor originIcon) {
        if (null == nowExpansion) {
            return null;
        }

        CustomMarkerView customMarkerView = new CustomMarkerView(context);
        customMarkerView.setIcon(originIcon);

        // First build for a marker: there is nothing stored to merge with, so nowExpansion is
        // drawn directly.
        if (null == preExpansion) {
            customMarkerView.setLeftImageView(nowExpansion.icon);
            customMarkerView.setText(nowExpansion.text);
            customMarkerView.setTextColor(nowExpansion.textColor);
            customMarkerView.setTextSize(nowExpansion.textSize);
            customMarkerView.setSpacing(nowExpansion.strokeWidth);
            customMarkerView.setAnchor(nowExpansion.offsetX, nowExpansion.offsetY);

            return BitmapDescriptorFactory.fromView(customMarkerView);
        }
        // The stored icon is replaced only when its bitmap content differs; an equal bitmap keeps
        // the stored descriptor.
        if (!PhoneUtils.isSameBitmap(context, preExpansion.icon, nowExpansion.icon)) {
            preExpansion.icon = nowExpansion.icon;
        }
        customMarkerView.setLeftImageView(preExpansion.icon);

        if (!TextUtils.equals(preExpansion.text, nowExpansion.text)) {
            preExpansion.text = nowExpansion.text;
        }
        customMarkerView.setText(preExpansion.text);

        if (preExpansion.textColor != nowExpansion.textColor) {
            preExpansion.textColor = nowExpansion.textColor;
        }
        customMarkerView.setTextColor(preExpansion.textColor);

        if (preExpansion.textSize != nowExpansion.textSize) {
            preExpansion.textSize = nowExpansion.textSize;
        }
        customMarkerView.setTextSize(preExpansion.textSize);

        if (preExpansion.strokeWidth != nowExpansion.strokeWidth) {
            preExpansion.strokeWidth = nowExpansion.strokeWidth;
        }
        customMarkerView.setSpacing(preExpansion.strokeWidth);

        // The offsets are copied as a pair when either differs, so an anchor of (1, 2) updated to
        // (1, 5) becomes (1, 5) in the stored expansion.
        if (preExpansion.offsetX != nowExpansion.offsetX || preExpansion.offsetY != nowExpansion.offsetY) {
            preExpansion.offsetX = nowExpansion.offsetX;
            preExpansion.offsetY = nowExpansion.offsetY;
        }
        customMarkerView.setAnchor(preExpansion.offsetX, preExpansion.offsetY);

        return BitmapDescriptorFactory.fromView(customMarkerView);
    }

    /**
     * 移除标注
     *
     * @param objRemove 待移除的标注
     */
    @Override
    protected void removeOverlay(Object objRemove) {
        // Remove items are plain id strings, not option objects, so they are not parsed.
        if (null == map) {
            Logger.logDebug("[MarkersController] remove -> mQcsMap is null");
            return;
        }

        if (null == objRemove) {
            Logger.logDebug("[MarkersController] remove -> objRemove is null");
            return;
        }

        Logger.logDebug("[MarkersController] remove > objUpdate: " + objRemove);
        String id = null;
        try {
            // A non-String item throws ClassCastException, which is caught; id stays null and the
            // item is ignored.
            id = (String) objRemove;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            Logger.logDebug("[MarkersController] remove -> id is null");
            return;
        }

        // The controller leaves overlayControllers first, then its marker is removed, then its
        // flutterIds entry under the key getId() returns is dropped. An unknown id does nothing.
        MarkerController markerController = (MarkerController) overlayControllers.remove(id);
        if (null != markerController) {
            markerController.remove();
            flutterIds.remove(markerController.getId());
        }
    }

    @Override
    public void handleCall(MethodCall methodCall) {
        Logger.logDebug("[MarkersController] call");

        // toMarkerLists gives three lists: index 0 to add, 1 to update and 2 to remove. Removes
        // run last, so an id that is both added and removed in one call ends up gone.
        List<Object>[] objects = ConvertUtils.toMarkerLists(methodCall.argument("options"));
        if (null == objects) {
            return;
        }

        // 添加
        addOverlays(objects[0]);

        // 更新
        updateOverlays(objects[1]);

        // 删除
        removeOverlays(objects[2]);
    }

    @Override
    public void clear() {
        // The base clear runs first, and only after it is the context reference dropped.
        super.clear();
        context = null;
    }

    /**
     * 弹出框
     */
    public View createInfoView(Context context, Marker marker) {
        Logger.logDebug("[MarkersController] createView");

        String customId = flutterIds.get(marker.getTitle());
        if (TextUtils.isEmpty(customId)) {
            return null;
        }
        MarkerController markerController = (MarkerController) overlayControllers.get(customId);
        if (null == markerController || null == markerController.options || null == markerController.options.callout || null == markerController.options.callout.bitmap) {
            return null;
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(markerController.options.callout.bitmap);
        return imageView;

    }

    /**
     * 显示标注详细信息窗口
     */
    private void showInfoWindow(Marker addedMarker, InfoMarkerOptions infoMarkerOptions) {
        Logger.logDebug("[MarkersController] showInfoWindow -> marker.isInfoWindowEnable(): " + (null == addedMarker ? null : addedMarker.isFlat()) + "info.infoMarkerCallout: " + (null == infoMarkerOptions ? null : infoMarkerOptions.callout));
        if (null == addedMarker || !addedMarker.isFlat() || null == infoMarkerOptions || null == infoMarkerOptions.callout) {
            return;
        }
        if (addedMarker.isInfoWindowShown()) {
            addedMarker.hideInfoWindow();
        }
        addedMarker.showInfoWindow();
    }

    /**
     * 隐藏标注详细信息窗口
     */
    public String hideInfoWindow(Marker currentMarker) {
        Logger.logDebug("[MarkersController] hideInfoWindow");
        if (null == currentMarker) {
            return null;
        }
        if (currentMarker.isInfoWindowShown()) {
            currentMarker.hideInfoWindow();
        }
        return flutterIds.get(currentMarker.getTitle());
    }

    /**
     * 启动位移/旋转动画
     */
    private void startAnimation(Marker currentMarker, InfoMarkerOptions.InfoMarkerAnimation animation) {
        Logger.logDebug("[MarkersController] anim");
        if (null == currentMarker || null == animation) {
            return;
        }
        Animation infoCreateAnimation = null;
        switch (animation.duration) {
            case 0: // 位移动画
                if (null == animation.position) {
                    break;
                }
                infoCreateAnimation = new TranslateAnimation(animation.position);
                break;
            case 1: // 旋转动画
                if (animation.rotation < 0) {
                    break;
                }
                infoCreateAnimation = new RotateAnimation(currentMarker.getRotation(), animation.rotation);
                break;
            default:
                break;
        }
        if (null != infoCreateAnimation) {
            // startTime is used as the animation length when above -1; for example, 0 gives an
            // instant animation, while -1 keeps the library default.
            if (animation.startTime > -1) {
                infoCreateAnimation.setDuration(animation.startTime);
            }
            currentMarker.startAnimation(infoCreateAnimation);
        }
    }

}
