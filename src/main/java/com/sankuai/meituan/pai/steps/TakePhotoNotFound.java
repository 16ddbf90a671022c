/*
 * Builds a one-slot photo page for the task whose ShowPoi a CaptureHost supplies, and sends those
 * photos off to be saved or committed. The slot is required, so the save and submit buttons follow
 * whether it holds at least one photo. Photo results come back under request code 1 and removal
 * requests under code 2. Both actions give PhotoUploadTask a bundle whose location fields are all
 * 0. A successful save reports a step change to a StepListener host, and a successful commit,
 * heard on the shared DataManager queue, closes the activity with RESULT_OK.
 */
package com.sankuai.meituan.pai.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseTakePhotoFragment;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.steps.task.PhotoUploadTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.DataConversionUtils;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

public class TakePhotoNotFound extends BaseTakePhotoFragment {

    @Inject
    protected UserCenter mUserCenter;

    @InjectView(R.id.middle)
    TakePhotoView notFoundPhotoView;

    @InjectView(R.id.coins)
    private TextView priceText;

    @InjectView(R.id.bottom_bar)
    private View bottomBar;
    private Button saveButton;
    private Button submitButton;

    private TakePhotoView.OnImageCountChangedListener imageCountListener = new NotFoundCountWatcher(this);
    /**
     * Set from the host's ShowPoi, kept across recreation under mTaskId and sent as task_id.
     */
    private long taskId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_photo_not_found, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The slot is set up before bindListeners attaches its listeners, and updateSubmitState
        // runs last because it needs the buttons that bindListeners looks up.
        initPhotoView(notFoundPhotoView, R.string.take_photo_not_found_title, 2);
        bindListeners();
        loadPoiInfo();
        updateSubmitState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putLong("mTaskId", taskId);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to 0 when nothing was saved.
            taskId = savedInstanceState.getLong("mTaskId", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is a photo result for NotFoundRequestListener, and code 2 is a removal request
        // from NotFoundReviewListener.
        switch (requestCode) {
            case 1:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new NotFoundPhotoCallback(this));
                break;
            case 2:
                // A removal needs result code 200 and a non-negative id; with a single slot there
                // is nothing to clear after it.
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    final int toRemovePosition = data.getIntExtra("id", -1);
                    if (toRemovePosition >= 0) {
                        notFoundPhotoView.removeImage(toRemovePosition);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        saveButton = (Button) bottomBar.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new NotFoundSaveListener(this));

        submitButton = (Button) bottomBar.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new NotFoundSubmitListener(this));

