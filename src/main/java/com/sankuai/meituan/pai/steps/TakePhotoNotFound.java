package com.sankuai.meituan.pai.steps;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.sankuai.meituan.pai.base.widget.ImageCountChangedListener;
import com.sankuai.meituan.pai.base.widget.PhotoItem;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.common.util.PriceFormatter;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.steps.task.PhotoUploadTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Single-slot variant with no map. Location fields are always sent as zero.
 */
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

    private ImageCountChangedListener imageCountListener = new NotFoundCountWatcher(this);
    private long taskId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_photo_not_found, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindListeners has to run first because updateSubmitState uses the buttons it assigns.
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
            // A missing key restores task id 0.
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
        // Code 1 delivers a photo result. Code 2 removes a reviewed photo when the result is 200
        // and the index is non-negative.
        switch (requestCode) {
            case 1:
                handlePhotoResult(getActivity(), requestCode, resultCode, data, new NotFoundPhotoCallback(this));
                break;
            case 2:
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

        notFoundPhotoView.setOnRequestImageListener(new NotFoundRequestListener(this));
        notFoundPhotoView.setOnRevieweImageListener(new NotFoundReviewListener(this));
        notFoundPhotoView.setOnImageCountChangedListener(imageCountListener);
    }

    private void loadPoiInfo() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof CaptureHost) {
            final Object object = ((CaptureHost) activity).getPoi();
            if (object instanceof ShowPoi) {
                final ShowPoi poi = (ShowPoi) object;
                taskId = poi.getId();
                // The same POI value is used both as the slot price and in the highlighted price
                // label.
                final int paiNotFound = poi.getPaiNotFound();
                notFoundPhotoView.setPrice(paiNotFound);
                notFoundPhotoView.setIsOptional(false);
                showPrice(paiNotFound);
            }
        }
    }

    /**
     * The slot is always required, so at least one photo enables both buttons.
     */
    final void updateSubmitState() {
        final boolean hasPhoto = notFoundPhotoView.getImageCount() > 0;
        saveButton.setEnabled(hasPhoto);
        submitButton.setEnabled(hasPhoto);
    }

    private void upload(final boolean needCommit) {
        if (getActivity() != null) {
            setSubmitLoading(needCommit);
            final Bundle bundle = buildRequestBundle();
            new PhotoUploadTask(getActivity(), new NotFoundUploadCallback(this, needCommit, bundle)).start(bundle);
        }
    }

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
        if (needCommit) {
            // Replaces whatever listener the shared queue had before this commit is queued.
            DataManager.getInstance().getQueue().setListener(new NotFoundTaskCallback(this));
            PhotoCommitRequest photoCommitRequest = new PhotoCommitRequest();
            photoCommitRequest.setTaskId(id);
            photoCommitRequest.setStatus(0);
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

            DataManager.getInstance().getQueue().add(photoCommitRequest);
            DataManager.getInstance().getQueue().start();
        } else {
            // Saving completes only if the host is a StepListener; otherwise the loading indicator
            // and the disabled save button stay as they are.
            if (getActivity() instanceof StepListener) {
                resetButtons(false);
                Toast.makeText(getActivity(), "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                ((StepListener) getActivity()).onStepCompleted(3, 12);
            }
        }
    }

    private ArrayList<SavePhotoInfo> collectPhotoInfos() {
        ArrayList<SavePhotoInfo> photoInfos = new ArrayList<SavePhotoInfo>();
        List<PhotoItem> buildings = notFoundPhotoView.getImageList();
        for (PhotoItem item : buildings) {
            if (item != null) {
                SavePhotoInfo building = new SavePhotoInfo();
                // Every photo in this slot is sent as type 4.
                building.setType(4);
                building.setPath(item.getPath());
                building.setHash(item.getHash());
                photoInfos.add(building);
            }
        }
        return photoInfos;
    }

    private Bundle buildRequestBundle() {
        final Bundle data = new Bundle();
        data.putString("token", mUserCenter.getToken());
        data.putLong("task_id", taskId);
        data.putParcelableArrayList("photo_info", collectPhotoInfos());
        data.putInt("claim_price", 0);
        data.putInt("longitude", 0);
        data.putInt("latitude", 0);
        // Accuracy is sent as 0 here, not -1.
        data.putInt("accuracy", 0);
        data.putInt("adjust_longitude", 0);
        data.putInt("adjust_latitude", 0);
        return data;
    }

    private void setSubmitLoading(boolean needCommit) {
        if (needCommit) {
            showLoading(R.string.take_photo_loading_submit_task);
            submitButton.setEnabled(false);
        } else {
            showLoading(R.string.take_photo_loading_save_task);
            saveButton.setEnabled(false);
        }
    }

    final void resetButtons(boolean needCommit) {
        hideLoading();
        if (needCommit) {
            submitButton.setEnabled(true);
        } else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Colours only the first occurrence in red; if the text is not found, it is returned without a
     * span. For example, "Earn 1.5 coins" with "1.5" colours positions 5 to 8. The exclusive flags
     * keep text inserted at either edge uncoloured.
     */
    private SpannableString highlightText(String fullText, String highlightText) {
        int startPos = fullText.indexOf(highlightText);
        SpannableString spannableString = new SpannableString(fullText);
        if (startPos > -1) {
            ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(spanColor, startPos, startPos + highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The formatted amount is passed both into the resource string and as the text to highlight,
     * so the two must stay formatted identically.
     */
    private void showPrice(int coins) {
        String sCoin = PriceFormatter.format(coins);
        priceText.setText(highlightText(getString(R.string.take_photo_not_found_claim_price, sCoin), sCoin));
    }
}
