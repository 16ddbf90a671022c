/*
 * Runs a photo step that pairs a task point with a nearby point. It shows the nearby point's name,
 * distance and address next to a child map fragment, takes up to MAX_PHOTOS located photos through
 * photoView, and sends them with a comment. Camera and image-browser results come back through
 * handleResult under request codes 1 (first shot), 2 (browser action) and 3 (retake), and
 * handleCaptureResult turns each check code into a stage change or a retake dialog. Save and
 * commit both pass through checkAndSubmit, which logs in if needed and then calls submitPhotos.
 * PoiSaveApi.savePoi goes first; on its success uploadPhotos either finishes at once (save) or
 * queues a PhotoCommitRequest and waits for its upload event (commit). The photo list inside
 * photoView is the shared state read by the buttons, back handling and submission.
 */
package com.sankuai.meituan.pai.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.sankuai.common.utils.NetworkUtils;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseTakePhotoLocationFragment;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.util.LocationLogger;
import com.sankuai.meituan.pai.base.widget.CommonDialog.AlertDialogBuilder;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.base.widget.TakePhotoView.ImageInfo;
import com.sankuai.meituan.pai.base.widget.TakePhotoView.OnRequestImageListener;
import com.sankuai.meituan.pai.base.widget.TakePhotoView.OnRequestImageListener.Type;
import com.sankuai.meituan.pai.imagebrowser.ImageBrowser;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginManager;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.CheckPoiSaveResult;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.steps.api.PoiSaveApi;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.DataConversionUtils;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Built by TakePhotoNeighborActivity for type 3, which passes the task point as ARG_POI and the
 * nearby point as PARAM_NEIGHBOR_POI in the arguments.
 */
public class TakePhotoNeighbor extends BaseTakePhotoLocationFragment {

    @InjectView(R.id.photo_not_found)
    private TakePhotoView photoView;
    @InjectView(R.id.not_found_tips)
    private TextView notFoundTips;
    @InjectView(R.id.button_bar)
    private View buttonBar;
    @InjectView(R.id.edit_comment)
    private EditText commentEdit;

    /**
     * Looked up from buttonBar in initListeners rather than injected, so both are null until
     * onViewCreated has run.
     */
    private Button saveButton;
    private Button commitButton;

    @InjectView(R.id.neighbor_poi_name)
    private TextView neighborPoiName;

    @InjectView(R.id.neighbor_poi_distance)
    private TextView neighborPoiDistance;

    /**
     * Taken from the task point's id in initPoiInfo, kept under "mTaskId" across recreation, and
     * sent as the task id to savePoi.
     */
    private long taskId;

