/*
 * Shows the signed-in user's personal center and lets the user change their avatar. onCreate fills
 * the name and avatar from cached values, then fetches the user-center statistics behind a
 * progress dialog and writes the counters and level icon. Taps are routed through onClick to
 * navigation, a logout confirmation or the photo picker. A picker choice starts the camera or
 * album for a result. onActivityResult resolves the image path and hands it to uploadAvatar, which
 * shrinks and compresses the image before uploading; the shared uploadCallback then redraws the
 * avatar and stores the new URL.
 */
package com.sankuai.meituan.pai.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.b.a.m;
import android.support.v4.b.a.o;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.g_2;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.util.ActivityLauncher;
import com.sankuai.meituan.pai.base.util.ImagePicker;
import com.sankuai.meituan.pai.base.widget.CustomAlertDialog;
import com.sankuai.meituan.pai.common.storage.UserInfoStore;
import com.sankuai.meituan.pai.common.ui.ScreenUtils;
import com.sankuai.meituan.pai.dialog.OnSelectedListener;
import com.sankuai.meituan.pai.dialog.PhotoPickerDialog;
import com.sankuai.meituan.pai.dialog.SelectDialog;
import com.sankuai.meituan.pai.login.LoginManager;
import com.sankuai.meituan.pai.mine.userauth.api.RealNameApi;
import com.sankuai.meituan.pai.mine.userauth.ui.RealNameAuthActivity;
import com.sankuai.meituan.pai.network.api.UserApi;
import com.sankuai.meituan.pai.network.api.model.ApiResponse;
import com.sankuai.meituan.pai.network.api.model.UserCenter;
import com.sankuai.meituan.pai.network.api.model.UserEntity;
import com.sankuai.meituan.pai.network.callback.ApiCallback;
import com.sankuai.meituan.pai.network.callback.result.ApiError;
import com.sankuai.meituan.pai.network.callback.result.RequestInfo;

import java.io.ByteArrayOutputStream;

import roboguice.inject.InjectView;

/**
 * 个人中心页面, 内容包括,
 * 
 * <li>用户头像</li>
 * <li>用户名字</li>
 * <li>实名认证</li>
 * <li>本月提交</li>
 * <li>通过率</li>
 * <li>我的等级</li>
 * <li>本月工作</li>
 * <li>等级</li>
 */
public class UserCenterActivity extends BaseActivity3 implements View.OnClickListener {
    @InjectView(R.id.user_name)
    private TextView userNameView;

    @InjectView(R.id.user_avatar)
    private ImageView avatarView;

    @InjectView(R.id.btn_logout)
    private View logoutButton;

    @InjectView(R.id.real_name_auth)
    private View realNameAuthView;

    @InjectView(R.id.user_level)
    private View userLevelView;

    @InjectView(R.id.title_back)
    private View titleBackView;

    @InjectView(R.id.month_commit_count)
    private TextView commitCountView;

    @InjectView(R.id.month_pass_count)
    private TextView passCountView;

    @InjectView(R.id.month_work_count)
    private TextView workCountView;

    @InjectView(R.id.level)
    private TextView levelView;

    @InjectView(R.id.auth_status)
    private TextView authStatusView;

    @InjectView(R.id.tips_grade)
    private ImageView tipsGradeView;

    /**
     * 拍照弹框
     */
    private PhotoPickerDialog photoPickerDialog;

    /**
     * The two request codes must differ, because onActivityResult tells camera and album results
     * apart only by this value; each is passed both to ImagePicker and to startActivityForResult.
     */
    private final int REQUEST_CAMERA = 10000;

    private final int REQUEST_ALBUM = 10001;

    /**
     * One callback instance serves every avatar upload. It is built in the instance initializer,
     * so it already exists when uploadAvatar first uses it, and it reaches the activity's views
     * through UserCenterActivity.this.
     */
    private ApiCallback<UserEntity, ApiResponse.ResponseError, ApiError, RequestInfo> uploadCallback;

