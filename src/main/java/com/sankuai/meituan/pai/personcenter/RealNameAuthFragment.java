/*
 * Collects a real name, an ID card number and a card photo, and submits them for verification.
 * When the view is created it requests the user's info so a known real name can be filled in and
 * locked. onViewCreated then sets the photo path and url from the detail, or from saved state, and
 * fills in the form after a rejection. Choosing a new photo stores its compressed local path and
 * clears the url. Submitting validates the input, uploads a local photo first if there is no url
 * yet, then sends the name, the encrypted card number and the photo url. A confirm dialog after
 * success closes the host activity.
 */
package com.sankuai.meituan.pai.personcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.IdentificationsubmitBin;
import com.sankuai.meituan.pai.apimodel.UserinfoBin;
import com.sankuai.meituan.pai.base.BaseTakePhotoFragment;
import com.sankuai.meituan.pai.base.widget.ClearEditText;
import com.sankuai.meituan.pai.base.widget.CustomAlertDialog;
import com.sankuai.meituan.pai.home.NetWorkHelper;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.IdentificationDetail;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.UserInfoRes;
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper;
import com.sankuai.meituan.pai.util.EncryptUtil;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameAuthFragment extends BaseTakePhotoFragment {
    private ClearEditText nameEditText;
    private EditText cardNumberEditText;
    private ImageView cardPhotoView;
    private Button submitButton;
    private ImageView tipsIconView;
    private TextView hintView;
    private TextView takePhotoTipView;

    /**
     * Comes from the fragment arguments, and is replaced by the saved copy when the view is
     * recreated.
     */
    private IdentificationDetail authDetail;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int REQUEST_CAMERA = 1000;
    private final int REQUEST_GALLERY = 1001;

    public static final int SOURCE_CAMERA = 1;
    public static final int SOURCE_GALLERY = 2;

    private int uploadStatus = 0;
    private FileUploader fileUploader;

    /**
     * Holds either a local compressed file path or a server url taken from the detail.
     * isInputValid requires it to be non-empty.
     */
    private String cardPhotoPath;
    private String cardPhotoFilePath = null;
    /**
     * A non-empty value means the photo is already on the server, so submitAuth skips the upload.
     * It is reset to empty whenever a new photo is picked.
     */
    private String cardPhotoUrl = "";

    /**
     * On network failure it shows the server's message, re-checks the submit button and hides the
     * loading indicator.
     */
    private ModelRequestHandler<PaipaiRes> submitHandler =
            new ModelRequestHandler<PaipaiRes>() {

                @Override
                public void onRequestFailed(MApiRequest request, SimpleMsg error) {
                    showToast(error.getContent());
                    refreshSubmitState();
                    hideLoading();
                }

                @Override
                public void onRequestFinish(MApiRequest request, PaipaiRes info) {
                    onRequestSuccess(request, info);
                }

                public void onRequestSuccess(MApiRequest request, PaipaiRes info) {
                    hideLoading();
                    // A null response shows a generic failure toast, and a non-zero code shows the
                    // server's message. Both cases leave the form open.
                    if (info == null || info.code != 0) {
                        if (info == null) {
                            showToast("请求失败");
                        } else {
                            showToast(info.msg);
                        }
                        return;
                    }
                    // Code 0 shows the server's message in a dialog whose confirm button closes
                    // the whole activity.
                    new CustomAlertDialog.Builder(getActivity()).setTitleText("提示").setMessageText(info.msg)
                            .setPositiveButtonText("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The fragment may be detached by the time the dialog is
                                    // confirmed.
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            };

    private ModelRequestHandler<UserInfoRes> userInfoHandler = new ModelRequestHandler<UserInfoRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg error) {
            Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestFinish(MApiRequest request, UserInfoRes info) {
            onRequestSuccess(request, info);
        }

        // A known real name is written into the field and the field is made unfocusable, so the
        // user cannot edit it.
        public void onRequestSuccess(MApiRequest request, UserInfoRes info) {
            if (info.data != null && !TextUtils.isEmpty(info.data.realName)) {
                nameEditText.setFocusable(false);
                nameEditText.setText(info.data.realName);
            }

            hideLoading();
        }
    };

    /**
     * Checks run in order: attached activity, empty fields, chosen photo, card number format,
     * network. Each failure shows a toast and hides the loading indicator that the submit click
     * turned on.
     */
    private void submitAuth() {
        String name = nameEditText.getEditableText().toString();
        String cardNumber = cardNumberEditText.getEditableText().toString();
        if (getActivity() == null) {
            hideLoading();
            return;
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(getActivity(), "输入不能为空", Toast.LENGTH_SHORT).show();
            hideLoading();
        } else {
            cardPhotoFilePath = cardPhotoPath;
            if (TextUtils.isEmpty(cardPhotoFilePath)) {
                Toast.makeText(getActivity(), "请上传身份证件照片", Toast.LENGTH_SHORT).show();
                hideLoading();
            } else {

                // Exactly 17 digits followed by one digit or X/x, e.g. "12345678901234567X" passes
                // and a 17-digit string fails. A masked number such as "123***********5678" also
                // fails, so it has to be typed again.
                Pattern pattern = Pattern.compile("^(\\d{17})([0-9]|X|x)$");
                if (!pattern.matcher(cardNumber).matches()) {
                    Toast.makeText(getActivity(), "请检查身份证号格式是否正确", Toast.LENGTH_SHORT)
                            .show();
                    hideLoading();
                } else {
                    if (!NetWorkHelper.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT)
                                .show();
                        hideLoading();
                    } else {

                        // An already uploaded photo is submitted by its url, a local one is uploaded first
                        if (TextUtils.isEmpty(cardPhotoUrl)) {
                            uploadCardPhoto(name, cardNumber, cardPhotoFilePath);
                        } else {
                            submitRealName(name, cardNumber, cardPhotoUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads a single local file with the login token. The result map is keyed by the local path,
     * which is why that path is used to look up the returned url.
     */
    private void uploadCardPhoto(final String name, final String cardNumber, final String photoPath) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photoPath);
        fileUploader.uploadImages(paths, new FileUploader.UploadImageListener() {
            @Override
            public void onProgress(int progress, int maxProgress) {
            }

            @Override
            public void onUpLoaderFinish(int successCount, int totalCount, HashMap<String, ImageUploadRes> dataList) {
                // With one file this means the single upload succeeded. Its server url is then
                // submitted in place of the local path.
                if (successCount == totalCount) {
                    ImageUploadRes uploadRes = dataList.get(photoPath);
                    submitRealName(name, cardNumber, uploadRes.data.url);
                } else {
                    Log.e("ceshi", "图片上传失败，请重试！");
                    // This runs on the upload thread, so the toast goes through the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null) {
                                showToast("图片上传失败，请重试！");
                            }
                        }
                    });
                    hideLoading();
                }
            }
        }, LoginUtil.getInstance(getActivity()).getToken(), 2);
    }

    /**
     * The card number is encrypted with EncryptUtil before sending, while the name goes out as
     * typed and the photo url is sent as the picture key.
     */
    private void submitRealName(String realName, String cardNumber, String url) {
        IdentificationsubmitBin binRequest = new IdentificationsubmitBin();
        binRequest.realName = realName;
        binRequest.idCardNo = EncryptUtil.encrypt(cardNumber);
        binRequest.idCardPicKey = url;
        MApiUtils.getInstance(getActivity()).mApiService.exec(binRequest.getRequest(), submitHandler);
    }

    private void refreshSubmitState() {
        boolean enabled = isInputValid();
        submitButton.setEnabled(enabled);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only checks that the fields are non-empty. The card number format is checked later, in
     * submitAuth.
     */
    private boolean isInputValid() {
        String name = nameEditText.getEditableText().toString();
        String cardNumber = cardNumberEditText.getEditableText().toString();
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(cardNumber)
                && !TextUtils.isEmpty(cardPhotoPath);
    }

    /**
     * Shows the loading indicator, which userInfoHandler hides when the reply arrives.
     */
    private void requestUserInfo() {
        showLoading();
        UserinfoBin userinfoBin = new UserinfoBin();
        userinfoBin.cacheType = CacheType.DISABLED;
        sendRequest(userinfoBin.getRequest(), userInfoHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancelled picks and results that come back after the fragment has detached.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    PhotoUtil.handleCameraResult(getActivity(), requestCode,
                            resultCode, data, new PhotoUtil.PhotoResultListener() {
                                @Override
                                public void onPhotoResult(PhotoUtil.PhotoResult result) {
                                    if (getActivity() == null || result == null)
                                        return;
                                    // Both branches handle the result the same way: compress the
                                    // image, keep the compressed path, show the preview and
                                    // re-check the button.
                                    ImageFileInfo imageFileInfo = ImageNewUtils.setCompressImage(getContext(), result.getPhotoFilePath());

                                    cardPhotoPath = imageFileInfo.getPath();
                                    // Clearing the url makes the next submit upload this new local
                                    // file instead of reusing the old server picture.
                                    cardPhotoUrl = "";
                                    Glide.with(getActivity()).load(cardPhotoPath)
                                            .placeholder(R.mipmap.upload_photo).into(cardPhotoView);
                                    refreshSubmitState();
                                }
                            }
                    );
                    break;
                case REQUEST_GALLERY:
                    PhotoUtil.handleGalleryResult(getActivity(), requestCode,
                            resultCode, data, new PhotoUtil.PhotoResultListener() {
                                @Override
                                public void onPhotoResult(PhotoUtil.PhotoResult result) {
                                    if (getActivity() == null || result == null)
                                        return;
                                    ImageFileInfo imageFileInfo = ImageNewUtils.setCompressImage(getContext(), result.getPhotoFilePath());

                                    cardPhotoPath = imageFileInfo.getPath();
                                    cardPhotoUrl = "";
                                    Glide.with(getActivity()).load(cardPhotoPath)
                                            .placeholder(R.mipmap.upload_photo).into(cardPhotoView);
                                    refreshSubmitState();
                                }
                            }
                    );
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by RealNameAuthActivity, because a missing bundle would throw
        // here.
        authDetail = getArguments().getParcelable(RealNameAuthActivity.USER_AUTH_DETAIL_KEY);

        // One uploader per fragment, marked cancelled in onDestroy.
        fileUploader = new FileUploader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_name_auth, container, false);
        nameEditText = (ClearEditText) view.findViewById(R.id.real_name_name);
        cardNumberEditText = (EditText) view.findViewById(R.id.real_name_card);
        cardPhotoView = (ImageView) view.findViewById(R.id.real_name_card_photo);
        submitButton = (Button) view.findViewById(R.id.real_name_submit);
        tipsIconView = (ImageView) view.findViewById(R.id.real_name_tips);
        hintView = (TextView) view.findViewById(R.id.real_name_hint);
        takePhotoTipView = (TextView) view.findViewById(R.id.tips_take_photo);

        nameEditText.setFilters(new InputFilter[]{nameInputFilter});

        // Runs on every view creation, so the name field is refilled from the server each time.
        requestUserInfo();

        return view;
    }

    @Override
    public void onDestroy() {
        if (fileUploader != null) {
            fileUploader.setIsCancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values let onViewCreated restore the chosen photo and detail instead of seeding
        // them again from the arguments.
        outState.putString("mCardPhotoPath", cardPhotoPath);
        outState.putString("mCardPhotoUrl", cardPhotoUrl);
        outState.putParcelable("mUserAuthDetail", authDetail);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder("请上传本人身份证正面照，保证信息清晰无遮挡。");
        // Colors the characters at indexes 5 to 10 of the tip, covering the end index 11 excluded.
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.btn_blue_normal)),
                5, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        takePhotoTipView.setText(spannableStringBuilder);

        if (savedInstanceState == null) {
            // Both fields start from the server's picture url, so an existing photo counts as
            // chosen and is resubmitted without another upload.
            cardPhotoUrl = authDetail.idCardPicUrl;
            cardPhotoPath = authDetail.idCardPicUrl;
        } else {
            cardPhotoUrl = savedInstanceState.getString("mCardPhotoUrl");
            cardPhotoPath = savedInstanceState.getString("mCardPhotoPath");
            authDetail = savedInstanceState.getParcelable("mUserAuthDetail");
        }

        // After a rejection the previous name and a masked card number are filled in.
        if (authDetail.auditStatus == RealNameAuthActivity.AUDIT_STATUS_REJECTED) {
            hintView.setText("请重新提供以下信息，确保实名认证与银行卡持卡人为同一人");
            nameEditText.setText(authDetail.realName);
            String cardNumber = EncryptUtil.decrypt(authDetail.idCardNo);
            String hideCard = "";
            // Only the first 3 and last 4 digits of the card number are shown
            if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 7) {
                int keep = 4;
                int front = 3;
                hideCard = cardNumber.substring(0, front) + "***********" + cardNumber.substring(cardNumber.length() - keep, cardNumber.length());
            }
            cardNumberEditText.setText(hideCard);
        } else {
            hintView.setText("为保证您的财产安全，请确保实名认证与银行卡持卡人为同一人");
        }

        // cardPhotoPath may be a local file or a url, and both are loaded the same way. The upload
        // placeholder also stands in on a load error.
        if (!TextUtils.isEmpty(cardPhotoPath)) {
            Glide.with(getActivity()).load(cardPhotoPath)
                    .placeholder(R.mipmap.upload_photo)
                    .error(R.mipmap.upload_photo).into(cardPhotoView);
        }

        // One watcher serves both fields, because either change affects the submit button.
        InputTextWatcher inputTextWatcher = new InputTextWatcher();
        nameEditText.addTextChangedListener(inputTextWatcher);
        cardNumberEditText.addTextChangedListener(inputTextWatcher);

        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Forwards the event to the field's own onFocusChange, then shows the tips icon
                // only when the field has text and has lost focus.
                nameEditText.onFocusChange(view, b);
                if (!TextUtils.isEmpty(nameEditText.getEditableText().toString())) {
                    tipsIconView.setVisibility(b ? View.GONE : View.VISIBLE);
                }
            }
        });

        cardPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(new String[]{"拍照", "本地相册"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                // The item indexes follow the array order: 0 is the camera and 1
                                // is the gallery.
                                if (which == 0) {
                                    PermissionHelper.requestCamera(new PermissionHelper.OnPermissionGrantedListener() {
                                        @Override
                                        public void onPermissionGranted(boolean granted) {
                                            Intent cameraIntent = PhotoUtil.getCameraIntent(getActivity(), REQUEST_CAMERA);
                                            if (cameraIntent != null) {
                                                // Started with REQUEST_CAMERA so the result reaches
                                                // the camera branch of onActivityResult.
                                                startActivityForResult(cameraIntent, REQUEST_CAMERA);
                                            }
                                        }
                                    });
                                } else if (which == 1) {
                                    Intent galleryIntent = PhotoUtil.getGalleryIntent(getActivity(), REQUEST_GALLERY);
                                    if (galleryIntent != null) {
                                        startActivityForResult(galleryIntent, REQUEST_GALLERY);
                                    }
                                }
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is shown before any validation, and submitAuth hides it again on each
                // early exit.
                showLoading();
                submitAuth();
            }
        });
        tipsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomAlertDialog.Builder(getActivity())
                        .setTitleText("真实姓名说明")
                        .setMessageText("为了您的账户安全，实名认证需与绑卡持卡人为同一人，" +
                                "如目前持卡人不是您本人，请更换银行卡后再进行实名认证。")
                        .setPositiveButtonText("知道了", null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * After each edit the submit button is re-evaluated. While the name field has focus, the tips
     * icon shows only when the name is empty.
     */
    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String name = nameEditText.getEditableText().toString();
            refreshSubmitState();
            if (nameEditText.hasFocus()) {
                tipsIconView.setVisibility(TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Applied to the name field. If the inserted text contains any character outside the allowed
     * set, the whole insertion is dropped rather than only that character.
     */
    public InputFilter nameInputFilter = new InputFilter() {
        // Rejects input containing anything other than letters, digits, CJK characters and common punctuation
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.; ，。；!！()（）]");
        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {

            Matcher matcher = pattern.matcher(source);
            // Returning null keeps the inserted text unchanged. Returning "" replaces it with
            // nothing, so pasting "ab#" inserts nothing and shows a centered toast.
            if (!matcher.find()) {
                return null;
            } else {
                Toast toast = Toast.makeText(getActivity(), "不支持表情和特殊字符！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return "";
            }
        }
    };
}
