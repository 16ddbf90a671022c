/*
 * Builds a photo page for the host's ShowPoi with three photo slots (building, storefront and
 * phone), a map point and a status line, and sends the photos off to be saved or committed. The
 * slots unlock in a chain, and the save and submit buttons need every non-optional slot filled.
 * The first building photo whose embedded accuracy is above 0 and under the app threshold places
 * the map point. Removal requests come back through onActivityResult and may empty later slots and
 * drop the point. Saving and submitting build one bundle for PhotoUploadTask; on success the page
 * either reports a step change to the host or queues a PhotoCommitRequest on the shared
 * DataManager queue.
 */
package com.sankuai.meituan.pai.steps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.inject.Inject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseTakePhotoMapFragment;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.steps.task.PhotoUploadTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

public class TakePhotoIn extends BaseTakePhotoMapFragment {

    /**
     * Keys under which state, locationAccuracy and taskId survive recreation; onViewStateRestored
     * reads back the same three keys.
     */
    private static final String KEY_LOCATION_STATE = "mLocationState";
    private static final String KEY_LOCATION_ACC = "mLocationAcc";
    private static final String KEY_TASK_ID = "mTaskId";
    @Inject
    protected UserCenter mUserCenter;

    @InjectView(R.id.bottom_bar)
    private View bottomBar;
    private Button saveButton;
    private Button submitButton;

    @InjectView(R.id.building)
    TakePhotoView buildingPhotoView;
    @InjectView(R.id.storefront)
    TakePhotoView storefrontPhotoView;
    @InjectView(R.id.phone)
    TakePhotoView phonePhotoView;

    /**
     * Set from the host's ShowPoi in loadPoiInfo and sent as task_id; it stays 0 when the host
     * gives no ShowPoi and nothing was restored.
     */
    private long taskId;
    int photoCount;
    /**
     * Status code shown by refreshStatusText; setState keeps 1 to 4 and turns any other value into
     * 1.
     */
    private int state;
    /**
     * Accuracy, as a whole number, of the building photo that placed the point, or -1 while no
     * point is placed; buildRequestBundle sends it as accuracy.
     */
    int locationAccuracy;

    @InjectView(R.id.statusText)
    private TextView statusText;
    @InjectView(R.id.middle_container)
    private ScrollView scrollView;

