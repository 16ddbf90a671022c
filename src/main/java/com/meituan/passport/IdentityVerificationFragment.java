/*
 * Shows the account that a login ticket belongs to in a dialog and reports the outcome through a
 * PublishSubject exposed by getLoginObservable. onViewCreated reads the mobile, ticket and country
 * code from the arguments, shows the formatted mobile and starts a ticket check. A successful
 * check fills in the name and avatar, and a failed one shows a page with a reload button. Choosing
 * the not-confirm button shows signup tips, and confirming those runs a ticket login with device
 * ids whose result feeds the subject. The confirm button, cancel and the toolbar icon each end the
 * dialog with an error.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.dialogs.SimpleTipsWithContinueButton;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.plugins.ImageDownloadHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.TicketLoginCheckService;
import com.meituan.passport.utils.ActionBarMockUtils;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.Utils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class IdentityVerificationFragment extends DialogFragment implements FailedCallbacks, SuccessCallBacks, ImageDownloadHook.DownloadCallbacks {

    private ImageView avatarView;
    private TextView nameView;
    private String mobile;
    private String countryCode;
    private String ticket;
    private View normalPage;
    private View failedPage;

    /**
     * Sizes and colours come from the shared action-bar style. The toolbar icon is wired to
     * onRetryClick.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        ActionBarMockUtils.ActionBarMockStyle style = ActionBarMockUtils.createStyle(getActivity());
        toolbar.setBackground(style.background);
        toolbar.getLayoutParams().height = style.actionBarSize;
        TextView title = (TextView) toolbar.findViewById(R.id.yoda_fragment_toolbar_title);
        title.setTextColor(style.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        title.setText(R.string.passport_title_identify_confirm);
        ImageButton imageButton = (ImageButton) toolbar.findViewById(R.id.yoda_fragment_toolbar_icon);
        imageButton.getLayoutParams().height = style.actionBarSize;
        imageButton.getLayoutParams().width = style.actionBarSize;
        imageButton.setImageDrawable(style.homeIndicator);
        imageButton.setOnClickListener(v -> onRetryClick(v));
    }

    private void onVerifyLocked(View v) {
        // Dismisses the dialog, then sends an ApiException with code 1 to subscribers.
        dismiss();
        resultSubject.onError(new ApiException("由于您二次验证没有通过，请24小时后再试", 1, ""));
    }

    private void showSignupTips(View view) {
        // Shows a tips dialog whose continue button leads to onTipsConfirmed.
        SimpleTipsWithContinueButton.Builder.newBuilder().setContinueListener((dialog, which) -> onTipsConfirmed(dialog, which)).setContinueText(getString(R.string.passport_confirm2)).setMessage(getString(R.string.passport_identify_confirm_signup_tips)).build().show(getFragmentManager(), "tips");
    }

    /**
     * Uses the ticket from the arguments together with the uuid and fingerprint passed in.
     */
    Observable ticketLogin2(String uuid, String fingerprint) {
        return NetUtils.getApi().ticketLogin(ticket, uuid, fingerprint);
    }

    void onTipsConfirmed(DialogInterface dialog, int which) {
        // The ticket login runs with the device ids, and its user or error is passed straight into
        // resultSubject.
        ObservableUtils.observeWithDeviceIds(this::ticketLogin2).subscribe(resultSubject);
    }

    @Override
    public void onImageDownloaded(Bitmap bm) {
        // Draws the downloaded avatar as a round bitmap at its own width.
        avatarView.setImageBitmap(Utils.toRoundBitmap(bm, bm.getWidth(), 0));
    }

    void onRetryClick(View v) {
        // Sends a null error, so subscribers get an error with no exception attached, then
        // dismisses.
        resultSubject.onError(null);
        dismiss();
    }

    public void showUserInfo(UserBaseInfo baseInfo) {
        // Does nothing once the fragment is detached or when no info arrived.
        if (!isAdded() || baseInfo == null) {
            return;
        }
        normalPage.setVisibility(View.VISIBLE);
        failedPage.setVisibility(View.GONE);
        nameView.setText(baseInfo.nickname);
        if (!TextUtils.isEmpty(baseInfo.avatar)) {
            PassportPlugins.getInstance().getImageDownloadHook().download(baseInfo.avatar, this);
        }
    }

    @Override
    public boolean onFailed(ApiException e, boolean isLogin) {
        // Swaps to the failed page only while attached, and returns true either way.
        if (isAdded()) {
            failedPage.setVisibility(View.VISIBLE);
            normalPage.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onSuccess(Object data) {
        showUserInfo((UserBaseInfo) data);
    }

    @Override
    public void onImageFailed() {
        avatarView.setImageResource(R.drawable.passport_account_avatar_default);
    }

    public Observable<User> getLoginObservable() {
        // A PublishSubject replays nothing, so callers must subscribe before the dialog emits.
        return resultSubject.asObservable();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or outside-tap cancellation reports the same code-1 ApiException as the confirm
        // button.
        resultSubject.onError(new ApiException("由于您二次验证没有通过，请24小时后再试", 1, ""));
    }

    private final PublishSubject<User> resultSubject = PublishSubject.create();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A style of 0 is the normal dialog style, themed with PassportBase.
        setStyle(0, R.style.PassportBase);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_fragment_identify_verify, container, false);
        setupToolbar((Toolbar) rootView.findViewById(R.id.yoda_fragment_toolbar));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) view.findViewById(R.id.identify_verify_image);
        nameView = (TextView) view.findViewById(R.id.identify_verify_name);
        TextView mobileView = (TextView) view.findViewById(R.id.identify_verify_mobile);
        failedPage = view.findViewById(R.id.identify_verify_page_failed);
        normalPage = view.findViewById(R.id.identify_verify_page_normal);
        //绑定视图
        view.findViewById(R.id.identify_verify_confirm).setOnClickListener((v -> onVerifyLocked(v)));
        view.findViewById(R.id.identify_verify_not_confirm).setOnClickListener((v -> showSignupTips(v)));


        Bundle args = getArguments();
        // Missing keys fall back to an empty mobile and ticket and a "86" country code. With no
        // arguments at all, the fields stay null.
        if (args != null) {
            mobile = args.getString("mobile", "");
            ticket = args.getString("ticket", "");
            countryCode = args.getString("countryCode", "86");
        }

        //处理下手机号
        int parsedCountryCode = 86;
        // For example, "852" parses to 852, while a non-numeric or null code leaves 86 for
        // choosing the phone formatter.
        try {
            parsedCountryCode = Integer.parseInt(countryCode);
        } catch (Exception e) {
            // 解析失败时使用默认区号
        }
        String phoneNumber = ControlerInstance.getInstance().getPhoneControler(parsedCountryCode).formatPhone(mobile);
        //展示手机号
        mobileView.setText(Utils.getFormattedText(getContext(), R.string.passport_identify_confirm_text, "+" + countryCode + " " + phoneNumber));
        // The check starts as soon as the view exists, using the ticket from the arguments.
        INetWorkService service = new TicketLoginCheckService();
        service.setParams(new OneParam(Param.of(ticket)));

        service.setFragment(this);
        service.setSuccessCallbacks(this);
        service.setFailedCallbacks(this);
        service.start();
        // The service is itself the click listener, so reload runs the same check again.
        view.findViewById(R.id.identify_verify_reload).setOnClickListener(service);
        // Both pages stay hidden until the check reports success or failure.
        failedPage.setVisibility(View.GONE);
        normalPage.setVisibility(View.GONE);
    }
}