    /** How many photos the slot takes: as TakePhotoNotFound's slot of the same photo (no file gives it here). */
    private static final int MAX_PHOTOS = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_take_photo_not_found_neighbor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners and the button references are set first, so updateButtons finds the buttons
        // when the image-count listener fires.
        initListeners();
        initPoiInfo();
        initMap();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back under the same key in onViewStateRestored.
            outState.putLong("mTaskId", taskId);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This runs after onViewCreated, so a saved id replaces the one initPoiInfo read from the
        // arguments; a bundle without the key gives 0.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            taskId = savedInstanceState.getLong("mTaskId", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Button state is refreshed half a second after start, by which time photoView's list
        // reflects any photos already there.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        }, 500);
    }

    @Override
    public boolean onBackPressed() {
        final List<SavePhotoInfo> photos = collectPhotoInfos();
        String comment = commentEdit.getText().toString();
        // With no photo and an empty comment there is nothing to lose, so the activity closes
        // without asking.
        boolean isNothing = photos.isEmpty() && TextUtils.isEmpty(comment);
        if (isNothing) {
            getActivity().finish();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialogBuilder(getActivity())
                    .setMessage("返回将不保存已拍内容，是否继续返回")
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // collectPhotoInfos gives every entry type 5, so each listed path
                            // passes the check and any file still on disk is deleted before
                            // leaving.
                            for (SavePhotoInfo photoInfo : photos) {
                                if (photoInfo.getType() != 1) {
                                    String path = photoInfo.getPath();
                                    File photoFile = new File(path);
                                    if (photoFile.isFile()) {
                                        photoFile.delete();
                                    }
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
                    });
            dialogBuilder.show();
        }
        // The dialog only appears here; the user's choice acts later in its listeners, and this
        // method returns whatever the base class returns in both branches.
        return super.onBackPressed();
    }

    @Override
    protected void handleResult(final int requestCode, int resultCode, Intent data) {
        // Code 1 is the first capture requested from photoView, 2 is the image browser opened on
        // review, and 3 is a retake of one chosen photo.
        switch (requestCode) {
            case 1: {
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
                    @Override
                    public void onPhotoResult(PhotoUtil.PhotoResult result) {
                        if (getActivity() != null && result != null) {
                            // The location is read when the result arrives and is stored with the
                            // photo by addPhoto, which also returns the check code handled below.
                            Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                            LocationLogger.logLocation(location, "poi_not_found", 0);
                            LocationLogger.reportLocation(getActivity(), location, "poi_not_found", 0);
                            String imagePath = result.getPhotoFilePath();
                            int checkedResult = addPhoto(photoView, imagePath, location);
                            handleCaptureResult(checkedResult, imagePath, requestCode, location);
                        }
                    }
                });
                break;
            }
            case 2: {
                // The result is ignored unless it is RESULT_OK and carries all three extras, so
                // the default values read below are never used.
                boolean isValidParameters = resultCode == Activity.RESULT_OK
                        && data != null
                        && data.hasExtra("result_key_action")
                        && data.hasExtra("result_key_checked_id")
                        && data.hasExtra("result_key_image_type");
                if (isValidParameters) {
                    int type = data.getIntExtra("result_key_action", 1);
                    int checkedId = data.getIntExtra("result_key_checked_id", 0);
                    int imageType = data.getIntExtra("result_key_image_type", -1);
                    switch (type) {
                        case 2: { // retake the selected photo
                            switch (imageType) {
                                case 1: {
                                    // The chosen photo is remembered for addPhotoAt, the location
                                    // timer restarts for a fresh fix, and one camera shot is
                                    // requested under code 3.
                                    setCheckedId(checkedId);
                                    RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                                    requestImage(OnRequestImageListener.Type.CAMERA, 3, 1);
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: { // remove the selected photo
                            switch (imageType) {
                                case 1: {
                                    // This page's photo places nothing (false), so removePhoto
                                    // answers 1 and onPhotoDeleted leaves the stage.
                                    int currentCount = removePhoto(photoView, checkedId, false);
                                    onPhotoDeleted(currentCount);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
                    @Override
                    public void onPhotoResult(PhotoUtil.PhotoResult result) {
                        if (getActivity() != null && result != null) {
                            Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
                            LocationLogger.logLocation(location, "poi_not_found", 0);
                            LocationLogger.reportLocation(getActivity(), location, "poi_not_found", 0);
                            String imagePath = result.getPhotoFilePath();
                            // A retake takes the place of the photo chosen in the album.
                            int checkedResult = addPhotoAt(photoView, imagePath, getCheckedId(), location);
                            handleCaptureResult(checkedResult, imagePath, requestCode, location);
                        }
                    }
                });
                break;
            }
        }
    }

    private void initListeners() {
        saveButton = (Button) buttonBar.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit(false);
            }
        });
        commitButton = (Button) buttonBar.findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCommit();
            }
        });
        photoView.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {
            @Override
            public void onRequestImage(Type source) {
                // The location timer restarts before every request, so the photo's fix is taken
                // after the user asks to shoot.
                RealTimeLocation.getInstance(getActivity()).startLocationTimer(AppContext.getAccuracyThreshold());
                // The request asks only for the free places: with MAX_PHOTOS 2 and one photo held,
                // 2 - 1 = 1 more image.
                requestImage(source, 1, MAX_PHOTOS - photoView.getmImgInfoList().size());
            }
        });
        photoView.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {
            @Override
            public void onReviewImage(int index, long imageId) {
                // Browser results come back under request code 2 and are handled in
                // handleResult.
                openImageBrowser(2, photoView.getmImgInfoList(), index, 1);
            }
        });
        photoView.setmOnImageCountChangedListener(imageCountListener);
        commentEdit.setFilters(new InputFilter[]{commentFilter});
    }

    private void initPoiInfo() {
        Bundle args = getArguments();

        if (args != null) {
            // Nothing is set up, not even the photo view, unless the arguments hold both the task
            // point and the nearby point.
            TaskPoi poi = args.getParcelable("ARG_POI");
            if (poi != null) {
                TaskPoi neighborPoi = args.getParcelable("PARAM_NEIGHBOR_POI");
                if (neighborPoi != null) {
                    this.taskId = poi.getId();

                    PriceItem priceItem = poi.getNeighborPriceItem();
                    initPhotoView(photoView, R.string.take_photo_not_found_title, MAX_PHOTOS);
                    updatePhotoTag(photoView, priceItem);
                    // With no price item the tip shows an amount of 0.
                    showNotFoundTips(priceItem == null ? 0 : priceItem.getPrice());

                    // Each load starts at location stage 1; handleCaptureResult and onPhotoDeleted
                    // move it later.
                    startStep(1);

                    neighborPoiName.setText("附近门店: " + neighborPoi.getPointName());
                    long distanceInMeters = neighborPoi.getDistance();
                    // Below 1000 m the whole metre count is shown; above it, integer division
                    // drops the last digit before scaling, so 1234 becomes 1230 / 1000.0, shown as
                    // "1.23km", and 999 stays "999m".
                    String distanceStr = distanceInMeters < 1000 ? distanceInMeters + "m" :
                            (distanceInMeters / 10) * 10 / 1000.0 + "km";
                    neighborPoiDistance.setText(distanceStr + "    " + neighborPoi.getAddress());

                    // Looking the map up by tag reuses the one the fragment manager restored after
                    // recreation instead of adding a second copy.
                    Fragment mapFragment = getChildFragmentManager().findFragmentByTag(
                            "neighbor_poi");
                    if (mapFragment == null) {
                        mapFragment = PoiMapFragment.newInstance(poi, neighborPoi);
                        getChildFragmentManager().beginTransaction()
                                .add(R.id.content_neighbor_poi, mapFragment,
                                        "neighbor_poi").commit();
                    } else if (mapFragment.isAdded()) {
                        getChildFragmentManager().beginTransaction()
                                .show(mapFragment).commit();
                    }
                }
            }
        }
    }

    private void initMap() {
        // While the adjusted location stays null, submitPhotos sends 0 for both of its
        // coordinates.
        setAdjustLocation((LatLng) null);
    }

    private void updateButtons() {
        // Both buttons are enabled only when the first photo's accuracy, cut to whole metres, is
        // above 0 and at most the threshold; an accuracy of 0.4 becomes 0 and keeps them disabled.
        boolean enabled = photoView.getmImgInfoList().size() > 0;
        if (enabled) {
            ImageInfo firstImage = photoView.getmImgInfoList().get(0);
            int accuracy = (int) firstImage.getAccuracy();
            enabled = accuracy > 0 && accuracy <= AppContext.getAccuracyThreshold();
        }
        saveButton.setEnabled(enabled);
        commitButton.setEnabled(enabled);
    }

    protected void startStep(int stage) {
        setLocationState(stage);
    }

    private void checkAndSubmit(final boolean commit) {
        // After a login only onSuccess goes on to submit; cancel, error or finish do nothing, and
        // the buttons stay as they were because showSubmitting has not run yet.
        if (isLoggedIn()) {
            submitPhotos(commit);
        } else {
            LoginManager.login(getActivity(), new LoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    submitPhotos(commit);
                }

                @Override
                public void onCancel() {
                    // ignore
                }

                @Override
                public void onFinish() {
                    // ignore
                }

                @Override
                public void onError(Exception error) {
                    // ignore
                }
            });
        }
    }

    private void submitPhotos(final boolean commit) {
        // The network check comes before anything is disabled, so with no connection the user sees
        // a message and the screen stays usable.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(),
                    "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Both buttons stay disabled until onSubmitFinished runs or the activity finishes.
        showSubmitting(commit);

        int lat = 0;
        int lng = 0;
        List<ImageInfo> imageList = photoView.getmImgInfoList();
        if (imageList != null && !imageList.isEmpty()) {
            ImageInfo firstImage = imageList.get(0);
            if (firstImage != null) {
                // Degrees are sent as integer microdegrees, truncated: 39.9087654 becomes
                // 39908765. Without a first photo, 0 and 0 are sent.
                lat = (int) (firstImage.getLatitude() * 1E6);
                lng = (int) (firstImage.getLongitude() * 1E6);
            }
        }

        int aLat = getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().latitude * 1E6);
        int aLng = getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().longitude * 1E6);

        String comment = commentEdit.getText().toString();
        List<String> cancelHashIds = null;
        // The same list goes to savePoi and, after success, to uploadPhotos, so both see the same
        // paths and hashes.
        final ArrayList<SavePhotoInfo> photos = collectPhotoInfos();
        PoiSaveApi.savePoi(getActivity(),
                taskId,
                lat,
                lng,
                aLat,
                aLng,
                comment,
                cancelHashIds,
                photos,
                new ResultCallback<CheckPoiSaveResult>() {
                    @Override
                    public void onSuccess(CheckPoiSaveResult data) {
                        // The callback can arrive after the fragment has left its activity; then
                        // the result is dropped.
                        if (getActivity() != null && isAdded()) {
                            long userTaskId = data.getUserTaskId();
                            uploadPhotos(userTaskId, photos, commit);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null && isAdded()) {
                            // A failed save only hides the progress and re-enables the buttons; no
                            // message is shown here.
                            onSubmitFinished(commit);
                        }
                    }
                });
    }

    private void confirmCommit() {
        new AlertDialogBuilder(getActivity())
                .setMessage("您确定要立即提交吗？")
                .setTitle("立即提交")
                .setPositiveButton("立即提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this path submits with commit true; the save button passes false.
                        checkAndSubmit(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void uploadPhotos(long userTaskId, ArrayList<SavePhotoInfo> photos, boolean commit) {
        // Commit uploads the photo files through the shared uploader; save ends as soon as savePoi
        // succeeds.
        if (commit) {
            final PhotoCommitRequest task = new PhotoCommitRequest();
            // The listener is attached before the task is added and the queue started, so the
            // finish event for this task reaches it. It hears every task's end: only this one's
            // counts.
            DataManager.getInstance().getUploader().addListener(new DataManager.UploadListener() {
                @Override
                public void onFinish(PhotoCommitRequest request, boolean success) {
                    // The uploader reports the end of every queued request, so events for other
                    // requests are skipped by identity.
                    if (request != task) {
                        return;
                    }
                    // The listener removes itself before the activity check, so it is gone even
                    // when the screen has already closed.
                    DataManager.getInstance().getUploader().removeListener(this);
                    if (success) {
                        ImageBrowser.onTaskUploaded(task);
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    onSubmitFinished(true);
                    // Any failure keeps the screen open so the user can try again.
                    if (success) {
                        Toast.makeText(getActivity(),
                                "提交成功", Toast.LENGTH_SHORT)
                                .show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(),
                                "提交失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // The user task id returned by savePoi ties the uploaded photos to the saved record.
            task.setPoiId(userTaskId);
            List<PhotoInfo> photoInfoList = new LinkedList<PhotoInfo>();
            if (photos != null) {
                for (SavePhotoInfo photo : photos) {
                    PhotoInfo pInfo = new PhotoInfo();
                    pInfo.setType(photo.getType());
                    pInfo.setPath(photo.getPath());
                    pInfo.setHash(photo.getHash());
                    pInfo.setUrl("");
                    photoInfoList.add(pInfo);
                }
            }
            task.setPhotos(photoInfoList);
            // The request is queued before start is called, so the started uploader has it to
            // process.
            DataManager.getInstance().getUploader().addRequest(task);
            DataManager.getInstance().getUploader().start();
        } else {
            if (getActivity() == null) {
                return;
            }
            onSubmitFinished(false);
            Toast.makeText(getActivity(),
                    "保存成功", Toast.LENGTH_SHORT)
                    .show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Each non-null image becomes a record with type 5, its file path, a hash of that path,
     * coordinates in microdegrees and accuracy cut to whole metres.
     */
    private ArrayList<SavePhotoInfo> collectPhotoInfos() {
        List<ImageInfo> images = photoView.getmImgInfoList();
        ArrayList<SavePhotoInfo> photos = new ArrayList<SavePhotoInfo>();
        for (ImageInfo img : images) {
            if (img != null) {
                SavePhotoInfo photoInfo = new SavePhotoInfo();
                photoInfo.setType(5);
                photoInfo.setPath(img.getUrl());
                photoInfo.setHash(ImageNewUtils.generateHash(img.getUrl()));
                photoInfo.setLat((int) (img.getLatitude() * 1E6));
                photoInfo.setLng((int) (img.getLongitude() * 1E6));
                photoInfo.setAcc((int) img.getAccuracy());
                photos.add(photoInfo);
            }
        }
        return photos;
    }

    private void showSubmitting(boolean commit) {
        showProgress(commit ? R.string.committing : R.string.saving);
        saveButton.setEnabled(false);
        commitButton.setEnabled(false);
    }

    private void onSubmitFinished(boolean commit) {
        hideProgress();
        saveButton.setEnabled(true);
        commitButton.setEnabled(true);
    }

    private SpannableString highlightText(String text, String targetStr) {
        // Only the first match is coloured: for text "abc12def12" and target "12", characters 3 to
        // 5 turn red; with no match the text is returned unstyled.
        int startIndex = text.indexOf(targetStr);
        SpannableString sp = new SpannableString(text);
        if (startIndex > -1) {
            sp.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + targetStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    private void showNotFoundTips(int amount) {
        // The formatted amount is highlighted only if that exact string appears in the resource
        // text.
        String moneyStr = DataConversionUtils.getFormatPrice(amount);
        String text = getString(R.string.not_found_tips, moneyStr);
        SpannableString ss = highlightText(text, moneyStr);
        notFoundTips.setText(ss);
    }

    /**
     * Set when the fragment is constructed, so it exists before initListeners registers it; it
     * ignores the count and rereads photoView's list through updateButtons.
     */
    private TakePhotoView.OnImageCountChangedListener imageCountListener = new TakePhotoView.OnImageCountChangedListener() {
        @Override
        public void onImageCountChanged(int count) {
            updateButtons();
        }
    };

    private void handleCaptureResult(int checkedResult, String imagePath,
                                     int requestCode, Location location) {
        // An empty path means nothing was captured, so no stage change or dialog follows.
        if (!TextUtils.isEmpty(imagePath)) {
            // -1 stands for no location, so a missing fix and a zero accuracy both fall into the
            // check below; an accuracy of 0.6 also casts to 0 and is forced to 5.
            int errorRadius = -1;
            if (location != null) {
                errorRadius = (int) location.getAccuracy();
            }
            if (errorRadius <= 0) { // no usable accuracy: treat as a failed location
                checkedResult = 5;
            }
            // 1 keeps the stage, 2 and 3 move to stage 2 and 1, and every other code offers a
            // camera retake under the same request code, so the new shot returns through the same
            // branch of handleResult.
            switch (checkedResult) {
                case 1:
                    break;
                case 2:
                    startStep(2);
                    break;
                case 3:
                    startStep(1);
                    break;
                case 4:
                    showRetakeDialog("照片拍摄失败，请重新拍摄",
                            imagePath, OnRequestImageListener.Type.CAMERA,
                            requestCode);
                    break;
                case 5:
                    showRetakeDialog("定位失败，建议清理手机内存后重新拍摄。如遇多次定位失败，请检查应用定位权限是否被拒绝",
                            imagePath, OnRequestImageListener.Type.CAMERA,
                            requestCode);
                    break;
                case 6:
                    // The accuracy is shown in whole metres, so 85.9 is reported as 85.
                    String locationAccuracyMsg = "定位失败，当前精度" + errorRadius + "米，露天无遮挡处定位更优哦，换个角度拍照试试？";
                    showRetakeDialog(locationAccuracyMsg, imagePath, OnRequestImageListener.Type.CAMERA,
                            requestCode);
                    break;
                default:
                    showRetakeDialog("拍照错误，请重新拍摄", imagePath, OnRequestImageListener.Type.CAMERA,
                            requestCode);
                    break;

            }
        }
    }

    private void showRetakeDialog(String message, String imagePath, Type source, int requestCode) {
        showImageError(message, imagePath, source, requestCode);
    }

    private void onPhotoDeleted(int currentCount) {
        // A count of 2 moves to stage 2, 3 moves to stage 1, and any other count leaves the stage
        // as it is.
        switch (currentCount) {
            case 2:
                startStep(2);
                break;
            case 3:
                startStep(1);
                break;
            default:
                break;
        }
    }

    InputFilter commentFilter = new InputFilter() {
        // The class matches any character that is not an ASCII letter, digit, CJK ideograph in
        // U+4E00 to U+9FA5, underscore, space, or one of the listed ASCII and full-width
        // punctuation marks.
        Pattern emoji = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.; ，。；!！]");

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text is scanned, so one disallowed character rejects the entire
            // insertion: pasting "好😀" drops both characters.
            Matcher matcher = emoji.matcher(source);
            if (matcher.find()) {
                Toast toast = Toast.makeText(getActivity(), "备注文字不支持表情和特殊字符！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Returning an empty string discards the insertion; returning null below keeps it
                // unchanged.
                return "";
            }
            return null;
        }
    };

}