    {
        uploadCallback =
                new ApiCallback<UserEntity, ApiResponse.ResponseError, ApiError, RequestInfo>() {
                    @Override
                    public void onSuccess(UserEntity userEntity) {
                        // A null entity gets the same message as onError; an entity whose user is
                        // null is ignored without any message.
                        if (userEntity == null) {
                            Toast.makeText(UserCenterActivity.this, "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
                        } else if (userEntity.user != null) {
                            // The anonymous subclass's a(...) receives a Bitmap, wraps it in a
                            // drawable with a(true) set and puts it on avatarView, the same
                            // handling initViews applies to the cached URL.
                            g_2.a(UserCenterActivity.this).a(userEntity.user.getAvatarurl()).h()
                                    .b(R.drawable.mine_avatar_default).a(R.drawable.mine_avatar_default)
                                    .a(new com.bumptech.glide.f.b.b_2(UserCenterActivity.this.avatarView) {
                                        @Override
                                        public void a(Bitmap resource, com.bumptech.glide.f.a.c_2 glideAnimation) {
                                            m c = o.a(
                                                    UserCenterActivity.this.getResources(), resource);
                                            c.a(true);
                                            UserCenterActivity.this.avatarView.setImageDrawable(c);
                                        }
                                    });

                            // 保存到应用层
                            UserInfoStore.saveAvatarUrl(UserCenterActivity.this, userEntity.user.getAvatarurl());

                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // The throwable's own message is shown as is, with no fallback text.
                        Toast.makeText(UserCenterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ApiError error) {
                        Toast.makeText(UserCenterActivity.this, "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        com.dianping.base.push.pushservice.a_2.c("tag", "服务已取消！！");
                    }
                };
    }

    /**
     * No extras are needed, because the page reads everything it shows from cached user data and
     * the network.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserCenterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // The layout has its own title_back view, which onClick wires to finish(), so the base
        // title bar is hidden.
        getTitleBarView().setVisibility(View.GONE);

        // initViews runs after setContentView so the injected views exist. It runs before
        // loadUserCenter so the cached name and avatar show while the request is pending and
        // photoPickerDialog is set before any tap.
        initViews();

        loadUserCenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadUserCenter() {
        // Both callback branches dismiss this dialog, so it never stays open after the request
        // ends.
        showProgressDialog(R.string.loading);
        RealNameApi.fetchUserCenter(this, new ResultCallback<UserCenter>() {

            @Override
            public void onSuccess(UserCenter result) {
                dismissProgressDialog();

                // A null result only closes the dialog, and the counters keep their layout values
                // with no message.
                if (result != null) {
                    commitCountView.setText(result.getSubmits() + "");
                    // The pass rate gets a percent sign and the grade a "V" prefix. For example, a
                    // pass rate of 85 shows "85%" and grade 3 shows "V3".
                    passCountView.setText(result.getPassRate() + "%");
                    workCountView.setText(result.getDoneDay() + "");
                    levelView.setText("V" + result.getGrade());
                    authStatusView.setText(result.getAuthStatus());

                    // 设置等级图标
                    UserCenterActivity.setLevelIcon(tipsGradeView, result.getGrade());
                }
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
                Toast.makeText(UserCenterActivity.this, "获取用户中心信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        setTitleBarEnabled(false);

        userNameView.setText(getUserName());

        // Nothing is requested when no avatar URL is cached, so the layout's image stays in place.
        if (!TextUtils.isEmpty(getAvatarUrl())) {
            g_2.a(this).a(getAvatarUrl()).h()
                    .b(R.drawable.mine_avatar_default).a(R.drawable.mine_avatar_default)
                    .a(new com.bumptech.glide.f.b.b_2(avatarView) {
                        @Override
                        public void a(Bitmap resource, com.bumptech.glide.f.a.c_2 glideAnimation) {
                            m c = o.a(
                                    getResources(), resource);
                            c.a(true);
                            avatarView.setImageDrawable(c);
                        }
                    });
        }

        logoutButton.setOnClickListener(this);
        realNameAuthView.setOnClickListener(this);
        userLevelView.setOnClickListener(this);
        titleBackView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // The listener and dialog are created once here and reused for every avatar tap;
        // showPhotoPicker depends on this field being set.
        PhotoSourceListener listener = new PhotoSourceListener();
        photoPickerDialog = new PhotoPickerDialog(this).setOnSelectedListener(listener);
        photoPickerDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored so v.getId() is never called on it.
        if (v == null) {
            return;
        }

        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;

        case R.id.user_avatar:
            showPhotoPicker();
            break;

        case R.id.user_level:
            // A null Bundle is passed, so the level page opens with no extras.
            startActivity(ActivityLauncher.createUserLevelIntent(this, (Bundle) null));
            break;

        case R.id.real_name_auth:
            startActivity(RealNameAuthActivity.createIntent(this));
            break;

        case R.id.btn_logout:
            // Only the positive button logs out and then finishes this page. The negative button
            // just closes the dialog and leaves the user signed in.
            new CustomAlertDialog.AlertDialogBuilder(this).setTitle("确认退出")
                    .setMessage("退出后部分功能将无法使用，您确认要退出吗？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logout();
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }

                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();

            break;
        default:
            break;
        }
    }

    /**
     * 设置等级图标
     */
    public static void setLevelIcon(ImageView view, int level) {
        // The index into this array is the level, so levels 0 to 9 each map to one icon. For
        // example, grade 3 gives level_three, while grade 10, a negative grade or a null view
        // leaves the current image unchanged.
        int[] levelIcons =
                new int[] { R.drawable.level_zero, R.drawable.level_one, R.drawable.level_two, R.drawable.level_three,
                        R.drawable.level_four, R.drawable.level_five, R.drawable.level_six, R.drawable.level_seven,
                        R.drawable.level_eight, R.drawable.level_nine };

        if (view != null && level >= 0 && level < levelIcons.length) {
            view.setImageResource(levelIcons[level]);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 拍照功能
    //
    // ///////////////////////////////////////////////////////////////////////////

    private void showPhotoPicker() {
        // The dialog was built in initViews; a selection comes back through PhotoSourceListener.
        photoPickerDialog.show();
    }

    /**
     * 拍照监听器
     */
    private final class PhotoSourceListener implements OnSelectedListener<SelectDialog> {
        @Override
        public void onSelected(SelectDialog dialog, String alias) {
            // Only the aliases "CAMERA" and "ALBUM" start an activity; any other alias just closes
            // the dialog, which is dismissed in every case.
            if (alias.equals("CAMERA")) {

                // The same request code goes to the intent factory and to startActivityForResult,
                // so the result comes back to the matching case in onActivityResult.
                Intent intent = ImagePicker.createCameraIntent(UserCenterActivity.this, REQUEST_CAMERA);
                UserCenterActivity.this.startActivityForResult(intent, REQUEST_CAMERA);

            } else if (alias.equals("ALBUM")) {

                Intent intent = ImagePicker.createAlbumIntent(UserCenterActivity.this, REQUEST_ALBUM);
                UserCenterActivity.this.startActivityForResult(intent, REQUEST_ALBUM);
            }
            dialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks end here, so nothing is uploaded and the avatar is unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (this == null) {
            return;
        }

        // Each branch lets ImagePicker turn the returned intent into a file path and then calls
        // uploadAvatar with it.
        switch (requestCode) {
        case REQUEST_CAMERA:

            // /////////////////////////////////////////////////////////////////
            // 拍照
            // /////////////////////////////////////////////////////////////////

            ImagePicker.handleCameraResult(this, requestCode, resultCode, data, new ImagePicker.LocationCallback() {

                @Override
                public void onResult(ImagePicker.LocationResult result) {
                    // The path is passed on without checks; uploadAvatar ignores an empty path.
                    String imagePath = result.getPath();
                    uploadAvatar(imagePath);
                }
            });

            break;
        case REQUEST_ALBUM:

            // /////////////////////////////////////////////////////////////////
            // 本地相册
            // /////////////////////////////////////////////////////////////////
            ImagePicker.handleAlbumResult(this, requestCode, resultCode, data, new ImagePicker.LocationCallback() {

                @Override
                public void onResult(ImagePicker.LocationResult result) {
                    String imagePath = result.getPath();
                    uploadAvatar(imagePath);
                }
            });

            break;
        default:
            break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String imagePath) {
        // An empty path does nothing, and a file that BitmapFactory cannot decode returns quietly
        // with no message.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                return;
            }
            // Both sides are set to the same size, so a non-square photo is stretched rather than
            // cropped. With filtering off, the scaling is unsmoothed.
            bitmap =
                    Bitmap.createScaledBitmap(bitmap, ScreenUtils.dpToPx(120), ScreenUtils.dpToPx(120), false);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The scaled bitmap is written as JPEG at quality 75 into memory, and those bytes are
            // the whole upload payload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);

            byte[] imageByte = stream.toByteArray();
            // The server reply reaches uploadCallback, which refreshes avatarView and saves the
            // returned URL.
            UserApi.uploadAvatar(getUserId(this), LoginManager.getInstance((Context) this).getToken(),
                    255, imageByte, uploadCallback);
        }
    }
}
