/*
 * Picture-code verification in a dialog. After the base reads the request code and the action,
 * onViewCreated wires the picture to reload, the confirm button to submit and the close button to
 * closeDialog, then loads the first picture through NetworkHelper.requestImage. submit gives the
 * typed code to a CaptchaVerifyCallback with this dialog as its listener. The outcome therefore
 * comes back through the onError below or through the base class's forwarding.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.callbacks.CaptchaVerifyCallback;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;

/**
 * Verification by a picture code: the picture comes from the server, the code typed in goes back
 * for checking. Tapping the picture fetches a new one.
 */
public final class CaptchaDialogFragment extends BaseDialogFragment {
    private ImageView captchaImage;
    private EditText codeEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog itself is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        captchaImage = (ImageView) view.findViewById(R.id.yoda_captcha_image);
        codeEditText = (EditText) view.findViewById(R.id.yoda_captcha_editText);
        // Each tap starts another picture request.
        captchaImage.setOnClickListener(v -> loadImage());
        view.findViewById(R.id.yoda_captcha_confirm).setOnClickListener(v -> submit());
        view.findViewById(R.id.yoda_captcha_close).setOnClickListener(v -> closeDialog());
        loadImage();
    }

    private void loadImage() {
        NetworkHelper.getInstance().requestImage(requestCode, action, new IRequestListener<NetworkHelper.BitmapInfo>() {
            @Override
            public void onSuccess(String requestCode, @NonNull NetworkHelper.BitmapInfo data) {
                // The answer can arrive after the dialog has gone. The check keeps the views of a
                // closed page untouched.
                if (!isActivityFinishing()) {
                    captchaImage.setImageBitmap(data.bitmap);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                if (!isActivityFinishing()) {
                    Utils.showSnackbar(captchaImage, error.message);
                }
            }
        });
    }

    private void submit() {
        String code = codeEditText.getText().toString();
        // An empty field sends nothing and shows no message.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Passing this dialog as the listener sends the outcome through its own overrides,
        // including the onError below.
        new CaptchaVerifyCallback(getActivity(), this, code, action).execute(requestCode);
    }

    /**
     * A wrong code brings a new picture; an error that ends the verification closes the dialog.
     */
    @Override
    public void onError(String requestCode, Error error) {
        // Example: an error whose code Strategy.isSupportedCode rejects shows its message, clears
        // the field and fetches a new picture, and the dialog stays open. A supported code, a null
        // error or a finishing activity falls through to the base class, which dismisses the
        // dialog and passes the error on.
        if (error != null && !Strategy.isSupportedCode(error.code) && !isActivityFinishing()) {
            Utils.showSnackbar(captchaImage, error.message);
            codeEditText.setText("");
            loadImage();
            return;
        }
        super.onError(requestCode, error);
    }

    @Override
    int getVerifyType() {
        // 1 is written as confirmType in the statistics of this dialog.
        return 1;
    }

    @Override
    String getPageCid() {
        return "c_yoda_captcha";
    }

    @Override
    void release() {
        // captchaImage is still null when the view was never created, so the check avoids a crash
        // in onDestroy.
        if (captchaImage != null) {
            captchaImage.setOnClickListener(null);
        }
    }
}
