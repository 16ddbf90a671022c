/*
 * Runs a screen where the user reports a problem with a street task by picking a reason,
 * optionally typing details and attaching up to three camera photos. Each photo goes from the
 * camera result through compressImage into addPhotoView, which inserts a thumbnail and appends one
 * entry to each of photoViewIds, photoInfoList and photoPaths, so the three lists stay
 * index-aligned with the photo children of photoContainer. Submitting first uploads the photos
 * with FileUploader, passes the result through messageHandler, swaps each local path for its
 * uploaded URL, then sends the report. The server reply closes the progress dialog and, on
 * success, finishes with RESULT_SUBMITTED.
 */
package com.sankuai.meituan.pai.street;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.LogadnormaltaskBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拍街道问题反馈
 */

public class StreetErrorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set only after the server answers with code 0, so the calling screen can tell
     * that a report was accepted.
     */
    public static final int RESULT_SUBMITTED = 1314;

    private View backView;//返回
    private TextView titleView;
    //单选按钮
    private RadioButton checkedRadioButton;
    //选项组
    private RadioGroup reasonGroup;
    //编辑框
    private EditText detailEdit;
    //拍照图标
    private ImageView takePhotoView;
    //照片容器
    private LinearLayout photoContainer;
    //加蒙版
    private ProgressDialog progressDialog2;
    //提交按钮
    private View submitView;
    //任务的id
    private int taskId;
    //图片上传的实现类
    private FileUploader fileUploader;

    /**
     * Passed to the camera intent and matched again in onActivityResult.
     */
    private final int cameraRequestCode = 1000;

    /**
     * Message codes the upload callback posts to messageHandler.
     */
    private static final int MSG_UPLOAD_FAILED = 1011;
    private static final int MSG_UPLOAD_SUCCESS = 1012;
    /**
     * View ids of the photo thumbnails; position i matches photoInfoList, photoPaths and container
     * child i.
     */
    private List<Integer> photoViewIds = new ArrayList<Integer>();
    /**
     * Only ever increases, so a new thumbnail never reuses the id of a deleted one.
     */
    private int nextViewId = 0;
    /**
     * Size limit passed to ImageUtils.compressImage; HASH_MODE goes to both compression and
     * hashing.
     */
    private static final int MAX_PHOTO_SIDE = 1200;
    private static final int HASH_MODE = 2;
    /**
     * Degrees are multiplied by this and truncated to a long, e.g. latitude 31.2304 becomes
     * 31230400.
     */
    private static final int COORDINATE_SCALE = 1000000;
    private static final int MAX_PHOTO_COUNT = 3;
    /**
     * One map per photo holding shootingTime, lat, lng and photoUrl; the list is serialized to
     * JSON as the request's photo field.
     */
    private ArrayList<HashMap<String, Object>> photoInfoList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<String> photoPaths = new ArrayList<String>();

    /**
     * Created on the thread that builds the activity, so the uploader's result is handled there
     * before toasts and the request are made.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counts as failure when the uploader reports failure or when its path-to-result map
            // lacks any current photo path, which ensures every lookup in applyUploadedUrls finds
            // an entry.
            if (msg.what == MSG_UPLOAD_FAILED || (msg.what == MSG_UPLOAD_SUCCESS
                    && !((HashMap<String, ImageUploadRes>) msg.obj).keySet().containsAll(photoPaths))) {
                Toast.makeText(StreetErrorActivity.this,
                        R.string.street_error_photo_submit_error,
                        Toast.LENGTH_SHORT)
                        .show();
                dismissProgressDialog();
            } else if (msg.what == MSG_UPLOAD_SUCCESS) {
                // URLs must replace the local paths before sendTaskRequest serializes
                // photoInfoList; the dialog stays up until the request handler closes it.
                applyUploadedUrls((HashMap<String, ImageUploadRes>) msg.obj);
                sendTaskRequest();
            }
        }
    };
    private ModelRequestHandler<PaipaiRes> submitRequestHandler = new ModelRequestHandler<PaipaiRes>() {
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            Toast.makeText(StreetErrorActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }

        @Override
        public void onRequestFinish(MApiRequest request, PaipaiRes paipaiRes) {
            // A finishing activity gets neither the dialog change nor the result toast.
            if (!isFinishing()) {
                dismissProgressDialog();
                handleSubmitResponse(paipaiRes);
            }
        }
    };


    /**
     * Skips the superclass call, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_error);
        // Falls back to 0 when the starting intent carries no task_id extra.
        taskId = getIntent().getIntExtra("task_id", 0);
        initViews();
        bindClickListeners();
        fileUploader = new FileUploader();

    }

    @Override
    protected void onDestroy() {
        // Drops any pending upload result so no report request is sent after the screen is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        if (fileUploader != null) {
            fileUploader.setIsCancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_a9ppxgk9");
    }

    private void bindClickListeners() {
        backView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    private void handleSubmitResponse(PaipaiRes paipaiRsp) {
        // Code 0 means accepted; any other code shows the server message and keeps the screen open
        // so the user can submit again.
        if (paipaiRsp.code == 0) {
            Toast.makeText(this, R.string.submit_success, Toast.LENGTH_LONG).show();
            setResult(RESULT_SUBMITTED);
            finish();
        } else {
            Toast.makeText(this, paipaiRsp.msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Relies on photoInfoList and photoPaths sharing indices: entry i gets the URL uploaded for
     * photoPaths[i].
     */
    private void applyUploadedUrls(HashMap<String, ImageUploadRes> imageUrlList) {
        for (int i = 0; i < photoInfoList.size(); i++) {
            HashMap<String, Object> photoInfo = photoInfoList.get(i);
            if (photoInfo == null) {
                continue;
            }
            //imageUrlList里面的是 filePath:imageUrl
            photoInfo.put("photoUrl", imageUrlList.get(photoPaths.get(i)).data.url);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        backView = findViewById(R.id.back);
        titleView.setText(R.string.street_error_page_title);
        //第一个选项默认选中
        checkedRadioButton = (RadioButton) findViewById(R.id.cb_street_error_checked);
        reasonGroup = (RadioGroup) findViewById(R.id.rg_street_error_group);
        // A button is always checked from the start, so getSelectedReason can read one.
        checkedRadioButton.setChecked(true);
        //编辑内容
        detailEdit = (EditText) findViewById(R.id.et_street_error_detail);
        //图片容器，里面先添加了个加号
        photoContainer = (LinearLayout) findViewById(R.id.ll_street_error_photo_parent);
        takePhotoView = (ImageView) findViewById(R.id.iv_street_error_take_photo);
        submitView = findViewById(R.id.tv_street_error_submit);
    }

    /**
     * Adds one photo: a thumbnail view plus its metadata map and path, all appended in the same
     * order.
     */
    private void addPhotoView(final String photoPath) {
        View photoChild = LayoutInflater.from(this).inflate(R.layout.item_image_take_layout, null);
        // Each thumbnail is a 75dp square with a 15dp gap on its right.
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(DipAndPxUtils.dip2px(this, 75), DipAndPxUtils.dip2px(this,75));
        childParams.setMargins(0, 0, DipAndPxUtils.dip2px(this, 15), 0);
        // The delete listener later matches this id against photoViewIds to find the photo's
        // index.
        photoChild.setId(nextViewId);
        // The listener reads the delete button's parent, so the button has to be a direct child of
        // this inflated view.
        photoChild.findViewById(R.id.image_delete).setOnClickListener(deleteClickListener);
        ImageView imageView = (ImageView) photoChild.findViewById(R.id.pai_iv);

        Glide.with(this).load(photoPath).placeholder(R.mipmap.upload_photo).into(imageView);
        //把生成的图片加到photoContainer里面
        photoViewIds.add(nextViewId);
        // collectPhotoPaths reads the file path back from this tag.
        photoChild.setTag(photoPath);
        nextViewId++;
        // Inserts just before the container's last child, which stays at the end as the add-photo
        // slot.
        photoContainer.addView(photoChild, photoContainer.getChildCount() - 1, childParams);
        // At three photos the take-photo icon is hidden so no more can be added.
        if (photoViewIds.size() >= MAX_PHOTO_COUNT && takePhotoView.getVisibility() == View.VISIBLE) {
            takePhotoView.setVisibility(View.GONE);
        }

        HashMap<String, Object> photoInfo = new HashMap<String, Object>();
        // Unix time in seconds.
        photoInfo.put("shootingTime", System.currentTimeMillis() / 1000);
        // Location is read when the photo is added, not taken from the image file.
        Location location = RealTimeLocation.getInstance(this).getLocation();
        photoInfo.put("lat", (long) (location.getLatitude() * COORDINATE_SCALE));
        photoInfo.put("lng", (long) (location.getLongitude() * COORDINATE_SCALE));
        // Holds the local path until applyUploadedUrls overwrites it with the uploaded URL.
        photoInfo.put("photoUrl", photoPath);
        photoInfoList.add(photoInfo);
        photoPaths.add(photoPath);
        // One photo is enough to enable submitting; submitForm proceeds only while this view is
        // enabled.
        if (!submitView.isEnabled()) {
            submitView.setEnabled(true);
        }
    }

    /**
     * Removes a photo by locating its thumbnail's id and deleting that index from the container
     * and all three lists together.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //删除照片 的版块
            //在deleteView上添加的，需要移除整个视图
            View removeView = (View) view.getParent();
            // The last child is the add-photo slot, so only photo children are scanned.
            for (int i = 0; i < photoContainer.getChildCount() - 1; i++) {
                if (removeView.getId() == photoViewIds.get(i)) {
                    photoContainer.removeViewAt(i);
                    // remove(int) with an int argument removes by position, not by Integer value.
                    photoViewIds.remove(i);
                    photoInfoList.remove(i);
                    photoPaths.remove(i);
                    //如果少于最大数量 并且加号是不可见的
                    if (photoViewIds.size() < MAX_PHOTO_COUNT && takePhotoView.getVisibility() == View.GONE) {
                        takePhotoView.setVisibility(View.VISIBLE);
                    }
                    // With no photos left, submitting is disabled again.
                    if (photoViewIds.size() == 0) {
                        submitView.setEnabled(false);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 获取选中的理由
     */
    private String getSelectedReason() {
        //获取单选按钮被选中的id
        int selectedId = reasonGroup.getCheckedRadioButtonId();
        //根据Id找到被选中的单选按钮的控件
        RadioButton rb = (RadioButton) findViewById(selectedId);
        //获取被选中的单选按钮的文字
        String selectedReason = rb.getText().toString();
        // Uses the label text of the checked button as the reason.
        return selectedReason;
    }


    /**
     * A single character is discarded: "a" becomes "", while "ab" and "" are returned unchanged.
     */
    private String getDetailText() {
        String detail = detailEdit.getText().toString();
        if (detail.length() < 2 && detail.length() > 0) {
            detail = "";
        }
        return detail;
    }


    private void showProgressDialog() {
        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage(getString(R.string.street_error_process_dialog_text));
        progressDialog2.setIndeterminate(true);
        // The back key can close the dialog, but touching outside it cannot.
        progressDialog2.setCancelable(true);
        progressDialog2.setCanceledOnTouchOutside(false);
        progressDialog2.show();
    }

    /**
     * Catches IllegalArgumentException, which dismiss can throw when the dialog's window is no
     * longer attached.
     */
    private void dismissProgressDialog() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            try {
                progressDialog2.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }


    private void submitForm() {
        if (submitView.isEnabled()) {
            showProgressDialog();
            // The paths come from the thumbnail tags in container order, which matches photoPaths.
            fileUploader.uploadImages(collectPhotoPaths(), new FileUploader.UploadImageListener() {
                @Override
                public void onProgress(int progress, int i2) {
                }

                @Override
                public void onUpLoaderFinish(int successNum, int totalNum, HashMap<String, ImageUploadRes> imageUploadRes) {
                    // Counts as success only when every file uploaded and a result map exists;
                    // either way the outcome goes through messageHandler.
                    if (successNum == totalNum && imageUploadRes != null) {
                        Message message = messageHandler.obtainMessage();
                        message.what = MSG_UPLOAD_SUCCESS;
                        message.obj = imageUploadRes;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                }
            }, LoginUtil.getInstance(this).getToken(), 1);
        }
    }

    private void sendTaskRequest() {
        LogadnormaltaskBin logabnormalTaskReq = new LogadnormaltaskBin();
        // content is left unset when getDetailText returns empty, which includes a one-character
        // entry.
        if (!TextUtils.isEmpty(getDetailText())) {
            logabnormalTaskReq.content = getDetailText();
        }
        logabnormalTaskReq.reason = getSelectedReason();
        // Gson turns the list of maps into a JSON array of objects with shootingTime, lat, lng and
        // photoUrl.
        logabnormalTaskReq.photo = new Gson().toJson(photoInfoList);
        logabnormalTaskReq.taskid = taskId;
        // The reply arrives in submitRequestHandler.
        MApiUtils.getInstance(this).mApiService.exec(logabnormalTaskReq.getRequest(), submitRequestHandler);

    }

    private void openCamera() {
        try {
            //启动系统相机，拍照结果在onActivityResult()中处理
            Intent intent = PhotoUtil.getCameraIntent(this, cameraRequestCode);
            startActivityForResult(intent, cameraRequestCode);
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this, R.string.street_error_open_camera_faile, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a fresh list from the thumbnail tags; the local name hides the photoPaths field.
     */
    private ArrayList<String> collectPhotoPaths() {
        ArrayList<String> photoPaths = new ArrayList<String>();
        for (int i = 0; i < photoContainer.getChildCount() - 1; i++) {
            photoPaths.add((String) photoContainer.getChildAt(i).getTag());
        }
        return photoPaths;
    }

    /**
     * Returns empty path, hash and url unless compression succeeds; the original file is deleted
     * only when a hash was also produced and the compressed file is a different path.
     */
    public ImageFileInfo compressImage(String path) {
        ImageFileInfo fileInfo = new ImageFileInfo();
        fileInfo.setPath("");
        fileInfo.setHash("");
        fileInfo.setUrl("");

        String compressPath = ImageUtils.compressImage(this, path, MAX_PHOTO_SIDE, HASH_MODE);
        if (!TextUtils.isEmpty(compressPath) ) {
            fileInfo.setPath(compressPath);
            String hash = ImageUtils.generateHash(compressPath, HASH_MODE);
            if (!TextUtils.isEmpty(hash)) {
                fileInfo.setHash(hash);
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(compressPath) && !path.equals(compressPath)) {
                    new File(path).delete();
                }
            }
        }
        return fileInfo;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        //校验数据的合法性
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //下面这段代码处理照相之后回调怎么存的图片
            case cameraRequestCode:
                PhotoUtil.handleCameraResult(this, requestCode, resultCode, resultData,
                        new PhotoUtil.PhotoResultListener() {
                            @Override
                            public void onPhotoResult(PhotoUtil.PhotoResult result) {
                                if (result != null) {
                                    ImageFileInfo fileInfo = compressImage(result.getPhotoFilePath());
                                    String photoPath = fileInfo.getPath();
                                    // An empty path means compression failed, so no photo is
                                    // added.
                                    if (!TextUtils.isEmpty(photoPath)) {
                                        addPhotoView(photoPath);
                                    }
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three clickable views bound in bindClickListeners.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_street_error_take_photo:
                openCamera();
                break;
            case R.id.tv_street_error_submit:
                submitForm();
                break;
        }
    }
}
