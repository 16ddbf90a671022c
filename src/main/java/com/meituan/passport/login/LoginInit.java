/*
 * Reads the risk and partner settings from the hosting activity's launch intent and writes them
 * into PassportConfig. init runs the risk step, then the partner step. Each step first sets a
 * value from the intent extras. When the intent also carries a data URI with a path, the step then
 * overrides that value from the URI's query parameter, so the URI decides whenever it is present.
 * Any throwable is printed and swallowed, leaving whatever value was set before it.
 */
package com.meituan.passport.login;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.PassportConfig;

/**
 * 从启动参数中读取风控与合作方配置
 */
public class LoginInit{
    FragmentActivity activity;

    public LoginInit(FragmentActivity activity) {
        this.activity = activity;
    }

    public void init() {
        applyRiskFlag();
        applyPartner();
    }

    private Intent getIntent() {
        return activity.getIntent();
    }

    private void applyRiskFlag() {
        try {
            // Only the presence of the extra is checked and its value is never read, so an extra
            // of needrisk=false still turns risk on.
            if (getIntent().hasExtra("needrisk")) {
                PassportConfig.setNeedRisk(true);
            } else {
                PassportConfig.setNeedRisk(false);
            }
            Uri uri = getIntent().getData();
            // When a URI with a path exists, the extra-based decision is discarded, and a missing
            // or empty needrisk query parameter resets risk to false.
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("needrisk"))) {
                    PassportConfig.setNeedRisk(true);
                } else {
                    PassportConfig.setNeedRisk(false);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void applyPartner() {
        try {
            if (getIntent().hasExtra("partner")) {
                // -1 is the default both when the extra is absent and as the fallback inside
                // getIntExtra.
                PassportConfig.setPartner(getIntent().getIntExtra("partner", -1));
            }else{
                PassportConfig.setPartner(-1);
            }
            Uri uri = getIntent().getData();
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("partner"))) {
                    int partner;
                    // A non-numeric query value such as partner=abc falls back to -1 here instead
                    // of escaping to the outer catch, which would leave the extra-based value in
                    // place.
                    try {
                        partner = Integer.parseInt(uri.getQueryParameter("partner"));
                    } catch (NumberFormatException e) {
                        partner = -1;
                    }
                    PassportConfig.setPartner(partner);
                } else {
                    PassportConfig.setPartner(-1);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
