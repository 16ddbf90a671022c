/*
 * Shows the about screen: a version line, links to the terms and privacy pages opened in the
 * browser, and an environment label driven by the env string. Tapping the secrecy view counts
 * taps, and from the tenth tap on a dialog offers open and close actions handled by
 * OpenDebugListener and CloseDebugListener.
 */
package com.sankuai.meituan.pai.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * 关于页面
 */
public class AboutMeituanPaiActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.ver)
    private TextView versionView;
    @InjectView(R.id.icon)
    private ImageView logoView;
    @InjectView(R.id.terms)
    private TextView agreementView;
    @InjectView(R.id.privacy)
    private TextView policyView;
    @InjectView(R.id.secrecy_view)
    private TextView secretView;
    @InjectView(R.id.env_label)
    private TextView envLabelView;

    /**
     * Counts secrecy-view taps for this activity instance and is never reset here.
     */
    int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);

        final String env = "online";
        // With env set to "online" the label is hidden; "st" and "test" would show a Chinese
        // environment name.
        if ("online".equals(env)) {
            envLabelView.setVisibility(View.GONE);
        } else if ("st".equals(env)) {
            envLabelView.setVisibility(View.VISIBLE);
            envLabelView.setText("线上测试");
        } else if ("test".equals(env)) {
            envLabelView.setVisibility(View.VISIBLE);
            envLabelView.setText("线下测试");
        } else {
            envLabelView.setVisibility(View.GONE);
        }
        setTitle("关于");
        // The version line is the come_clause string with a fixed version number appended.
        versionView.setText(getString(R.string.come_clause) + "3.2.1");
        bindClickListeners();
        PushAgent.getInstance(this).onAppStart();
    }

    private void bindClickListeners() {
        logoView.setOnClickListener(this);
        logoView.setSoundEffectsEnabled(false); // 关闭点击音效
        agreementView.setOnClickListener(this);
        policyView.setOnClickListener(this);
        secretView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.terms:
            // Each link's URL comes from a string resource and opens in whatever app handles
            // ACTION_VIEW.
            Uri copyright = Uri.parse(getString(R.string.terms_url));
            startActivity(new Intent(Intent.ACTION_VIEW, copyright));
            break;
        case R.id.privacy:
            Uri privacy = Uri.parse(getString(R.string.privacy_url));
            startActivity(new Intent(Intent.ACTION_VIEW, privacy));
            break;
        case R.id.secrecy_view:
            showDebugDialog();
            break;
        }
    }

    public static String getTermsUrl() {
        // Builds the terms address from the server base URL, separate from the terms_url resource
        // that onClick uses.
        return ServerConfig.BASE_URL + "/about/terms";
    }

    private void showDebugDialog() {
        tapCount++;
        // The dialog first appears on the tenth tap, and a new one opens on every tap after that.
        if (tapCount >= 10) {
            new AlertDialog.Builder(this)
                    .setTitle("ahhh~~~")
                    .setMessage("are you sure?")
                    .setPositiveButton(
                            "open", new OpenDebugListener(this)
                    )
                    .setNegativeButton(
                            "close", new CloseDebugListener(this)
                    )
                    .show();
        }
    }
}
