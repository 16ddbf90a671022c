/*
 * Runs the personal center page, showing avatar, level and real-name status, with routes to change
 * the avatar and open the auth and level pages. Avatar and level first come from the
 * PaiPaiUserInfo passed in the intent, while the real-name status is fetched again on every resume
 * and also saved with UserImageSharedUtils. Changing the avatar goes from the bottom dialog to a
 * camera or gallery activity, back through onActivityResult, then compressImage, a bitmap decode,
 * the upload and finally showAvatar. showUserInfo and showAvatar draw a loaded avatar the same
 * way, cropped to a circle.
 */
package com.sankuai.meituan.pai.personcenter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.passport.addifun.information.UserAvatarUtils;
import com.meituan.passport.successcallback.SuccessCallback;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.IdentificationdetailBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.common.UrlManager;
import com.sankuai.meituan.pai.dialog.BottomDialog;
import com.sankuai.meituan.pai.dialog.OnDialogClickListener;
import com.sankuai.meituan.pai.dialog.SimpleDialog;
import com.sankuai.meituan.pai.model.IdentificationDetailRes;
import com.sankuai.meituan.pai.model.PaiPaiUserInfo;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.UserImageSharedUtils;
import com.sankuai.meituan.pai.webknb.H5List;

public class PersonCenterActivity extends BaseActivity {

    //请求码
    private final int CAMERA_REQUEST_CODE = 10000;
    /**
     * The two codes must differ, because onActivityResult tells camera results from gallery
     * results only by this code; the same code is also passed to PhotoUtil when building each
     * intent.
     */
    private final int GALLERY_REQUEST_CODE = 10001;


    //返回按钮
    private RelativeLayout backLayout;
    //实名制
    private RelativeLayout realNameLayout;
    //头像
    private RelativeLayout headPortraitLayout;
    //显示头像的
    private ImageView avatarView;
    //等级
    private RelativeLayout levelLayout;
    //显示认证状态
    private TextView certificationText;

    /**
     * Built once in onCreate with MyOnDialogClickListener and reused for every avatar change.
     */
    private BottomDialog bottomDialog;


    //级别
    private TextView levelText;

    public static final int REQUEST_CODE = 1000;

    /**
     * Passed to ImageUtils.compressImage as its size argument; IMAGE_MODE is passed both there and
     * to ImageUtils.generateHash.
     */
    private static final int MAX_AVATAR_SIZE = 1200;

    private static final int IMAGE_MODE = 2;

    //PaiPaiUserInfo
    private PaiPaiUserInfo userInfo;