    /**
     * One watcher is shared by all three slots, so a count change in any slot re-runs the chain
     * and the button gating.
     */
    private TakePhotoView.OnImageCountChangedListener imageCountListener = new ImageCountWatcher(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_photo_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindListeners must run first because it looks up the buttons that updateSubmitState
        // enables. loadPoiInfo must also come before updateSubmitState, because it sets the
        // optional flags the gating reads.
        bindListeners();
        loadPoiInfo();
        initMap(R.id.map);
        resetState();
        // The starting locks: only the building slot is enabled until it holds a photo.
        updateSubmitState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt(KEY_LOCATION_STATE, state);
            outState.putInt(KEY_LOCATION_ACC, locationAccuracy);
            outState.putLong(KEY_TASK_ID, taskId);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Fallbacks when a key is missing: state 1, accuracy -1 (no point) and task id 0.
            state = savedInstanceState.getInt(KEY_LOCATION_STATE, 1);
            locationAccuracy = savedInstanceState.getInt(KEY_LOCATION_ACC, -1);
            taskId = savedInstanceState.getLong(KEY_TASK_ID, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Status line and markers are redrawn from the fields, which may have just been restored
        // from a saved bundle.
        refreshStatusText();
        updateMapMarkers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 to 4 are photo results from the request listeners, and 5 to 7 are removal
        // requests from the review listeners declared at the end of the class; the codes there
        // must match these cases.
        switch (requestCode) {
            case 1:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new FirstPhotoCallback(this));
                break;
            case 2:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new SecondPhotoCallback(this));
                break;
            case 3:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new ThirdPhotoCallback(this));
                break;
            case 4:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new FourthPhotoCallback(this));
                break;
            case 5:
                // A removal acts only when the result code is 200 and the intent carries a
                // non-negative id, the index of the photo to drop.
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    final int toRemovePosition = data.getIntExtra("id", -1);
                    if (toRemovePosition >= 0) {
                        // With two or more building photos, the photo is removed without asking
                        // only if the building photo that stays has a usable accuracy.
                        if (buildingPhotoView.getmImgInfoList().size() > 1) {
                            final List<TakePhotoView.ImageInfo> images = buildingPhotoView.getmImgInfoList();
                            // Only positions 0 and 1 are checked: removing 0 checks the photo at
                            // 1, and removing any other index checks the photo at 0.
                            final int anotherPosition = toRemovePosition == 0 ? 1 : 0;
                            int anotherAcc = -1;
                            try {
                                String anotherImage = images.get(anotherPosition).getUrl();
                                // readLocation fills this array, and index 2 holds the accuracy,
                                // which is truncated to int (12.7 becomes 12).
                                float[] location = new float[]{
                                        0, 0, -1
                                };
                                ImageUtils.readLocation(anotherImage, location);
                                anotherAcc = (int) location[2];
                            } catch (Exception e) {
                                // accuracy stays -1 when the photo's location cannot be read
                            }
                            // Same test as onBuildingPhoto: above 0 and below the threshold.
                            // Otherwise the user must confirm, and confirming empties every slot
                            // and drops the point.
                            if (anotherAcc > 0 && anotherAcc < AppContext.getAccuracyThreshold()) {
                                buildingPhotoView.removeImage(toRemovePosition);
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("\u63d0\u793a")
                                        .setMessage("\u53e6\u4e00\u5f20\u5927\u53a6\u56fe\u7247\u6240\u5305\u542b\u7684\u5b9a\u4f4d\u7cbe\u5ea6\u4e0d\u8fbe\u6807\uff0c\u5982\u679c\u5220\u9664\u5219\u5927\u53a6\u3001\u95e8\u5934\u548c\u7535\u8bdd\u7167\u7247\u4f1a\u4e00\u5e76\u88ab\u5220\u9664\u3002")
                                        .setPositiveButton("\u786e\u5b9a", new DeleteBuildingConfirm(this))
                                        .setNegativeButton("\u53d6\u6d88", null)
                                        .show();
                            }
                        } else if (storefrontPhotoView.getmImgInfoList().size() > 0) {
                            // Only one building photo is left and the storefront slot is not
                            // empty, so confirming clears all three slots, because the later slots
                            // depend on the earlier ones.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("\u63d0\u793a")
                                    .setMessage("\u53ea\u67091\u5f20\u5927\u53a6\u7167\u7247\uff0c\u5982\u679c\u5220\u9664\u5219\u95e8\u5934\u548c\u7535\u8bdd\u7167\u7247\u4f1a\u4e00\u5e76\u88ab\u5220\u9664\u3002")
                                    .setPositiveButton("\u786e\u5b9a", new DeleteStorefrontConfirm(this, toRemovePosition))
                                    .setNegativeButton("\u53d6\u6d88", null)
                                    .show();
                        } else {
                            // Last building photo with nothing after it. It is removed and the
                            // point is dropped: setState(1) redraws the status, resetState forgets
                            // location and accuracy, and updateMapMarkers redraws the map.
                            buildingPhotoView.removeImage(toRemovePosition);
                            setState(1);
                            resetState();
                            updateMapMarkers();
                        }
                    }
                }
                break;
            case 6:
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    final int toRemovePosition = data.getIntExtra("id", -1);
                    if (toRemovePosition >= 0) {
                        // Asks only when the last storefront photo would go while phone photos
                        // exist. For example, storefront 2 and phone 1 removes at once, while
                        // storefront 1 and phone 1 asks first.
                        if (storefrontPhotoView.getmImgInfoList().size() <= 1 && phonePhotoView.getmImgInfoList().size() > 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("\u63d0\u793a")
                                    .setMessage("\u53ea\u67091\u5f20\u95e8\u5934\u7167\u7247\uff0c\u5982\u679c\u5220\u9664\u5219\u7535\u8bdd\u7167\u7247\u4f1a\u4e00\u5e76\u88ab\u5220\u9664\u3002")
                                    .setPositiveButton("\u786e\u5b9a", new DeletePhoneConfirm(this, toRemovePosition))
                                    .setNegativeButton("\u53d6\u6d88", null)
                                    .show();
                        } else {
                            storefrontPhotoView.removeImage(toRemovePosition);
                        }
                    }
                }
                break;
            case 7:
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    final int toRemovePosition = data.getIntExtra("id", -1);
                    if (toRemovePosition >= 0) {
                        // No slot comes after phone, so nothing needs confirming.
                        phonePhotoView.removeImage(toRemovePosition);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleTouch(MotionEvent motionEvent) {
        // While a finger is down or moving on the map, the scroll view is told not to intercept
        // the gesture so the map can pan; lifting the finger hands scrolling back.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void bindListeners() {
        initPhotoView(buildingPhotoView, R.string.take_photo_building, 2);
        initPhotoView(storefrontPhotoView, R.string.street_photo_point_name, 2);
        initPhotoView(phonePhotoView, R.string.street_photo_phone, 1);

        // The buttons are looked up here rather than injected, so saveButton and submitButton
        // exist only after this method has run.
        saveButton = (Button) bottomBar.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new SaveClickListener(this));

        submitButton = (Button) bottomBar.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new SubmitClickListener(this));

        // Each slot gets a request listener, a review listener and the shared count watcher; the
        // request and review listeners fix the codes that onActivityResult switches on.
        buildingPhotoView.setmOnRequestImageListener(new BuildingRequestListener(this));
        buildingPhotoView.setmOnReviewImageListener(new BuildingReviewListener(this));
        buildingPhotoView.setmOnImageCountChangedListener(imageCountListener);

        storefrontPhotoView.setmOnRequestImageListener(new StorefrontRequestListener(this));
        storefrontPhotoView.setmOnReviewImageListener(new StorefrontReviewListener(this));
        storefrontPhotoView.setmOnImageCountChangedListener(imageCountListener);

        phonePhotoView.setmOnRequestImageListener(new PhoneRequestListener(this));
        phonePhotoView.setmOnReviewImageListener(new PhoneReviewListener(this));
        phonePhotoView.setmOnImageCountChangedListener(imageCountListener);
    }

    private void loadPoiInfo() {
        final FragmentActivity activity = getActivity();
        // When the host isn't a CaptureHost or its poi isn't a ShowPoi, nothing here is set:
        // taskId, prices and optional flags keep what they had.
        if (activity instanceof CaptureHost) {
            final Object object = ((CaptureHost) activity).getPoi();
            if (object instanceof ShowPoi) {
                final ShowPoi poi = (ShowPoi) object;
                taskId = poi.getId();
                buildingPhotoView.setPriceTv(0);
                // The building and storefront slots are always required; only the phone slot's
                // optional flag comes from the poi.
                buildingPhotoView.getmUICompsRender().optional = false;
                final int frontPrice = poi.getFrontPrice();
                // Prices are divided by 100.0 for display, so 250 shows as 2.5.
                storefrontPhotoView.setPriceTv(frontPrice / 100.0);
                storefrontPhotoView.getmUICompsRender().optional = false;
                final int phonePrice = poi.getPhonePrice();
                final boolean phoneIsOptional = poi.isPhoneOptional();
                phonePhotoView.setPriceTv(phonePrice / 100.0);
                phonePhotoView.getmUICompsRender().optional = phoneIsOptional;
                // setState also redraws the status line.
                setState(1);
            }
        }
    }

    /**
     * Calls clearLocations, then sets photoCount back to 0 and locationAccuracy back to -1, the
     * value sent while no point is placed.
     */
    final void resetState() {
        clearLocations();
        photoCount = 0;
        locationAccuracy = -1;
    }

    private void setState(int newState) {
        // Values 1 to 4 are stored as given and any other value falls back to 1; the status line
        // is redrawn every time.
        switch (newState) {
            case 1:
                state = newState;
                break;
            case 2:
                state = newState;
                break;
            case 3:
                state = newState;
                break;
            case 4:
                state = newState;
                break;
            default:
                state = 1;
                break;

        }
        refreshStatusText();
    }

    private void refreshStatusText() {
        int textId = R.string.take_photo_out_millet_status_having_photo;
        // Cleared first so the icon added for state 3 doesn't stay after the state changes.
        statusText.setCompoundDrawables(null, null, null, null);
        // State 1, and any value without a case, keeps the default text.
        switch (state) {
            case 2:
                textId = R.string.take_photo_out_millet_status_locating;
                break;
            case 4:
                textId = R.string.take_photo_out_millet_status_gps_not_good;
                break;
            case 5:
                textId = R.string.take_photo_out_millet_status_allow_no_gps;
                break;
            case 3:
                Drawable x = getResources().getDrawable(R.drawable.ic_submit_successfully);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first.
                x.setBounds(0, 0, x.getMinimumWidth(), x.getMinimumHeight());
                statusText.setCompoundDrawables(x, null, null, null);

                textId = R.string.take_photo_out_millet_status_gps_got;
                break;
        }
        statusText.setText(textId);
    }

    final void updateSubmitState() {
        // The chain: building is always enabled, storefront once the building slot has a photo,
        // and phone once the storefront slot has one.
        buildingPhotoView.setEnabled(true);
        final boolean hasBuildingPhoto = buildingPhotoView.getmImgInfoList().size() > 0;
        storefrontPhotoView.setEnabled(hasBuildingPhoto);
        final boolean hasStorefrontPhoto = storefrontPhotoView.getmImgInfoList().size() > 0;
        phonePhotoView.setEnabled(hasStorefrontPhoto);
        final boolean hasPhonePhoto = phonePhotoView.getmImgInfoList().size() > 0;
        // Both buttons need every slot to hold a photo or be optional. With building 1, storefront
        // 1 and phone 0 they are on if phone is optional and off if it is required.
        final boolean enabled = (hasBuildingPhoto || buildingPhotoView.getmUICompsRender().optional)
                && (hasStorefrontPhoto || storefrontPhotoView.getmUICompsRender().optional)
                && (hasPhonePhoto || phonePhotoView.getmUICompsRender().optional);
        saveButton.setEnabled(enabled);
        submitButton.setEnabled(enabled);
    }

    private void upload(final boolean needCommit) {
        // A detached fragment does nothing, so no progress is shown and no upload starts.
        if (getActivity() != null) {
            // The running action's button is turned off before the bundle is built; UploadCallback
            // keeps the same bundle so it can be read again after the upload.
            setSubmitLoading(needCommit);
            final Bundle bundle = buildRequestBundle();
            new PhotoUploadTask(getActivity(), new UploadCallback(this, needCommit, bundle)).start(bundle);
        }
    }

    /**
     * Only the positive button uploads, with a commit; the negative button only dismisses.
     */
    final void showSubmitConfirm() {
        new AlertDialog.Builder(getActivity())
                .setMessage("\u60a8\u786e\u5b9a\u8981\u7acb\u5373\u63d0\u4ea4\u5417\uff1f")
                .setTitle("\u7acb\u5373\u63d0\u4ea4")
                .setPositiveButton("\u7acb\u5373\u63d0\u4ea4", new ConfirmSubmitListener(this))
                .setNegativeButton("\u53d6\u6d88", new CancelSubmitListener(this))
                .create()
                .show();
    }

    /**
     * The commit path adds its listener to the queue before queuing. A null photo list still
     * commits, just with no photos.
     */
    private void submitTask(long id, Bundle data, boolean needCommit) {
        // The commit copies each saved photo into a PhotoInfo with an empty url, then queues the
        // request on the shared DataManager queue and starts it; TaskCallback reports how it
        // ended.
        if (needCommit) {
            PhotoCommitRequest photoCommitRequest = new PhotoCommitRequest();
            DataManager.getInstance().getQueue().addListener(new TaskCallback(this, photoCommitRequest));
            photoCommitRequest.setPoiId(id);
            photoCommitRequest.setType(0);
            List<PhotoInfo> list = new LinkedList<PhotoInfo>();
            List<SavePhotoInfo> photoInfos = data.getParcelableArrayList("photo_info");
            if (photoInfos != null) {
                for (SavePhotoInfo photoInfo : photoInfos) {
                    PhotoInfo info = new PhotoInfo();
                    info.setType(photoInfo.getType());
                    info.setPath(photoInfo.getPath());
                    info.setHash(photoInfo.getHash());
                    info.setUrl("");
                    list.add(info);
                }
            }
            photoCommitRequest.setPhotos(list);

            DataManager.getInstance().getQueue().addRequest(photoCommitRequest);
            DataManager.getInstance().getQueue().start();
        } else {
            // On the save path, only a host that is a StepListener gets the button back, the toast
            // and the step change.
            if (getActivity() instanceof StepListener) {
                resetButtons(false);
                Toast.makeText(getActivity(), "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                ((StepListener) getActivity()).onStepChanged(3, 13);
            }
        }
    }

    /**
     * The order is building (type 1), then storefront (type 2), then phone (type 3). Null entries
     * are skipped, and each hash is computed from the photo's path.
     */
    private ArrayList<SavePhotoInfo> collectPhotoInfos() {
        ArrayList<SavePhotoInfo> photoInfos = new ArrayList<SavePhotoInfo>();
        List<TakePhotoView.ImageInfo> buildings = buildingPhotoView.getmImgInfoList();
        for (TakePhotoView.ImageInfo item : buildings) {
            if (item != null) {
                SavePhotoInfo building = new SavePhotoInfo();
                building.setType(1);
                building.setPath(item.getUrl());
                building.setHash(ImageNewUtils.generateHash(item.getUrl()));
                photoInfos.add(building);
            }
        }
        List<TakePhotoView.ImageInfo> storefronts = storefrontPhotoView.getmImgInfoList();
        for (TakePhotoView.ImageInfo item : storefronts) {
            if (item != null) {
                SavePhotoInfo storefront = new SavePhotoInfo();
                storefront.setType(2);
                storefront.setPath(item.getUrl());
                storefront.setHash(ImageNewUtils.generateHash(item.getUrl()));
                photoInfos.add(storefront);
            }
        }
        List<TakePhotoView.ImageInfo> phones = phonePhotoView.getmImgInfoList();
        for (TakePhotoView.ImageInfo item : phones) {
            if (item != null) {
                SavePhotoInfo phone = new SavePhotoInfo();
                phone.setType(3);
                phone.setPath(item.getUrl());
                phone.setHash(ImageNewUtils.generateHash(item.getUrl()));
                photoInfos.add(phone);
            }
        }
        return photoInfos;
    }

    /**
     * PhotoUploadTask receives this bundle, and after a successful upload submitTask takes
     * photo_info back out of it.
     */
    private Bundle buildRequestBundle() {
        final Bundle data = new Bundle();
        data.putString("token", mUserCenter.getToken());
        data.putLong("task_id", taskId);
        data.putParcelableArrayList("photo_info", collectPhotoInfos());
        data.putInt("claim_price", 0);
        // Coordinates are scaled by 1E6 and truncated to int, so longitude 116.3975 becomes
        // 116397500; a missing location sends 0.
        data.putInt("longitude", getLocation() == null ? 0 : (int) (getLocation().longitude * 1E6));
        data.putInt("latitude", getLocation() == null ? 0 : (int) (getLocation().latitude * 1E6));
        // -1 when no building photo placed the point.
        data.putInt("accuracy", locationAccuracy);
        // The location from getAdjustLocation gets the same 1E6 scaling and sends 0 when it is
        // null.
        data.putInt("adjust_longitude", getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().longitude * 1E6));
        data.putInt("adjust_latitude", getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().latitude * 1E6));
        return data;
    }

    private void setSubmitLoading(boolean needCommit) {
        // Only the running action's button is turned off; resetButtons turns that same button back
        // on and hides the progress.
        if (needCommit) {
            showProgress(R.string.take_photo_loading_submit_task);
            submitButton.setEnabled(false);
        } else {
            showProgress(R.string.take_photo_loading_save_task);
            saveButton.setEnabled(false);
        }
    }

    final void resetButtons(boolean needCommit) {
        hideProgress();
        if (needCommit) {
            submitButton.setEnabled(true);
        } else {
            saveButton.setEnabled(true);
        }
    }


    /**
     * A building photo: the first one with a usable accuracy places the point (state 3); one
     * without stays unplaced (state 4).
     */
    final void onBuildingPhoto(String path) {
        // The photo joins the slot whatever its accuracy. The point is only considered while
        // getLocation() returns null, so while a point is set, later building photos leave it
        // alone.
        Location photoLocation = readImageLocation(path);
        buildingPhotoView.addImage(createImageInfo(path, photoLocation));
        if (getLocation() == null) {
            // Truncated to int, so 0.8 becomes 0 and fails the test.
            int accuracy = (int) photoLocation.getAccuracy();
            if (accuracy > 0 && accuracy < AppContext.getAccuracyThreshold()) {
                setLocation(new LatLng(photoLocation.getLatitude(), photoLocation.getLongitude()));
                locationAccuracy = accuracy;
                setState(3);
            } else {
                setState(4);
            }
            // Markers are redrawn only when this photo could have placed the point.
            updateMapMarkers();
        }
    }

    /** Takes away every photo of the given slot and of the slots after it (building, storefront, phone). */
    final void clearFrom(TakePhotoView view) {
        boolean clear = false;
        // clear turns on at the matching slot and stays on, so that slot and every slot after it
        // are emptied. clearFrom(storefrontPhotoView) keeps the building photos and empties
        // storefront and phone; a view not in the list clears nothing.
        for (TakePhotoView slot : new TakePhotoView[]{buildingPhotoView, storefrontPhotoView, phonePhotoView}) {
            clear |= slot == view;
            // Index 0 is removed until the slot is empty, so removals never run past the shrinking
            // list.
            while (clear && slot.getmImgInfoList().size() > 0) {
                slot.removeImage(0);
            }
        }
    }

    private static class ImageCountWatcher implements TakePhotoView.OnImageCountChangedListener {
        private final TakePhotoIn fragment;

        ImageCountWatcher(TakePhotoIn fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onImageCountChanged(int newCount) {
            fragment.updateSubmitState();
        }
    }

    /** A photo of one slot, as the camera or the gallery hands it back. */
    private abstract static class SlotPhotoCallback implements PhotoUtil.PhotoResultListener {
        final TakePhotoIn fragment;

        SlotPhotoCallback(TakePhotoIn fragment) {
            this.fragment = fragment;
        }

        abstract void onPhoto(String path);

        @Override
        public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
            // A null result or an empty path is dropped without touching any slot.
            if (photoResult != null && !TextUtils.isEmpty(photoResult.getPhotoFilePath())) {
                onPhoto(photoResult.getPhotoFilePath());
            }
        }
    }

    /** A building photo picked from the gallery (request 1). */
    private static class FirstPhotoCallback extends SlotPhotoCallback {
        FirstPhotoCallback(TakePhotoIn fragment) {
            super(fragment);
        }

        @Override
        void onPhoto(String path) {
            // Requests 1 and 2 both end here, because SecondPhotoCallback inherits this method.
            fragment.onBuildingPhoto(path);
        }
    }

    /** A building photo from the camera (request 2). */
    private static class SecondPhotoCallback extends FirstPhotoCallback {
        SecondPhotoCallback(TakePhotoIn fragment) {
            super(fragment);
        }
    }

    private static class ThirdPhotoCallback extends SlotPhotoCallback {
        ThirdPhotoCallback(TakePhotoIn fragment) {
            super(fragment);
        }

        @Override
        void onPhoto(String path) {
            // Storefront photos are only added; they don't touch the map point or the status.
            fragment.storefrontPhotoView.addImage(fragment.createImageInfo(path, fragment.readImageLocation(path)));
        }
    }

    private static class FourthPhotoCallback extends SlotPhotoCallback {
        FourthPhotoCallback(TakePhotoIn fragment) {
            super(fragment);
        }

        @Override
        void onPhoto(String path) {
            // Phone photos are likewise only added to their slot.
            fragment.phonePhotoView.addImage(fragment.createImageInfo(path, fragment.readImageLocation(path)));
        }
    }

    /** The building slot: a gallery pick answers under 1, the camera under 2. */
    private static class BuildingRequestListener extends SlotRequestListener {
        private final SlotRequestListener gallery;

        BuildingRequestListener(TakePhotoIn fragment) {
            super(fragment, fragment.buildingPhotoView, 2);
            // The empty braces make an anonymous subclass: a second listener on the same slot with
            // its own code. onRequestImage chooses between the two by type.
            gallery = new SlotRequestListener(fragment, fragment.buildingPhotoView, 1) {
            };
        }

        @Override
        public void onRequestImage(Type type) {
            if (type == Type.GALLERY) {
                gallery.onRequestImage(type);
            } else {
                super.onRequestImage(type);
            }
        }
    }

    private static class StorefrontRequestListener extends SlotRequestListener {
        StorefrontRequestListener(TakePhotoIn fragment) {
            // Code 3 must match the storefront photo case in onActivityResult.
            super(fragment, fragment.storefrontPhotoView, 3);
        }
    }

    private static class PhoneRequestListener extends SlotRequestListener {
        PhoneRequestListener(TakePhotoIn fragment) {
            // Code 4 must match the phone photo case in onActivityResult.
            super(fragment, fragment.phonePhotoView, 4);
        }
    }

    private static class BuildingReviewListener extends SlotReviewListener {
        BuildingReviewListener(TakePhotoIn fragment) {
            // Codes 5, 6 and 7 from the three review listeners select the removal cases in
            // onActivityResult.
            super(fragment, fragment.buildingPhotoView, 5);
        }
    }

    private static class StorefrontReviewListener extends SlotReviewListener {
        StorefrontReviewListener(TakePhotoIn fragment) {
            super(fragment, fragment.storefrontPhotoView, 6);
        }
    }

    private static class PhoneReviewListener extends SlotReviewListener {
        PhoneReviewListener(TakePhotoIn fragment) {
            super(fragment, fragment.phonePhotoView, 7);
        }
    }

    /** Deleting a building photo whose partner is badly placed takes every photo, and the point. */
    private static class DeleteBuildingConfirm implements DialogInterface.OnClickListener {
        final TakePhotoIn fragment;

        DeleteBuildingConfirm(TakePhotoIn fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // All three slots are emptied, then the point is reset in the same order as when the
            // last building photo is removed.
            fragment.clearFrom(fragment.buildingPhotoView);
            fragment.setState(1);
            fragment.resetState();
            fragment.updateMapMarkers();
        }
    }

    /** Deleting the last building photo takes the storefront and phone photos, and the point. */
    private static class DeleteStorefrontConfirm extends DeleteBuildingConfirm {
        DeleteStorefrontConfirm(TakePhotoIn fragment, int position) {
            // Confirming runs the parent's onClick, which empties all three slots and drops the
            // point.
            super(fragment);
        }
    }

    /** Deleting the last storefront photo takes the phone photos. */
    private static class DeletePhoneConfirm implements DialogInterface.OnClickListener {
        private final TakePhotoIn fragment;
        private final int position;

        DeletePhoneConfirm(TakePhotoIn fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The phone slot is emptied first, then only the chosen storefront photo is removed,
            // so any other storefront photo stays.
            fragment.clearFrom(fragment.phonePhotoView);
            fragment.storefrontPhotoView.removeImage(position);
        }
    }

    private static class SaveClickListener implements View.OnClickListener {
        private final TakePhotoIn fragment;

        SaveClickListener(TakePhotoIn fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Save uploads at once without committing; submit asks first through
            // showSubmitConfirm.
            fragment.upload(false);
        }
    }

    private static class SubmitClickListener implements View.OnClickListener {
        private final TakePhotoIn fragment;

        SubmitClickListener(TakePhotoIn fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showSubmitConfirm();
        }
    }

    private static class ConfirmSubmitListener implements DialogInterface.OnClickListener {
        private final TakePhotoIn fragment;

        ConfirmSubmitListener(TakePhotoIn fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The dialog closes, then the upload runs with needCommit true, so a success leads to
            // a commit.
            fragment.upload(true);
        }
    }

    private static class CancelSubmitListener implements DialogInterface.OnClickListener {
        CancelSubmitListener(TakePhotoIn fragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** The save's answer: on success the same bundle goes on to the commit, else the button is back. */
    private static class UploadCallback implements PhotoUploadTask.OnPhotoUploadFinish {
        private final TakePhotoIn fragment;
        private final boolean needCommit;
        private final Bundle bundle;

        UploadCallback(TakePhotoIn fragment, boolean needCommit, Bundle bundle) {
            this.fragment = fragment;
            this.needCommit = needCommit;
            this.bundle = bundle;
        }

        @Override
        public void onFinish(boolean success, String errorMessage) {
            // The id passed to submitTask is read under user_task_id from this same bundle object
            // that was handed to the task.
            if (success) {
                fragment.submitTask(bundle.getLong("user_task_id"), bundle, needCommit);
            } else {
                // On failure the action's button comes back; the message is shown only if the
                // fragment is attached and the message isn't empty.
                fragment.resetButtons(needCommit);
                if (fragment.getActivity() != null && !TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /** The commit's end, whether or not it went through: the submit button is back, and the page says how it ended. */
    private static class TaskCallback implements DataManager.UploadListener {
        private final TakePhotoIn fragment;
        private final PhotoCommitRequest request;

        TaskCallback(TakePhotoIn fragment, PhotoCommitRequest request) {
            this.fragment = fragment;
            this.request = request;
        }

        @Override
        public void onFinish(PhotoCommitRequest finished, boolean success) {
            // The queue is a shared singleton, so every finished request reaches every listener.
            // This listener removes itself only when its own request ends and ignores the rest.
            if (finished == request) {
                DataManager.getInstance().getQueue().removeListener(this);
            }
            if (finished != request || fragment.getActivity() == null) {
                return;
            }
            // Toast text depends on success; the page stays open either way.
            fragment.resetButtons(true);
            Toast.makeText(fragment.getActivity(), success ? "\u63d0\u4ea4\u6210\u529f" : "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }
}
