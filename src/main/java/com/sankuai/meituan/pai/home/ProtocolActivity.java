/*
 * Shows a user-agreement dialog that cannot be cancelled, over the splash layout, with clickable
 * links that open the agreement and privacy pages in a viewer activity. Agreeing stores the
 * choice, notifies the application and opens either the welcome guide or the main activity.
 * Refusing opens a quit dialog, which either reopens the agreement dialog or finishes the
 * activity. The two dialogs refer to each other through fields, so both must exist before any
 * button is pressed.
 */
package com.sankuai.meituan.pai.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.base.widget.CommonDialog.AlertDialogBuilder;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.SpUtils;

public class ProtocolActivity extends BaseActivity {

    /**
     * It is read from FIRST_OPEN with false as the default. False, including when the key was
     * never written, leads acceptProtocol to the welcome guide; true leads it to the main
     * activity.
     */
    private boolean isFirstOpen;
    private AlertDialog protocolDialog;
    private AlertDialog quitDialog;

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_splash);
        isFirstOpen = SpUtils.getBoolean(this, SpUtils.FIRST_OPEN, false);
        TextView contentView = new TextView(this);
        int padding = DipAndPxUtils.dip2px(this, 10.0F);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setTextSize(15);
        contentView.setTextColor(getResources().getColor(R.color.black2));
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        contentBuilder.append(getResources().getString(R.string.user_protocol_message));
        // Each link span overrides its drawing to show a blue colour with no underline.
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebPage("https://h5.pai.example/app/protocol.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_29A0E6));
                ds.setUnderlineText(false);
            }
        };
        String userAggrement = getResources().getString(R.string.user_protocol_name);
        // The message must contain the link name: indexOf returns -1 when it is absent, and
        // setSpan rejects a negative start.
        int start = contentBuilder.toString().indexOf(userAggrement);
        // The span covers exactly the matched text; with INCLUSIVE_EXCLUSIVE, text inserted at its
        // start would join the span, but text inserted at its end would not.
        contentBuilder.setSpan(userAgreement, start, start + userAggrement.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebPage("https://h5.pai.example/app/privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_29A0E6));
                ds.setUnderlineText(false);
            }
        };
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        start = contentBuilder.toString().indexOf(privacyPolicy);
        contentBuilder.setSpan(privacyAgreement, start, start + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentView.setText(contentBuilder);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        protocolDialog = new AlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.user_protocol_title))
                .setPositiveButton(R.string.user_protocol_agree_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPrivacyAgreed();
                        acceptProtocol();
                        finish();
                    }
                }).setNegativeButton(R.string.user_protocol_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // quitDialog is assigned further down in onCreate, but clicks are handled
                        // only after onCreate returns, so the field is set by then.
                        quitDialog.show();
                    }
                }).setView(contentView)
                .create();
        // With cancelling turned off, Back and outside touches cannot close the dialog, so the
        // user must pick one of its buttons.
        protocolDialog.setCancelable(false);
        protocolDialog.show();

        quitDialog = new AlertDialogBuilder(this)
                .setTitle(R.string.user_protocol_need_agree_title)
                .setPositiveButton(R.string.user_protocol_go_agree, (dialog, which) -> {
                    dialog.dismiss();
                    // Going back reopens the same protocolDialog instance, keeping the text and
                    // links built earlier.
                    protocolDialog.show();
                }).setNegativeButton(R.string.user_protocol_quit_app, (dialog, which) -> finish())
                .create();
        quitDialog.setCancelable(false);
    }

    private void acceptProtocol() {
        // The choice is stored under "agree_protocol" before the application is notified and the
        // next screen is opened.
        SpUtils.putBoolean(this, "agree_protocol", true);
        PaiApplication.getInstance().onProtocolAgreed();
        if (!isFirstOpen) {
            openWelcomeGuide();
        } else {
            openMainActivity();
        }
    }

    private void openWelcomeGuide() {
        startActivity(new Intent(this, WelcomeGuideActivity.class));
        finish();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The URL goes to any activity that handles ACTION_VIEW for it; this activity stays open
     * underneath.
     */
    private void openWebPage(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }
}