    /**
     * 显示实名认证状态
     * @param status
     */
    private void showAuditStatus(int status) {
        String statusStr = "";

        // Only statuses 0 to 3 have a label; any other value leaves statusStr empty, which clears
        // the text.
        switch (status) {
            case 0:
                statusStr = "未实名认证";
                break;
            case 1:
                statusStr = "实名认证中";
                break;
            case 2:
                statusStr = "已实名认证";
                break;
            case 3:
                statusStr = "认证失败";
                break;
        }
        certificationText.setText(statusStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or gallery pick leaves the avatar
        // unchanged; both branches hand the resulting file path to uploadAvatar.
        if (resultCode == RESULT_OK && this != null) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE :
                    PhotoUtil.handleCameraResult(this, requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
                        @Override
                        public void onPhotoResult(PhotoUtil.PhotoResult result) {

                            final String path = result.getPhotoFilePath();
                            uploadAvatar(path);
                        }
                    });
                    break;
                case GALLERY_REQUEST_CODE:
                    PhotoUtil.handleGalleryResult(this, requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
                        @Override
                        public void onPhotoResult(PhotoUtil.PhotoResult result) {
                            final String path = result.getPhotoFilePath();
                            uploadAvatar(path);
                        }
                    });
                    break;

            }
        }
    }

    private void showUserInfo(String avatar, int level) {

        if (! TextUtils.isEmpty(avatar)) {
            // Glide decodes the image as a center-cropped bitmap and setResource wraps it in a
            // circular RoundedBitmapDrawable, so the avatar is drawn round; an empty URL shows the
            // placeholder instead.
            Glide.with(this).load(avatar).asBitmap().centerCrop().into(new BitmapImageViewTarget(avatarView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    circularBitmapDrawable.setCircular(true);
                    avatarView.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else {
            avatarView.setImageResource(R.mipmap.icon_user_avarder_holder);
        }
        // The level is prefixed with V, so grade 3 shows as "V3".
        this.levelText.setText("V"+level);
    }

    //拍拍实名认证获取数据
    private ModelRequestHandler<IdentificationDetailRes> identificationHandler = new ModelRequestHandler() {

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, Object o) {
            onIdentificationResponse((MApiRequest<IdentificationDetailRes>) mApiRequest, (IdentificationDetailRes) o);
        }

        // A failed status request is ignored, so the label keeps whatever it last showed.
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            //empty
        }

        private void onIdentificationResponse(MApiRequest<IdentificationDetailRes> mApiRequest, IdentificationDetailRes response) {
            // Skips the update when the activity is already finishing, since the reply can arrive
            // after the user has left the page.
            if (isFinishing()) {
                return;
            }
            checkAccountInfo(response);
        }
    };

    private void checkAccountInfo(IdentificationDetailRes response) {
        // Only a non-null reply with code 0 updates the label and the saved status under
        // UserImageSharedUtils.saveKey; any other reply changes nothing.
        if (response != null && response.code == 0) {
            showAuditStatus(response.data.auditStatus);
            UserImageSharedUtils.saveAuditStatus(PersonCenterActivity.this, UserImageSharedUtils.saveKey, response.data.auditStatus);
        }
    }
    private void loadIdentification() {
        IdentificationdetailBin model = new IdentificationdetailBin();
        // Cache disabled so each resume, for example after returning from RealNameAuthActivity,
        // shows the server's current status.
        model.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(this).mApiService.exec(model.getRequest(), identificationHandler);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String path) {
        // compressImage returns an empty path when compression yields nothing, so the emptiness
        // check below stops the upload in that case.
        ImageFileInfo imageFileInfo = compressImage(path);
        path = imageFileInfo.getPath();

        if (! TextUtils.isEmpty(path)) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // decodeFile gives null for a file it cannot decode; then nothing is uploaded.
            if (bitmap != null) {
                // The callback has a fragment and an activity variant; both ignore an empty URL
                // and otherwise pass the new URL to showAvatar.
                UserAvatarUtils.uploadAvatar(new SuccessCallback<String>(this) {
                    @Override
                    protected void onFragmentSuccess(String newUrl, Fragment fragment) {
                        if (! TextUtils.isEmpty(newUrl)) {
                            showAvatar(newUrl);
                        }
                    }

                    @Override
                    protected void onActivitySuccess(String newUrl, FragmentActivity activity) {
                        if (! TextUtils.isEmpty(newUrl)) {
                            showAvatar(newUrl);
                        }
                    }
                }, this, bitmap);
            }
        }
    }

    private void showAvatar(final String avatarUrl) {
        // Posted to the UI thread so the ImageView is touched there whichever thread runs the
        // upload callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (! TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(PersonCenterActivity.this).load(avatarUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(avatarView) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            circularBitmapDrawable.setCircular(true);
                            avatarView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                } else {
                    avatarView.setImageResource(R.mipmap.icon_user_avarder_holder);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);

        //获取userInfo
        userInfo = (PaiPaiUserInfo) getIntent().getParcelableExtra("model");
        backLayout = (RelativeLayout) findViewById(R.id.center_back_rt);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //认证
        realNameLayout = (RelativeLayout) findViewById(R.id.real_name_rl);
        //头像
        headPortraitLayout = (RelativeLayout) findViewById(R.id.head_portrait_rl);
        //级别
        levelLayout = (RelativeLayout) findViewById(R.id.level_rl);
        //头像imageView
        avatarView = (ImageView) findViewById(R.id.person_icon);
        levelText = (TextView) findViewById(R.id.level_tx);

        //认证状态
        certificationText = (TextView) findViewById(R.id.certification_tx);

        realNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Statistics.getChannel("dianping_nova").writeModelClick(AppUtil.generatePageInfoKey(PersonCenterActivity.this), "b_b1nso9g7", null, "c_j0le4vqj");
                startActivity(RealNameAuthActivity.createIntent(PersonCenterActivity.this));
            }
        });
        //点击更换头像
        headPortraitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出bottomdiogl
                showAvatarDialog();
            }
        });


        //设置 对话框的响应处理
        MyOnDialogClickListener clickListener = new MyOnDialogClickListener();
        bottomDialog = new BottomDialog(this).setOnDialogClickListener(clickListener);
        //点击提示之外的地方 可以关闭对话框
        bottomDialog.setCanceledOnTouchOutside(true);

        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKnbPage(getAuthUrl());
            }
        });
        // Without the intent extra, avatar and level keep their layout defaults until a new avatar
        // is uploaded.
        if (userInfo != null) {
            showUserInfo(userInfo.avatarUrl, userInfo.grade);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_gwss8gli");
        // Loading here rather than in onCreate refreshes the status each time the page comes back
        // into view.
        loadIdentification();
    }

    //拍拍接口
    public String getAuthUrl() {
        // H5List.LEVEL_URL goes through UrlManager before openKnbPage loads it when the level row
        // is tapped.
        return UrlManager.getProcessedH5Url(H5List.LEVEL_URL);
    }

    //修改头像
    private void showAvatarDialog() {
        bottomDialog.show();
    }


    private final class MyOnDialogClickListener implements OnDialogClickListener {

        public void handleSelection(SimpleDialog dialog, String selection) {
            // Selections other than CAMERA and ALBUM only dismiss the dialog; the request code
            // given to startActivityForResult is what onActivityResult later switches on.
            if (selection.equals("CAMERA")) {
                Intent cemaerIntent = PhotoUtil.getCameraIntent(PersonCenterActivity.this, CAMERA_REQUEST_CODE);
                startActivityForResult(cemaerIntent, CAMERA_REQUEST_CODE);
            } else if (selection.equals("ALBUM")) {
                Intent galleryIntent = PhotoUtil.getGalleryIntent(PersonCenterActivity.this, GALLERY_REQUEST_CODE);
                startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
            }
            dialog.dismiss();
        }

        @Override
        public void onDialogClick(Dialog dialog, String selection) {
            // The dialog is cast to SimpleDialog, so this listener works only with dialogs of that
            // type.
            handleSelection((SimpleDialog)dialog,
                                            selection);
        }
    }

    public ImageFileInfo compressImage(String path) {
        // Path, hash and URL start as empty strings so callers can test them with
        // TextUtils.isEmpty; the path is set only when compression returns one, the hash only when
        // hashing that path succeeds, and the URL is never filled here.
        ImageFileInfo imageFileInfo = new ImageFileInfo();
        imageFileInfo.setPath("");
        imageFileInfo.setHash("");
        imageFileInfo.setUrl("");
        String originimagepath = ImageUtils.compressImage(this, path, MAX_AVATAR_SIZE, IMAGE_MODE);
        if (!TextUtils.isEmpty(originimagepath)) {
            imageFileInfo.setPath(originimagepath);
            String hash = ImageUtils.generateHash(originimagepath, IMAGE_MODE);
            if (!TextUtils.isEmpty(hash)) {
                imageFileInfo.setHash(hash);
            }
        }
        return imageFileInfo;
    }
}
