/*
 * Runs a form for reporting that a task point of interest was not found: the user adds building
 * and facade photos, picks a not-found reason from a list screen, may type a comment, and then
 * saves or commits. Camera, gallery, image review, location adjustment and reason picking each
 * open another screen, and the results come back through handleResult keyed by the request codes.
 * updateSubmitState recomputes whether save and commit are enabled after image count changes,
 * location step changes and a delayed call in onStart. Saving first posts the form through
 * PoiSaveApi.checkPoiSave. On success a commit queues the photos on the shared DataManager
 * uploader and closes only when that upload succeeds, while a plain save closes at once.
 */
package com.sankuai.meituan.pai.steps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.common.utils.NetworkUtils;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseTakePhotoLocationFragment;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.util.LocationLogger;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.imagebrowser.ImageBrowser;
import com.sankuai.meituan.pai.imagebrowser.ImageShowConfig;
import com.sankuai.meituan.pai.imagebrowser.ImageShowListActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginManager;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.CheckPoiSaveResult;
import com.sankuai.meituan.pai.network.api.model.NotFoundReason;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.network.api.model.ZbTaskTagVo;
import com.sankuai.meituan.pai.steps.api.PoiSaveApi;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class TakePhotoNotFoundIn extends BaseTakePhotoLocationFragment {

    /**
     * Request codes matched in handleResult. The building view's request listener passes 1 or 2 as
     * the request code directly, so REQUEST_TAKE_PHOTO_BUILDING and REQUEST_SELECT_PHOTO_BUILDING
     * must keep exactly those values.
     */
    private static final int REQUEST_OPEN_SMALL_IMAGE = 6;
    private static final int REQUEST_ADJUST_LAT_LNG = 5;
    private static final int REQUEST_TAKE_PHOTO_FACADE = 3;
    private static final int REQUEST_SELECT_PHOTO_BUILDING = 2;
    private static final int REQUEST_TAKE_PHOTO_BUILDING = 1;

    /**
     * Used when the image browser asks to retake a photo; the position to replace is stored with
     * setCheckedId before the camera opens.
     */
    private static final int REQUEST_RESELECT_PHOTO_FACADE = 8;
    private static final int REQUEST_RETAKE_PHOTO_BUILDING = 7;

    private static final int REQUEST_TAKE_PHOTO_NULL = 9;

    /**
     * Result from NotFoundReasonListActivity, applied to the reason field by applyReasonResult.
     */
    private static final int REQUEST_NOT_FOUND_REASON = 120;

    @InjectView(R.id.photo_building)
    private TakePhotoView photoBuilding;
    @InjectView(R.id.photo_facade)
    private TakePhotoView photoFacade;
    @InjectView(R.id.button_bar)
    private View buttonBar;
    @InjectView(R.id.edit_comment)
    private EditText commentEdit;
    @InjectView(R.id.not_found_reason)
    private EditText notFoundReasonEdit;
    /**
     * Visible only while isManualLocation() is true; tapping it opens the location picker with
     * REQUEST_ADJUST_LAT_LNG.
     */
    @InjectView(R.id.text_manualLocation)
    private TextView manualLocationText;

    /**
     * Looked up inside buttonBar in bindListeners; their enabled state is set by updateSubmitState
     * and by the saving-state helpers.
     */
    private Button saveButton;
    private Button commitButton;

    /**
     * Id sent to checkPoiSave: StreetPoi.getTaskId for street POIs, otherwise TaskPoi.getId, and 0
     * when no arguments were given.
     */
    private long taskId;
    /**
     * Code of the POI's first tag, or 0 when it has none; passed to the location picker.
     */
    private int taskType;

    /**
     * One listener shared by both photo views, so adding or removing an image in either section
     * rechecks the submit buttons.
     */
    private TakePhotoView.OnImageCountChangedListener mImageCountListener = new TakePhotoView.OnImageCountChangedListener() {

        @Override
        public void onImageCountChanged(int count) {
            updateSubmitState();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_take_photo_not_found_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The building section is set up with 3 and the facade section with 1. readArguments must
        // run after this because it sets the price and tag on these views and applies location
        // step 1.
        initPhotoView(photoBuilding, R.string.not_found_photo_building, 3);
        initPhotoView(photoFacade, R.string.not_found_photo_facade, 1);
        readArguments();

        bindListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the task id and type are kept; the photos and text are not written to the bundle
        // here.
        if (outState != null){
            outState.putLong("mTaskId", taskId);
            outState.putInt("mTaskType", taskType);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null){
            // A missing taskId key falls back to 0, while a missing taskType key keeps the value
            // already read from the arguments.
            taskId = savedInstanceState.getLong("mTaskId", 0);
            taskType = savedInstanceState.getInt("mTaskType", taskType);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manual location label is refreshed on every start, and the submit state is rechecked
        // 500 ms later through postDelayed.
        updateManualLocationView();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                updateSubmitState();
            }
        }, 500);
    }

    @Override
    public boolean onBackPressed() {
        // With no photos and an empty comment the activity finishes right away; the reason text is
        // not part of this check. Otherwise a dialog asks before discarding.
        final List<SavePhotoInfo> photos = collectPhotoInfos();
        final String comment = commentEdit.getText().toString();
        if(photos.isEmpty() && TextUtils.isEmpty(comment)){
            getActivity().finish();
        } else {
            new CommonDialog.AlertDialogBuilder(getActivity())
                    .setMessage("返回将不保存已拍内容，是否继续返回")
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Building photos (type 1 in collectPhotoInfos) are skipped, so only
                            // facade photo files (type 4) are deleted from disk before finishing.
                            for (SavePhotoInfo photoInfo : photos) {
                                if (photoInfo.getType() == 1) {
                                    continue;
                                }


                                String filePath = photoInfo.getPath();
                                File tempFile = new File(filePath);
                                if (tempFile.isFile()) {
                                    tempFile.delete();
                                }
                            }

                            getActivity().finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
        // The base result is returned in both branches, whether the activity was finished or the
        // dialog is still showing.
        return super.onBackPressed();
    }

    @Override
    protected void handleResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode){

            case REQUEST_TAKE_PHOTO_BUILDING:
                // New building photo: the current location is read when the result arrives, logged
                // and reported, and stored with the photo. addPhoto returns a code that
                // showCaptureError turns into a message or a location step change.
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {

                    @Override
                    public void onPhotoResult(PhotoUtil.PhotoResult result) {
                        if (getActivity() == null || result == null) {
                            return;
                        }
                        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                        LocationLogger.logLocation(location, "poi_in", 0);
                        LocationLogger.reportLocation(getActivity(), location, "poi_in", 0);
                        String path = result.getPhotoFilePath();
                        int errorType = addPhoto(photoBuilding, path, location, true);
                        showCaptureError(errorType, path, requestCode, location);
                    }
                });
                break;


            case REQUEST_SELECT_PHOTO_BUILDING:
                // Gallery picks are handled only for ImageShowListActivity.RESULT_CODE. Codes from
                // addPhotos: 1 does nothing, 2 and 3 move to location step 2 or 1, 4 shows a
                // no-selection toast, 5 and 6 show the invalid-image dialog, and anything else
                // shows a generic toast.
                if (resultCode == ImageShowListActivity.RESULT_CODE && getActivity() != null) {
                    if (data == null) {
                        Toast.makeText(getActivity(), R.string.picture_not_accessible, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<String> imageList = data.getStringArrayListExtra("image_list");
                    int errorType = addPhotos(photoBuilding, imageList, true);
                    switch (errorType) {
                        case 1:
                            break;
                        case 2:
                            applyPhotoStep(2);
                            break;
                        case 3:
                            applyPhotoStep(1);
                            break;
                        case 4:
                            Toast.makeText(getActivity(), "您没有选取图片", Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                        case 6:
                            showImageError(getString(R.string.picture_acc_invalid), "", TakePhotoView.OnRequestImageListener.Type.CAMERA, requestCode);
                            break;
                        default:
                            Toast.makeText(getActivity(), "选取图片错误", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
                break;
            case REQUEST_TAKE_PHOTO_FACADE:
                // Facade photo: same flow as the building photo, except the location is only
                // logged, not reported, and addPhoto is called without the trailing flag.
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {

                    @Override
                    public void onPhotoResult(PhotoUtil.PhotoResult result) {
                        if (getActivity() == null || result == null) {
                            return;
                        }

                        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                        LocationLogger.logLocation(location, "poi_in", 0);
                        String path = result.getPhotoFilePath();
                        int errorType = addPhoto(photoFacade, path, location);
                        showCaptureError(errorType, path, requestCode, location);
                    }
                });
                break;
            case REQUEST_RETAKE_PHOTO_BUILDING:
                // Replaces the building photo at the id from getCheckedId, which was set just
                // before this camera request in the REQUEST_OPEN_SMALL_IMAGE branch.
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {

                    @Override
                    public void onPhotoResult(PhotoUtil.PhotoResult result) {
                        if (getActivity() == null || result == null) {
                            return;
                        }
                        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                        LocationLogger.logLocation(location, "poi_in", 0);
                        LocationLogger.reportLocation(getActivity(), location, "poi_in", 0);
                        String path = result.getPhotoFilePath();
                        int type = getCheckedId();
                        int errorType = addPhotoAt(photoBuilding, path, type, location, true);
                        showCaptureError(errorType, path, requestCode, location);
                    }
                });
                break;
            case REQUEST_RESELECT_PHOTO_FACADE:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {

                    @Override
                    public void onPhotoResult(PhotoUtil.PhotoResult result) {
                        if (getActivity() == null || result == null) {
                            return;
                        }

                        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                        LocationLogger.logLocation(location, "poi_in", 0);
                        String path = result.getPhotoFilePath();
                        int type = getCheckedId();
                        int errorType = addPhotoAt(photoFacade, path, type, location);
                        showCaptureError(errorType, path, requestCode, location);
                    }
                });
                break;
            // A returned LatLng becomes the adjusted location and sets step 3; a result without
            // one sets step 2, which updateSubmitState treats as blocking. A cancel or null data
            // changes nothing.
            case REQUEST_ADJUST_LAT_LNG:
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        LatLng latLng = data.getParcelableExtra("param_latlng");
                        if (latLng != null) {
                            setAdjustLocation(latLng);
                            applyPhotoStep(3);
                        } else {
                            applyPhotoStep(2);
                        }
                        updateSubmitState();
                    }
                }
                break;
            // Image browser result: all three extras must be present. Action 3 deletes the image
            // at checkedId and action 2 retakes it; image type 1 is the building section and 2 the
            // facade section, as passed to openImageBrowser.
            case REQUEST_OPEN_SMALL_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("result_key_action") && data.hasExtra("result_key_checked_id") && data.hasExtra("result_key_image_type")) {
                        int action = data.getIntExtra("result_key_action", 1);
                        int checkedId = data.getIntExtra("result_key_checked_id", 0);
                        int imageType = data.getIntExtra("result_key_image_type", -1);
                        // image type: 1 building, 2 facade
                        switch (action) {
                            case 3:
                                switch (imageType) {
                                    case 1:
                                        // Only a building deletion can change the location step;
                                        // the value returned for a facade deletion is ignored.
                                        int step = removePhoto(photoBuilding, checkedId, true);
                                        handleDeleteResult(step);
                                        break;
                                    case 2:
                                        removePhoto(photoFacade, checkedId, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 2:
                                switch (imageType) {
                                    case 1:

                                        // The location timer is restarted with the accuracy
                                        // threshold before the camera opens, so a fresh fix can be
                                        // read when the retaken photo comes back.
                                        setCheckedId(checkedId);
                                        RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                                        requestImage(TakePhotoView.OnRequestImageListener.Type.CAMERA, REQUEST_RETAKE_PHOTO_BUILDING, 1);
                                        break;
                                    case 2:

                                        setCheckedId(checkedId);
                                        RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                                        requestImage(TakePhotoView.OnRequestImageListener.Type.CAMERA, REQUEST_RESELECT_PHOTO_FACADE, 1);
                                        break;

                                    case 3:

                                        setCheckedId(checkedId);
                                        RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                                        requestImage(TakePhotoView.OnRequestImageListener.Type.CAMERA, REQUEST_TAKE_PHOTO_NULL, 1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case REQUEST_NOT_FOUND_REASON:
                applyReasonResult(resultCode, data);
                break;
        }
    }


    private void bindListeners() {
        // Both buttons live inside the included button bar, so they are found from buttonBar
        // rather than from the fragment root.
        saveButton = (Button) buttonBar.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLoginAndSave(false);
            }
        });


        commitButton = (Button) buttonBar.findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSubmit();
            }
        });

        photoBuilding.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {


            @Override
            public void onRequestImage(TakePhotoView.OnRequestImageListener.Type source) {
                // Remaining slots are the render's maxCount minus the images already held. For
                // example, maxCount 3 with 1 image gives 2; a negative result is clamped to 0. The
                // value is stored in the static ImageShowConfig.maxSize and also passed to
                // requestImage.
                int maxCount = photoBuilding.getmUICompsRender().maxCount - photoBuilding.getmImgInfoList().size();
                ImageShowConfig.maxSize = maxCount > 0 ? maxCount : 0;
                //是否为拍照   为拍照传1  其他传2
                int type = TakePhotoView.OnRequestImageListener.Type.CAMERA.equals(source) ? 1 : 2;
                RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                requestImage(source, type, ImageShowConfig.maxSize);
            }
        });
        photoBuilding.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {

            @Override
            public void onReviewImage(int position, long imageId) {

                // The trailing 1 marks the building section; it comes back as
                // result_key_image_type.
                openImageBrowser(REQUEST_OPEN_SMALL_IMAGE, photoBuilding.getmImgInfoList(), position, 1);
            }
        });

        photoBuilding.setmOnImageCountChangedListener(mImageCountListener);

        photoFacade.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {

            @Override
            public void onRequestImage(TakePhotoView.OnRequestImageListener.Type source) {
                RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                // The facade always uses REQUEST_TAKE_PHOTO_FACADE whatever the source, so its
                // result always goes through the camera handler.
                requestImage(source, REQUEST_TAKE_PHOTO_FACADE, photoFacade.getmUICompsRender().maxCount - photoFacade.getmImgInfoList().size());
            }
        });
        photoFacade.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {

            @Override
            public void onReviewImage(int position, long imageId) {

                openImageBrowser(REQUEST_OPEN_SMALL_IMAGE, photoFacade.getmImgInfoList(), position, 2);
            }
        });
        photoFacade.setmOnImageCountChangedListener(mImageCountListener);

        manualLocationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker starts from the location derived from the building photos and the
                // current task type.
                startLocationPicker(taskType, REQUEST_ADJUST_LAT_LNG, getAdjustLocation(photoBuilding));
            }
        });

        notFoundReasonEdit = (EditText) notFoundReasonEdit.findViewById(R.id.not_found_reason);
        // The reason field is never typed into. Every touch is consumed, and only ACTION_DOWN
        // opens the reason list, so one tap starts one activity instead of one per move or up
        // event.
        notFoundReasonEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null || event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                Intent intent = new Intent(getContext(), NotFoundReasonListActivity.class);
                startActivityForResult(intent, REQUEST_NOT_FOUND_REASON);
                return true;
            }
        });

        // Every edit to the comment passes through commentFilter, which rejects emoji and other
        // characters outside the allowed set.
        commentEdit.setFilters(new InputFilter[]{this.commentFilter});
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // With no bundle or no ARG_POI, taskId and taskType stay as they are, and the price, tag
        // and initial step are not applied.
        if (bundle == null) {
            return;
        }
        TaskPoi taskPoi = bundle.getParcelable("ARG_POI");
        if (taskPoi == null) {
            return;
        }

        taskId = (taskPoi != null && taskPoi instanceof StreetPoi) ? ((StreetPoi) taskPoi).getTaskId() : (taskPoi != null ? taskPoi.getId() : 0);
        List<ZbTaskTagVo> tags = taskPoi.getTags();
        if (tags != null && !tags.isEmpty()) {
            taskType = tags.get(0).getCode();
        } else {
            taskType = 0;
        }

        // The building section shows a price of 0, while the facade section gets the POI's
        // not-found price item as its tag.
        photoBuilding.setPriceTv(0);


        PriceItem defaultItem = taskPoi.getNotFoundPriceItem();
        updatePhotoTag(photoFacade, defaultItem);


        // The form always starts at location step 1, which also hides or shows the manual location
        // label.
        applyPhotoStep(1);
    }

    /**
     * Step changes go through here so the stored location state and the manual location label
     * never drift apart.
     */
    private void applyPhotoStep(int step) {
        setLocationState(step);
        updateManualLocationView();
    }

    private void updateManualLocationView() {
        String hintLocation = getLocationHint();
        if (isManualLocation()) {
            manualLocationText.setText(hintLocation);
            manualLocationText.setVisibility(View.VISIBLE);
        } else {
            manualLocationText.setVisibility(View.GONE);
        }
    }


    /**
     * Only RESULT_OK with a non-null reason updates the field. Gravity is reset so the chosen text
     * is laid out normally instead of in the hint position. updateSubmitState is not called here.
     */
    private void applyReasonResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            NotFoundReason reason = data.getParcelableExtra("reasonInfo");
            if (reason != null) {
                notFoundReasonEdit.setGravity(Gravity.NO_GRAVITY);
                notFoundReasonEdit.setText(reason.getReason());
            }
        }
    }

    /**
     * Both buttons are enabled only when the first building photo has an accuracy in (0,
     * threshold], at least one facade photo exists, the location state is not 2, and the reason is
     * not blank.
     */
    private void updateSubmitState() {
        boolean hasPhotoBuilding = photoBuilding.getmImgInfoList().size() > 0;
        if (hasPhotoBuilding) {
            TakePhotoView.ImageInfo photoImage = photoBuilding.getmImgInfoList().get(0);
            // Accuracy is truncated before the check. For example, 12.7 m becomes 12 and passes a
            // threshold of 20, while 0.4 becomes 0 and fails, the same as a missing fix.
            int acc = (int) photoImage.getAccuracy();
            hasPhotoBuilding = acc > 0 && acc <= AppContext.getAccuracyThreshold();
        }

        boolean hasPhotoFacade = photoFacade.getmImgInfoList().size() > 0;
        boolean hasNotFoundReason = notFoundReasonEdit.getText().toString() != null
                && !"".equals(notFoundReasonEdit.getText().toString().trim());
        boolean valid = hasPhotoBuilding && hasPhotoFacade &&
                getLocationState() != 2 &&
                        hasNotFoundReason;
        saveButton.setEnabled(valid);
        commitButton.setEnabled(valid);
    }

    /**
     * When logged out, the save runs only after login succeeds; cancel, error and finish do
     * nothing, so the user must tap again.
     */
    private void checkLoginAndSave(final boolean isForCommit) {
        if (LoginManager.isLoggedIn(getActivity())) {
            saveToServer(isForCommit);
        } else {
            LoginManager.login(getActivity(), new LoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    saveToServer(isForCommit);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    private void saveToServer(final boolean isForCommit) {
        // The network check comes first, so the offline toast is shown before any progress state
        // is set.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        showSavingState(isForCommit);
        // Coordinates are sent as integer micro-degrees from the first building photo. For
        // example, 31.2304 becomes 31230400; the cast truncates toward zero. Both stay 0 when
        // there is no building photo.
        int latitude = 0, longitude = 0;
        List<TakePhotoView.ImageInfo> photoList = photoBuilding.getmImgInfoList();
        if (photoList != null && !photoList.isEmpty()) {
            TakePhotoView.ImageInfo photoImage = photoList.get(0);
            if (photoImage != null) {
                latitude = (int) (photoImage.getLatitude() * 1E6);
                longitude = (int) (photoImage.getLongitude() * 1E6);
            }
        }
        // The adjusted location from the picker is scaled the same way and sent as 0,0 when none
        // was chosen.
        int adjustLatitude = getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().latitude * 1E6);
        int adjustLongitude = getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().longitude * 1E6);
        String comment = commentEdit.getText().toString();

        String reason = notFoundReasonEdit.getText().toString();
        final ArrayList<SavePhotoInfo> photoInfos = collectPhotoInfos();
        // The server result's user task id becomes the record id for the photo upload. Both
        // callbacks return early if the fragment is detached; failure only clears the progress
        // state.
        PoiSaveApi.checkPoiSave(getActivity(), taskId, latitude, longitude, adjustLatitude, adjustLongitude, comment, reason, photoInfos,
                                new ResultCallback<CheckPoiSaveResult>() {

                                    @Override
                                    public void onSuccess(CheckPoiSaveResult result) {
                                        if (getActivity() == null || !isAdded()) {
                                            return;
                                        }
                                        hideSavingState(isForCommit);
                                        final long recordId = result.getUserTaskId();
                                        uploadPhotos(recordId, photoInfos, isForCommit);
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (getActivity() == null || !isAdded()) {
                                            return;
                                        }
                                        hideSavingState(isForCommit);
                                    }
                                });
    }

    /**
     * Commit asks for confirmation first and then follows the same login-and-save path with
     * isForCommit set to true.
     */
    private void confirmSubmit() {
        new CommonDialog.AlertDialogBuilder(getActivity())
                .setMessage("您确定要立即提交吗？").setTitle("立即提交")
                .setPositiveButton("立即提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkLoginAndSave(true);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void uploadPhotos(long recordId, final ArrayList<SavePhotoInfo> photoInfos, final boolean isForCommit) {
        if (isForCommit) {
            final PhotoCommitRequest task = new PhotoCommitRequest();
            // The uploader notifies every listener about every request, so the identity check
            // limits this one to its own task, and it removes itself once that task finishes.
            DataManager.UploadListener uploadCallback = new DataManager.UploadListener() {

                @Override
                public void onFinish(PhotoCommitRequest finished, boolean success) {
                    if (finished != task) {
                        return;
                    }
                    DataManager.getInstance().getUploader().removeListener(this);
                    if (success) {
                        ImageBrowser.onTaskUploaded(task);
                    }
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    hideSavingState(isForCommit);
                    // Success requires the upload and the submit to go through. A failure keeps
                    // the screen open with a failure toast.
                    if (success) {
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // The listener is added before the request is queued and started, so a quick
            // completion cannot be missed.
            DataManager.getInstance().getUploader().addListener(uploadCallback);

            task.setPoiId(recordId);
            task.setType(0);
            List<PhotoInfo> photoInfoList = new LinkedList<>();

            if (photoInfos != null) {
                for (SavePhotoInfo info : photoInfos) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setType(info.getType());
                    photoInfo.setPath(info.getPath());
                    photoInfo.setHash(info.getHash());
                    // Only local path, hash and type are passed on; the url starts empty for the
                    // uploader to handle.
                    photoInfo.setUrl("");
                    photoInfoList.add(photoInfo);
                }
            }
            task.setPhotos(photoInfoList);
            DataManager.getInstance().getUploader().addRequest(task);
            DataManager.getInstance().getUploader().start();
        } else {
            // A plain save does not upload photos; it reports success and closes as soon as
            // checkPoiSave succeeds.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            hideSavingState(isForCommit);
            Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Building photos come first as type 1, then facade photos as type 4; null entries are
     * skipped. The hash is computed from each image's url, which is also used as the path.
     */
    private ArrayList<SavePhotoInfo> collectPhotoInfos() {
        ArrayList<SavePhotoInfo> photoInfos = new ArrayList<>();
        for (TakePhotoView.ImageInfo image : photoBuilding.getmImgInfoList()) {
            if (image != null) {
                SavePhotoInfo photoInfo = new SavePhotoInfo();
                photoInfo.setType(1);
                photoInfo.setPath(image.getUrl());
                photoInfo.setHash(ImageNewUtils.generateHash(image.getUrl()));
                photoInfo.setLat((int) (image.getLatitude() * 1E6));
                photoInfo.setLng((int) (image.getLongitude() * 1E6));
                photoInfo.setAcc((int) image.getAccuracy());
                photoInfos.add(photoInfo);
            }
        }
        for (TakePhotoView.ImageInfo image : photoFacade.getmImgInfoList()) {
            if (image != null) {
                SavePhotoInfo photoInfo = new SavePhotoInfo();
                photoInfo.setType(4);
                photoInfo.setPath(image.getUrl());
                photoInfo.setHash(ImageNewUtils.generateHash(image.getUrl()));
                photoInfo.setLat((int) (image.getLatitude() * 1E6));
                photoInfo.setLng((int) (image.getLongitude() * 1E6));
                photoInfo.setAcc((int) image.getAccuracy());
                photoInfos.add(photoInfo);
            }
        }
        return photoInfos;
    }

    /**
     * Both buttons are disabled while the request runs so the same form cannot be sent twice.
     */
    private void showSavingState(boolean isForCommit) {
        if (isForCommit) {
            showProgress(R.string.committing);
        } else {
            showProgress(R.string.saving);
        }
        saveButton.setEnabled(false);
        commitButton.setEnabled(false);
    }

    /**
     * Hides the progress and enables both buttons, whether the request succeeded or failed.
     */
    private void hideSavingState(boolean isForCommit) {
        hideProgress();

        saveButton.setEnabled(true);
        commitButton.setEnabled(true);
    }

    private void showCaptureError(int errorType, String path, int requestCode, Location location) {
        // Nothing happens when the path is empty. The accuracy comes from the live location passed
        // in, not from the stored photo, and is -1 when there is no location.
        if (!TextUtils.isEmpty(path)) {
            int acc = -1;
            if (location != null) {
                acc = (int) location.getAccuracy();
            }
            // A non-positive accuracy forces code 5, the location-failure message. For example, an
            // accuracy of 0.6 truncates to 0 and shows that message whatever addPhoto returned.
            if (acc <= 0) {
                errorType = 5;
            }
            switch (errorType) {
                case 1:
                    break;
                case 2:
                    applyPhotoStep(2);
                    break;
                case 3:
                    applyPhotoStep(1);
                    break;
                case 4:
                    showImageError("照片拍摄失败，请重新拍摄", path, TakePhotoView.OnRequestImageListener.Type.CAMERA, requestCode);
                    break;
                case 5:
                    showImageError("定位失败，建议清理手机内存后重新拍摄。如遇多次定位失败，请检查应用定位权限是否被拒绝", path, TakePhotoView.OnRequestImageListener.Type.CAMERA, requestCode);
                    break;
                case 6:
                    // Code 6 shows the current accuracy in meters in its message; the other
                    // messages are fixed text.
                    showImageError("定位失败，当前精度" + acc + "米，露天无遮挡处定位更优哦，换个角度拍照试试？", path, TakePhotoView.OnRequestImageListener.Type.CAMERA, requestCode);
                    break;
                default:
                    showImageError("拍照错误，请重新拍摄", path, TakePhotoView.OnRequestImageListener.Type.CAMERA, requestCode);
                    break;
            }
        }
    }

    /**
     * Uses the same step mapping as the capture codes: 2 sets location step 2, 3 sets step 1, and
     * any other value leaves the step unchanged.
     */
    private void handleDeleteResult(int result) {
        switch (result) {
            case 2:
                applyPhotoStep(2);
                break;
            case 3:
                applyPhotoStep(1);
                break;
            default:
                break;
        }
    }

    /**
     * The filter checks the whole inserted chunk. If any character is outside ASCII letters,
     * digits, the U+4E00 to U+9FA5 range, underscore and the listed punctuation, it shows a
     * centered toast and drops the entire chunk.
     */
    InputFilter commentFilter = new InputFilter() {
        //表情符和其他符号的范围
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.; ，。；!！]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                final Toast toast = Toast.makeText(getActivity(), "备注文字不支持表情和特殊字符！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Returning an empty string rejects the insertion and returning null keeps it
                // unchanged. For example, pasting a Chinese character followed by an emoji inserts
                // neither of them.
                return "";
            }
            return null;
        }
    };
}
