/*
 * Lets the user drag the map so that its center marks a corrected position for a point, limited to
 * a circle of `radius` meters around the original `location`. `loadArguments` reads the launching
 * Intent in `onCreate`. Once the map reports loaded, `showInitialLocation` centers the camera and
 * draws the reference marker and circle. Every range check goes through `isOutOfRange`, which
 * compares AMap's straight-line distance in meters with `radius`. The toolbar finish item and the
 * back key both end the activity, either with `RESULT_OK` and the chosen point under
 * "param_latlng" or with `RESULT_CANCELED`.
 */
package com.sankuai.meituan.pai.poi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseMapActivity;
import com.sankuai.meituan.pai.base.widget.CommonDialog.AlertDialogBuilder;

/*
* 手动修正定位
* */
public class LocationMapActivity extends BaseMapActivity {

    /**
     * Original point and center of the allowed circle; while it is null, `isOutOfRange` reports
     * every target as out of range, so nothing can be confirmed.
     */
    private LatLng location;
    /**
     * Earlier corrected point, if the caller passed one; when present, the camera starts here and
     * back-press compares against it instead of `location`.
     */
    private LatLng previousLocation;
    private int poiType;
    /**
     * Allowed distance in meters from `location`; `loadArguments` falls back to 50 when the Intent
     * has no "param_radius".
     */
    private float radius;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("手动修正定位");
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_location_map);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the finish item does anything, but returning true marks every menu
                    // click as handled.
                    switch (item.getItemId()) {
                        case R.id.finish:
                            confirmLocation();
                            break;
                    }
                    return true;
                }
            });
        }
        setLocationButtonVisible(false);
        // The fields filled here are read later by `showInitialLocation` and by the range checks.
        loadArguments(getIntent());
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        LatLng newLocation = cameraPosition.target;
        // This only warns; the camera is left where it is, so the user can still move back inside
        // the circle or leave without saving.
        if (isOutOfRange(newLocation)) {
            Toast.makeText(this, "请保证修正后的位置点在圆圈限制内", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        final LatLng newLocation = getCameraPosition().target;
        // Unchanged means "still where the camera started", so the baseline follows the same
        // choice `showInitialLocation` made for its start point.
        final LatLng baseLocation = (previousLocation != null) ? previousLocation : location;
        if (isSameLocation(newLocation, baseLocation)) {
            cancelAndFinish();
        } else if (isOutOfRange(newLocation)) {
            cancelAndFinish();
        } else {
            // A changed, in-range point asks before leaving; cancelling the dialog only dismisses
            // it and keeps the user on the map.
            new AlertDialogBuilder(this)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            returnLocation(newLocation);
                        }
                    })
                    .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancelAndFinish();
                        }
                    })
                    .setMessage("是否保存最新修正位置？")
                    .show();
        }
    }

    @Override
    protected void onMapLoaded() {
        super.onMapLoaded();
        showInitialLocation();
    }

    private void loadArguments(Intent intent) {
        if (intent != null) {
            // A missing extra leaves the field null; for `location`, that makes `isOutOfRange`
            // always true.
            location = intent.getParcelableExtra("param_latlng");
            previousLocation = intent.getParcelableExtra("param_prev_latlng");
            poiType = intent.getIntExtra("param_poi_type", 0);
            radius = intent.getFloatExtra("param_radius", 50);
        }
    }

    private void confirmLocation() {
        final LatLng latLng = getCameraPosition().target;
        if (isOutOfRange(latLng)) {
            // The dialog only informs; its single button dismisses it and the activity stays open
            // for another try.
            new AlertDialogBuilder(this)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage("请保证修正后的位置点在圆圈限制内")
                    .show();
        } else {
            returnLocation(latLng);
        }
    }

    private void showInitialLocation() {
        int icon = getPoiTypeIcon(poiType);
        setCenterMarkerIcon(icon);
        setCenterMarkerVisible(true);
        // Reopening after an earlier correction resumes from that point rather than from the
        // original one.
        LatLng target = (previousLocation != null) ? previousLocation : location;
        moveCamera(target, 18, true);

        // The half-transparent copy of the POI icon and the circle are both anchored to the
        // original point, so they show the allowed area no matter where the camera starts.
        if (this.location != null) {
            View view = new View(this);
            view.setBackgroundResource(icon);
            view.setAlpha(0.5f);
            addMarker(location, view);

            addCircle(location, radius);
        }
    }

    private boolean isOutOfRange(LatLng target) {
        // Example: with `radius` 50, a target 62.3 m away gives 62.3 > 50, so it is out of range;
        // 49 m is inside. A null target or a null `location` also counts as out.
        return target == null || location == null || AMapUtils.calculateLineDistance(location, target) > radius;
    }

    private void returnLocation(LatLng target) {
        Intent data = new Intent();
        data.putExtra("param_latlng", target);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * True when both refer to the same object (including both null), or both are non-null and less
     * than 1 m apart; exactly one null gives false.
     */
    private boolean isSameLocation(LatLng a, LatLng b) {
        if (a != b) {
            if (a == null || b == null || !(AMapUtils.calculateLineDistance(a, b) < 1)) {
                return false;
            }
        }
        return true;
    }

}
