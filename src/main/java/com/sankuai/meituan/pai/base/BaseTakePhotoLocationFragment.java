package com.sankuai.meituan.pai.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.taskinfo.AlbumActivity;
import com.sankuai.meituan.pai.poi.LocationMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 内嵌照相模块的基础Fragment，在照相功能之上增加定位状态和手动选点
 */
public class BaseTakePhotoLocationFragment extends BaseTakePhotoFragment {

    /**
     * The key strings do not match the field names, but save and restore must use the same
     * constants.
     */
    private static final String PARAM_LATLNG = "mLocation";
    private static final String PARAM_ADJUST_LATLNG = "mAdjustLocation";
    private static final String PARAM_LASTER_LATLNG = "mLocationState";
    private LatLng location;
    private LatLng adjustLocation;
    private int locationState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 在界面按HOME键后，或界面旋转时，保存当前界面状态，其中包含定位信息
     *
     * @param outState 界面状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable(PARAM_LATLNG, location);
            outState.putParcelable(PARAM_ADJUST_LATLNG, adjustLocation);
            outState.putInt(PARAM_LASTER_LATLNG, locationState);
        }
    }

    /**
     * 恢复界面状态，其中包含定位信息
     *
     * @param savedInstanceState 界面状态
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a fresh start the bundle is null and the fields keep their defaults. A locationState
        // of 0 gives an empty hint and counts as not manual.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable(PARAM_LATLNG);
            adjustLocation = savedInstanceState.getParcelable(PARAM_ADJUST_LATLNG);
            locationState = savedInstanceState.getInt(PARAM_LASTER_LATLNG);
        }
    }

    protected int getLocationState() {
        return locationState;
    }

    /**
     * Any value outside 1–3 is stored as 1.
     */
    protected void setLocationState(int locationState) {
        switch (locationState) {
            case 1:
            case 2:
            case 3:
                this.locationState = locationState;
                break;
            default:
                this.locationState = 1;
                break;
        }
    }

    protected String getLocationHint() {
        String hint = "";
        switch (locationState) {
            case 1:
                hint = "";
                break;
            case 2:
                hint = getString(R.string.manual_location_need);
                break;
            case 3:
                hint = getString(R.string.manual_location_ok);
                break;
            default:
                hint = "";
                break;
        }
        return hint;
    }

    /**
     * States 2 and 3 count as manual; their hints differ in getLocationHint.
     */
    protected boolean isManualLocation() {
        switch (locationState) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    protected LatLng getAdjustLocation() {
        return adjustLocation;
    }

    protected void setAdjustLocation(LatLng adjustLocation) {
        this.adjustLocation = adjustLocation;
    }

    /**
     * 发起手动选点的请求
     */
    protected void startLocationPicker(int poiType, int request, Location mLocation) {
        if (getActivity() == null) {
            return;
        }
        // This local shadows the field location. Only the location passed in is sent to the
        // picker.
        LatLng location = null;
        if (mLocation != null) {
            location = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        LatLng adjustLocation = getAdjustLocation();
        Intent intent = new Intent(getActivity(), LocationMapActivity.class);
        // Each point is added as an extra only when it is non-null. The picker radius is always
        // 50.
        if (adjustLocation != null) {
            intent.putExtra("param_prev_latlng", adjustLocation);
        }
        if (location != null) {
            intent.putExtra("param_latlng", location);
        }
        float radius = 50f;
        intent.putExtra("param_radius", radius);

        intent.putExtra("param_poi_type", poiType);
        startActivityForResult(intent, request);
    }


    /** The photo at this index is to be replaced by the next shot (the album's retake). */
    private int checkedId;

    protected int getCheckedId() {
        return checkedId;
    }

    protected void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
    }

    /**
     * Adds a shot to a photo slot and says what follows: 1 added, the location step stays; 2 added,
     * but the locating slot's photos lie apart (isWithinDistance of the first fails), so the point is
     * to be picked by hand; 3 added and they agree again after step 2: back to step 1; 4 no photo
     * file; 5 no location; 6 located more coarsely than AppContext.getAccuracyThreshold(). 4 to 6
     * add nothing. locating: the slot whose photos place the store.
     */
    protected int addPhoto(TakePhotoView view, String path, Location location, boolean locating) {
        return addPhotoAt(view, path, -1, location, locating);
    }

    protected int addPhoto(TakePhotoView view, String path, Location location) {
        return addPhotoAt(view, path, -1, location, false);
    }

    /** As addPhoto, in place of the photo at index (a retake); -1 or past the end adds one. */
    protected int addPhotoAt(TakePhotoView view, String path, int index, Location location, boolean locating) {
        if (!isExistingFile(path)) {
            return 4;
        }
        if (location == null || location.getAccuracy() <= 0) {
            return 5;
        }
        if (location.getAccuracy() > AppContext.getAccuracyThreshold()) {
            return 6;
        }
        TakePhotoView.ImageInfo info = createImageInfo(path, location);
        if (index < 0 || index >= view.getmImgInfoList().size()) {
            view.addImage(info);
        } else {
            view.setImage(info, index);
            if (view.getmOnImageCountChangedListener() != null) {
                view.getmOnImageCountChangedListener().onImageCountChanged(view.getmImgInfoList().size());
            }
        }
        return locating ? photoStep(view) : 1;
    }

    protected int addPhotoAt(TakePhotoView view, String path, int index, Location location) {
        return addPhotoAt(view, path, index, location, false);
    }

    /** Pictures picked from the gallery, each placed where its file says: 4 when none was picked, else the last code that is not 1. */
    protected int addPhotos(TakePhotoView view, List<String> paths, boolean locating) {
        if (paths == null || paths.isEmpty()) {
            return 4;
        }
        int result = 1;
        for (String path : paths) {
            int code = addPhotoAt(view, path, -1, readImageLocation(path), locating);
            if (code != 1) {
                result = code;
            }
        }
        return result;
    }

    /** Removes the photo at index; for the locating slot the step that follows (2 or 3, as addPhoto), else 1. */
    protected int removePhoto(TakePhotoView view, int index, boolean locating) {
        view.removeImage(index);
        return locating ? photoStep(view) : 1;
    }

    private int photoStep(TakePhotoView view) {
        List<TakePhotoView.ImageInfo> images = view.getmImgInfoList();
        for (int i = 1; i < images.size(); i++) {
            if (!isWithinDistance(toLatLng(images.get(0)), toLatLng(images.get(i)))) {
                return 2;
            }
        }
        return getLocationState() == 2 ? 3 : 1;
    }

    private static com.sankuai.meituan.mapsdk.maps.model.LatLng toLatLng(TakePhotoView.ImageInfo info) {
        return new com.sankuai.meituan.mapsdk.maps.model.LatLng(info.getLatitude(), info.getLongitude());
    }

    /** Where the slot's first photo was shot, the map picker's start; null without a photo. */
    protected Location getAdjustLocation(TakePhotoView view) {
        List<TakePhotoView.ImageInfo> images = view.getmImgInfoList();
        if (images.isEmpty()) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(images.get(0).getLatitude());
        location.setLongitude(images.get(0).getLongitude());
        location.setAccuracy(images.get(0).getAccuracy());
        return location;
    }

    /** A slot's price from the task's price item (hundredths of a yuan); none keeps it. */
    protected void updatePhotoTag(TakePhotoView view, PriceItem priceItem) {
        if (priceItem != null) {
            view.setPriceTv(priceItem.getPrice() / 100.0);
        }
    }

    /** A rejected shot: the message, and another shot of the same kind under the same request code. */
    protected void showImageError(String message, String path, final TakePhotoView.OnRequestImageListener.Type type,
                                  final int requestCode) {
        if (getActivity() == null) {
            return;
        }
        new CommonDialog.AlertDialogBuilder(getActivity())
                .setMessage(message)
                .setPositiveButton("重新拍摄", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestImage(type, requestCode, 1);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The taskinfo album over a slot's photos, at position; it answers the image type with its action. */
    protected void openImageBrowser(int requestCode, List<TakePhotoView.ImageInfo> images, int position, int imageType) {
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        intent.putParcelableArrayListExtra(AlbumActivity.PARAM_IMAGE_LIST, new ArrayList<TakePhotoView.ImageInfo>(images));
        intent.putExtra(AlbumActivity.PARAM_CHECKED_IMAGE_ID, position);
        intent.putExtra(AlbumActivity.PARAM_IMAGE_TYPE, imageType);
        startActivityForResult(intent, requestCode);
    }
}