        notFoundPhotoView.setmOnRequestImageListener(new NotFoundRequestListener(this));
        notFoundPhotoView.setmOnReviewImageListener(new NotFoundReviewListener(this));
        notFoundPhotoView.setmOnImageCountChangedListener(imageCountListener);
    }

    private void loadPoiInfo() {
        final FragmentActivity activity = getActivity();
        // Without a CaptureHost that returns a ShowPoi, taskId, the prices and the optional flag
        // keep what they had.
        if (activity instanceof CaptureHost) {
            final Object object = ((CaptureHost) activity).getPoi();
            if (object instanceof ShowPoi) {
                final ShowPoi poi = (ShowPoi) object;
                taskId = poi.getId();
                final int paiNotFound = poi.getPaiNotFound();
                // The photo view shows the amount divided by 100.0 (350 shows as 3.5), while
                // showPrice gets the raw value for its own formatting.
                notFoundPhotoView.setPriceTv(paiNotFound / 100.0);
                notFoundPhotoView.getmUICompsRender().optional = false;
                showPrice(paiNotFound);
            }
        }
    }

    final void updateSubmitState() {
        // The slot is required, so one photo enables both buttons and none disables them.
        final boolean hasPhoto = notFoundPhotoView.getmImgInfoList().size() > 0;
        saveButton.setEnabled(hasPhoto);
        submitButton.setEnabled(hasPhoto);
    }

    private void upload(final boolean needCommit) {
        // A detached fragment does nothing. Otherwise the action's button is turned off and
        // progress is shown, and the callback keeps the bundle for after the upload.
        if (getActivity() != null) {
            setSubmitLoading(needCommit);
            final Bundle bundle = buildRequestBundle();
            new PhotoUploadTask(getActivity(), new NotFoundUploadCallback(this, needCommit, bundle)).start(bundle);
        }
    }

    /**
     * Only the positive button uploads, with a commit; the negative button only dismisses.
     */
    final void showSubmitConfirm() {
        new AlertDialog.Builder(getActivity())
                .setMessage("\u60a8\u786e\u5b9a\u8981\u7acb\u5373\u63d0\u4ea4\u5417\uff1f")
                .setTitle("\u7acb\u5373\u63d0\u4ea4")
                .setPositiveButton("\u7acb\u5373\u63d0\u4ea4", new NotFoundConfirmListener(this))
                .setNegativeButton("\u53d6\u6d88", new NotFoundCancelListener(this))
                .create()
                .show();
    }

    private void submitTask(long id, Bundle data, boolean needCommit) {
        // The commit builds PhotoInfo copies with an empty url from the bundle's photo list, sends
        // an empty list when there is none, and starts the shared queue.
        if (needCommit) {
            PhotoCommitRequest photoCommitRequest = new PhotoCommitRequest();
            // Registered before this commit is queued, so its end is heard.
            DataManager.getInstance().getQueue().addListener(new NotFoundTaskCallback(this, photoCommitRequest));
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
            // On the save path, only a StepListener host gets the button back, the toast and the
            // step change.
            if (getActivity() instanceof StepListener) {
                resetButtons(false);
                Toast.makeText(getActivity(), "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                ((StepListener) getActivity()).onStepChanged(3, 12);
            }
        }
    }

    private ArrayList<SavePhotoInfo> collectPhotoInfos() {
        ArrayList<SavePhotoInfo> photoInfos = new ArrayList<SavePhotoInfo>();
        List<TakePhotoView.ImageInfo> buildings = notFoundPhotoView.getmImgInfoList();
        for (TakePhotoView.ImageInfo item : buildings) {
            // Entries that are null or have an empty url are skipped, and every kept photo is sent
            // as type 4.
            if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                SavePhotoInfo building = new SavePhotoInfo();
                building.setType(4);
                building.setPath(item.getUrl());
                building.setHash(ImageNewUtils.generateHash(item.getUrl()));
                photoInfos.add(building);
            }
        }
        return photoInfos;
    }

    private Bundle buildRequestBundle() {
        final Bundle data = new Bundle();
        // The token comes from LoginUtil here, not from the injected UserCenter.
        data.putString("token", LoginUtil.getInstance(getActivity()).getToken());
        data.putLong("task_id", taskId);
        data.putParcelableArrayList("photo_info", collectPhotoInfos());
        data.putInt("claim_price", 0);
        // Location fields and accuracy are all 0 on this page.
        data.putInt("longitude", 0);
        data.putInt("latitude", 0);
        data.putInt("accuracy", 0);
        data.putInt("adjust_longitude", 0);
        data.putInt("adjust_latitude", 0);
        return data;
    }

    private void setSubmitLoading(boolean needCommit) {
        if (needCommit) {
            showProgress(R.string.take_photo_loading_submit_task);
            submitButton.setEnabled(false);
        } else {
            showProgress(R.string.take_photo_loading_save_task);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Hides the progress and turns back on only the button of the action that just ended.
     */
    final void resetButtons(boolean needCommit) {
        hideProgress();
        if (needCommit) {
            submitButton.setEnabled(true);
        } else {
            saveButton.setEnabled(true);
        }
    }

    private SpannableString highlightText(String fullText, String highlightText) {
        // Only the first occurrence is colored. With fullText "pay 2.50 now" and "2.50", startPos
        // is 4 and the red span covers 4 to 8. When the text isn't found it stays plain;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        int startPos = fullText.indexOf(highlightText);
        SpannableString spannableString = new SpannableString(fullText);
        if (startPos > -1) {
            ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(spanColor, startPos, startPos + highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private void showPrice(int coins) {
        // The formatted coin string is put into the template, then colored red where it appears
        // within the result.
        String sCoin = DataConversionUtils.getFormatPrice(coins);
        priceText.setText(highlightText(getString(R.string.take_photo_not_found_claim_price, sCoin), sCoin));
    }

    /** The photo count changed: the buttons follow it. */
    private static class NotFoundCountWatcher implements TakePhotoView.OnImageCountChangedListener {
        private final TakePhotoNotFound fragment;

        NotFoundCountWatcher(TakePhotoNotFound fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onImageCountChanged(int newCount) {
            // Every count change, added or removed, re-checks both buttons.
            fragment.updateSubmitState();
        }
    }

    /** A shot or a picked picture: added to the slot with where it was taken. */
    private static class NotFoundPhotoCallback implements PhotoUtil.PhotoResultListener {
        private final TakePhotoNotFound fragment;

        NotFoundPhotoCallback(TakePhotoNotFound fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
            if (photoResult != null && !TextUtils.isEmpty(photoResult.getPhotoFilePath())) {
                String path = photoResult.getPhotoFilePath();
                // The path's location, read by readImageLocation, is stored with the photo.
                fragment.notFoundPhotoView.addImage(fragment.createImageInfo(path, fragment.readImageLocation(path)));
            }
        }
    }

    private static class NotFoundSaveListener implements View.OnClickListener {
        private final TakePhotoNotFound fragment;

        NotFoundSaveListener(TakePhotoNotFound fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Save uploads at once; submit goes through the confirmation dialog first.
            fragment.upload(false);
        }
    }

    private static class NotFoundSubmitListener implements View.OnClickListener {
        private final TakePhotoNotFound fragment;

        NotFoundSubmitListener(TakePhotoNotFound fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showSubmitConfirm();
        }
    }

    /** The camera or the gallery, for as many photos as the slot still takes; answered under code 1. */
    private static class NotFoundRequestListener extends SlotRequestListener {
        NotFoundRequestListener(TakePhotoNotFound fragment) {
            super(fragment, fragment.notFoundPhotoView, 1);
        }
    }

    /** Shows the slot's photos in the album; its answer comes back under code 2. */
    private static class NotFoundReviewListener extends SlotReviewListener {
        NotFoundReviewListener(TakePhotoNotFound fragment) {
            super(fragment, fragment.notFoundPhotoView, 2);
        }
    }

    /** The save's answer: on success the task is committed or the step moves on, else the buttons come back. */
    private static class NotFoundUploadCallback implements PhotoUploadTask.OnPhotoUploadFinish {
        private final TakePhotoNotFound fragment;
        private final boolean needCommit;
        private final Bundle bundle;

        NotFoundUploadCallback(TakePhotoNotFound fragment, boolean needCommit, Bundle bundle) {
            this.fragment = fragment;
            this.needCommit = needCommit;
            this.bundle = bundle;
        }

        @Override
        public void onFinish(boolean success, String errorMessage) {
            // Returns before any UI work when the fragment is detached.
            if (fragment.getActivity() == null) {
                return;
            }
            if (success) {
                fragment.submitTask(bundle.getLong("user_task_id"), bundle, needCommit);
            } else {
                fragment.resetButtons(needCommit);
                // An empty error message falls back to a fixed text, so a failure is reported
                // while the fragment is attached.
                Toast.makeText(fragment.getActivity(), TextUtils.isEmpty(errorMessage)
                        ? "\u4fdd\u5b58\u5931\u8d25" : errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class NotFoundConfirmListener implements DialogInterface.OnClickListener {
        private final TakePhotoNotFound fragment;

        NotFoundConfirmListener(TakePhotoNotFound fragment) {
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

    private static class NotFoundCancelListener implements DialogInterface.OnClickListener {
        private final TakePhotoNotFound fragment;

        NotFoundCancelListener(TakePhotoNotFound fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** The commit of this task's photos ended: done closes the page, a failure gives the button back. */
    private static class NotFoundTaskCallback implements DataManager.UploadListener {
        private final TakePhotoNotFound fragment;
        private final PhotoCommitRequest request;

        NotFoundTaskCallback(TakePhotoNotFound fragment, PhotoCommitRequest request) {
            this.fragment = fragment;
            this.request = request;
        }

        @Override
        public void onFinish(PhotoCommitRequest finished, boolean success) {
            // The listener removes itself only for its own request; other requests finishing on
            // the shared queue are ignored.
            if (finished == request) {
                DataManager.getInstance().getQueue().removeListener(this);
            }
            if (finished != request || fragment.getActivity() == null) {
                return;
            }
            fragment.resetButtons(true);
            if (success) {
                Toast.makeText(fragment.getActivity(), "\u63d0\u4ea4\u6210\u529f", Toast.LENGTH_SHORT).show();
                // On success the host activity closes with RESULT_OK; on failure the submit button
                // comes back and the page stays.
                fragment.getActivity().setResult(Activity.RESULT_OK);
                fragment.getActivity().finish();
            } else {
                Toast.makeText(fragment.getActivity(), "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
