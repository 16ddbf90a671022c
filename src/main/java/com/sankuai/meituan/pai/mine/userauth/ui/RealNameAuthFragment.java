/*
 * Collects a name, an 18-character ID number and an ID photo, and submits them for real-name
 * verification. Starting values come from the UserAuthDetail argument; when that detail's status
 * is not 3, the name is instead prefilled with the bound-card holder's name from RealNameApi. The
 * status field records where the photo lives. With 1 the server's stored picture id is reused;
 * with 2 a local file picked through ImagePicker is uploaded with PhotoUrlApi first. On submit the
 * typed name is compared with the card holder's name, then checkUserProtocol validates the input
 * and submitRealName sends it.
 */
package com.sankuai.meituan.pai.mine.userauth.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sankuai.security.codec.BytesEncoder;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.util.ImagePicker;
import com.sankuai.meituan.pai.base.util.NetworkUtils;
import com.sankuai.meituan.pai.base.widget.ClearEditText;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.common.photo.PhotoUrlApi;
import com.sankuai.meituan.pai.mine.userauth.api.RealNameApi;
import com.sankuai.meituan.pai.mine.userauth.api.UserAuthSubmitApi;
import com.sankuai.meituan.pai.network.api.model.RealName;
import com.sankuai.meituan.pai.network.api.model.UserAuthDetail;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class RealNameAuthFragment extends BaseLoginFragment {
    @InjectView(R.id.real_name_name)
    private ClearEditText nameInput;
    @InjectView(R.id.real_name_card)
    private EditText cardInput;
    @InjectView(R.id.real_name_card_photo)
    private ImageView cardPhoto;
    @InjectView(R.id.real_name_submit)
    private Button submitButton;
    @InjectView(R.id.real_name_tips)
    private ImageView tipsIcon;
    @InjectView(R.id.real_name_hint)
    private TextView hintText;
    @InjectView(R.id.tips_take_photo)
    private TextView takePhotoTip;

    // 状态说明:
    // 1>status==1,说明当前cardPhotoPath为服务端返回的图片url或者为空
    // 2>status==2,说明当前cardPhotoPath为本地图片文件
    // 3>其它,其它情况
    private String cardPhotoPath;
    /**
     * Taken from the arguments in onCreate, and replaced by the saved copy in onViewCreated when
     * the fragment is re-created.
     */
    private UserAuthDetail userAuthDetail;
    /**
     * Set to statusPending on a first creation or from saved state. It changes to statusApproved
     * only in onActivityResult, and only when the picked path is an existing file.
     * checkUserProtocol rejects any other value.
     */
    private int status;
    private final int statusPending = 1;
    private final int statusApproved = 2;

    /**
     * These codes go both to ImagePicker and to startActivityForResult, and are matched again in
     * onActivityResult, so they must stay distinct.
     */
    private final int requestCamera = 1000;
    private final int requestAlbum = 1001;

    /**
     * Set by checkUserProtocol to 1 or 2 to match status, and sent to UserAuthSubmitApi along with
     * the picture reference.
     */
    private int photoSource = 0;
    /**
     * Holds the server picture id for status 1. For status 2 it holds the local file path, which
     * is uploaded before submitting.
     */
    private String idCardPicId = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle the hosting activity sets; if getArguments() returns null,
        // this line throws.
        userAuthDetail = getArguments().getParcelable("user_auth_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_real_name_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 实名认证拍照上传信息 - 样式处理
        SpannableStringBuilder spannableText = new SpannableStringBuilder("请上传本人身份证正面照，保证信息清晰无遮挡。");
        // Colours characters 5 to 10 (the end index 11 is exclusive), the words naming the front
        // of the ID card, in the button blue. The indexes fit this exact sentence only, so editing
        // the text means recomputing them.
        spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_blue_normal)), 5, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        takePhotoTip.setText(spannableText);

        // 如果savedInstanceState为null，说明该Fragment为第一次创建，否则不是第一次创建（旋转屏幕，内存回收）
        if (savedInstanceState == null) {
            // On a first creation the photo is whatever the server already holds, either a URL or
            // empty, so status 1 reuses the stored picture id on submit.
            status = statusPending;
            cardPhotoPath = userAuthDetail.getIdCardPicIdURL();
        } else {
            // Falls back to statusPending if the key is missing; these keys must match those
            // written in onSaveInstanceState.
            status = savedInstanceState.getInt("mStatus", statusPending);
            cardPhotoPath = savedInstanceState.getString("mCardPhotoPath");
            userAuthDetail = savedInstanceState.getParcelable("mUserAuthDetail");
        }

        // 请重新提供以下信息，确保实名认证与银行卡持卡人为同一人
        if (userAuthDetail.getStatus() == 3) {
            hintText.setText("请重新提供以下信息，确保实名认证与银行卡持卡人为同一人");
            nameInput.setText(userAuthDetail.getName());
            cardInput.setText(userAuthDetail.getIdNo());
        } else {
            hintText.setText("为保证您的财产安全，请确保实名认证与银行卡持卡人为同一人");
            // prefillName is asynchronous: the name box stays empty until its callback fills it.
            prefillName();
        }
        // An empty path keeps the layout's placeholder image; a server URL and a local file path
        // are both handed to Glide.
        if (!TextUtils.isEmpty(cardPhotoPath)) {
            Glide.with(getActivity()).load(cardPhotoPath).b(R.drawable.upload_photo).a(R.drawable.upload_photo).into(cardPhoto);
        }

        // 监听界面内组件变化
        InputWatcher inputWatcher = new InputWatcher();
        nameInput.addTextChangedListener(inputWatcher);
        cardInput.addTextChangedListener(inputWatcher);
        // Setting this listener takes the place of any earlier one, so the event is forwarded to
        // nameInput's own onFocusChange to keep its behaviour.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameInput.onFocusChange(v, hasFocus);
                // With a non-empty name the tip icon hides while the box is focused and shows
                // again when focus leaves. With an empty name this listener leaves visibility to
                // InputWatcher.
                if (!TextUtils.isEmpty(nameInput.getEditableText().toString())) {
                    tipsIcon.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });

        // 拍照
        cardPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    String[] origin = {"拍照", "本地相册"};
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setItems(origin, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getActivity() != null) {
                                        // which is the index into origin: 0 opens the camera and 1
                                        // opens the album.
                                        if (which == 0) {
                                            Intent cameraIntent = ImagePicker.createCameraIntent(getActivity(), requestCamera);
                                            startActivityForResult(cameraIntent, requestCamera);
                                        } else if (which == 1) {
                                            Intent photoAlbumIntent = ImagePicker.createAlbumIntent(getActivity(), requestAlbum);
                                            startActivityForResult(photoAlbumIntent, requestAlbum);
                                        }
                                    }
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        });

        // 提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator stays until the branch that ends the flow hides it: the
                // name-mismatch dialog, a failed check in checkUserProtocol, or a submit callback.
                showLoading(R.string.loading);
                final String name = nameInput.getEditableText().toString();
                // The card holder's name is fetched again at submit time with the same call
                // prefillName uses, and compared with the typed name.
                RealNameApi.getRealName(getActivity(), 2, new ResultCallback<RealName>() {
                    @Override
                    public void onSuccess(final RealName realName) {
                        if (getActivity() != null) {
                            // 姓名不符合
                            if (realName != null && realName.getStatus() == 1 && !TextUtils.isEmpty(realName.getName()) && !realName.getName().equals(name)) {
                                new CommonDialog.AlertDialogBuilder(getActivity())
                                        .setTitle("认证信息错误")
                                        .setMessage("实名认证需与绑卡持卡人(" + realName.getName() + ")一致，是否将姓名修改为“" + realName.getName() + "”？")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                nameInput.setText(realName.getName());
                                            }
                                        })
                                        .create().show();
                                hideLoading();
                            } else {
                                checkUserProtocol();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed lookup does not block submission; the input goes on to
                        // validation without the name comparison.
                        checkUserProtocol();
                    }
                });
            }
        });

        // 姓名说明小图标
        tipsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommonDialog.AlertDialogBuilder(getActivity())
                        .setTitle("真实姓名说明")
                        .setMessage("为了您的账户安全，实名认证需与绑卡持卡人为同一人，如目前持卡人不是您本人，请更换银行卡后再进行实名认证。")
                        .setNegativeButton("知道了", null)
                        .create().show();
            }
        });
    }

    /**
     * 校验用户输入并提交
     */
    private void checkUserProtocol() {
        // Both values are final because the upload callback further down captures them.
        final String name = nameInput.getEditableText().toString();
        final String cardNo = cardInput.getEditableText().toString();

        if (getActivity() == null) {
            hideLoading();
            return;
        }

        // 输入不能为空:
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardNo)) {
            Toast.makeText(getActivity(), "输入不能为空", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        // 上传图片路径, 状态不对，不能提交
        switch (status) {
            // 状态为1,即cardPhotoPath为服务端图片url或者为空时，直接使用UserAuthDetail中的图片id
            case statusPending:
                photoSource = 1;
                idCardPicId = userAuthDetail.getIdCardPicId();
                break;
            // 状态为2,即cardPhotoPath为本地图片文件路径时，需要先上传照片
            case statusApproved:
                photoSource = 2;
                idCardPicId = cardPhotoPath;
                break;
            default:
                Toast.makeText(getActivity(), "状态不正确,不能提交", Toast.LENGTH_SHORT).show();
                hideLoading();
                return;
        }
        // Catches status 1 when the server holds no picture id, and status 2 with an empty path.
        if (TextUtils.isEmpty(idCardPicId)) {
            Toast.makeText(getActivity(), "请上传身份证件照片", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        // 身份证号格式是否正确，前17位是数字，后一位是数字或X / x
        Pattern p = Pattern.compile("^(\\d{17})([0-9]|X|x)$");
        Matcher m = p.matcher(cardNo);
        if (!m.matches()) {
            Toast.makeText(getActivity(), "请检查身份证号格式是否正确", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        // 网络是否正常
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        // 实名认证信息提交
        // status == 1 时不需要上传照片
        if (status == statusPending) {
            submitRealName(photoSource, idCardPicId, name, cardNo);
        } else if (status == statusApproved) {
            PhotoUrlApi.uploadPhoto(getActivity(), idCardPicId, new PhotoUrlApi.PhotoUrlCallback() {
                @Override
                public void onResult(String url) {
                    submitRealName(photoSource, url, name, cardNo);
                }
            });
        }
    }

    /**
     * 获取绑卡持卡人姓名并填入姓名输入框
     */
    private void prefillName() {
        // The loading indicator is hidden in both callbacks below.
        showLoading(R.string.loading);
        // The field stays focusable during the lookup, so it remains editable if the lookup fails.
        nameInput.setFocusable(true);
        nameInput.setText("");
        RealNameApi.getRealName(getActivity(), 2, new ResultCallback<RealName>() {
            @Override
            public void onSuccess(RealName realName) {
                hideLoading();
                if (realName != null && realName.getStatus() == 1 && !TextUtils.isEmpty(realName.getName())) {
                    // A known holder name is filled in and the field is made non-focusable so it
                    // cannot be typed over. Otherwise the editable name from the previous detail
                    // is used.
                    nameInput.setFocusable(false);
                    nameInput.setText(realName.getName());
                } else {
                    nameInput.setFocusable(true);
                    nameInput.setText(userAuthDetail.getName());
                }
            }

            @Override
            public void onFailure() {
                nameInput.setFocusable(true);
                nameInput.setText(userAuthDetail.getName());
                hideLoading();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onViewCreated when the fragment is re-created.
        outState.putInt("mStatus", status);
        outState.putString("mCardPhotoPath", cardPhotoPath);
        outState.putParcelable("mUserAuthDetail", userAuthDetail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves cardPhotoPath and status unchanged.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            switch (requestCode) {
                case requestCamera:
                    ImagePicker.handleCameraResult(getActivity(), requestCode, resultCode, data, new ImagePicker.LocationCallback() {
                        @Override
                        public void onResult(ImagePicker.LocationResult locationResult) {
                            if (getActivity() != null && locationResult != null) {
                                // Enables submit as soon as a photo arrives, even if a field is
                                // empty. InputWatcher recomputes the state on the next edit, and
                                // checkUserProtocol rejects empty fields.
                                submitButton.setEnabled(true);
                                cardPhotoPath = locationResult.getPath();
                                // Status becomes 2 only when the path is an existing regular file.
                                // Otherwise the picture is still shown but status keeps its old
                                // value. For example, with status 1 and a path that is not a file,
                                // submit still sends userAuthDetail's stored picture id.
                                if ((new File(cardPhotoPath)).isFile()) {
                                    status = statusApproved;
                                }
                                Glide.with(getActivity()).load(cardPhotoPath).b(R.drawable.upload_photo).into(cardPhoto);
                            }
                        }
                    });
                    break;
                case requestAlbum:
                    // Handled the same way as the camera branch, but through handleAlbumResult.
                    ImagePicker.handleAlbumResult(getActivity(), requestCode, resultCode, data, new ImagePicker.LocationCallback() {
                        @Override
                        public void onResult(ImagePicker.LocationResult locationResult) {
                            if (getActivity() != null && locationResult != null) {
                                submitButton.setEnabled(true);
                                cardPhotoPath = locationResult.getPath();
                                if ((new File(cardPhotoPath)).isFile()) {
                                    status = statusApproved;
                                }
                                Glide.with(getActivity()).load(cardPhotoPath).b(R.drawable.upload_photo).into(cardPhoto);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attached to both inputs. After every edit it enables submit only when both fields are
     * non-empty, and while the name box has focus it shows the tip icon only for an empty name.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            final String name = nameInput.getEditableText().toString();
            final String cardNo = cardInput.getEditableText().toString();

            // 设置提交按钮是否可以点击
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cardNo)) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
            // 名字获取焦点情况：有内容则不显示 & 无内容则显示
            if (nameInput.hasFocus()) {
                tipsIcon.setVisibility(TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sends the name as typed, but encodes the ID number with BytesEncoder first. getBytes() uses
     * Android's default charset, UTF-8, which gives one byte per character for the digits and X
     * that the format check allows.
     */
    private void submitRealName(int photoSource, String idCardPicId, final String name, final String cardNo) {
        UserAuthSubmitApi.submit(getActivity(), photoSource, idCardPicId, name,
                BytesEncoder.encode(cardNo.getBytes()), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Results that arrive after the fragment is detached are ignored.
                        if (getActivity() != null) {
                            hideLoading();
                            new CommonDialog.AlertDialogBuilder(getActivity())
                                    .setTitle("信息提交成功")
                                    .setMessage("示例应用工作人员将在一周内对您的身份信息进行审核")
                                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int num) {
                                            if (getActivity() != null) {
                                                // Confirming the success dialog finishes the host
                                                // activity, closing the whole verification screen.
                                                getActivity().finish();
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null) {
                            // Submit stays disabled until the next text edit or photo pick enables
                            // it again.
                            submitButton.setEnabled(false);
                            hideLoading();
                        }
                    }
                });
    }
}
