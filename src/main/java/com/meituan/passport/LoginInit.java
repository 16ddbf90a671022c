/*
 * Copies two launch options from the hosting activity's intent into the shared PassportConfig:
 * whether risk checks are needed, and the partner id. Each option is read first from the intent
 * extras and then, if the intent carries a data URI with a path, from that URI's query parameters,
 * which override the extra. Any Throwable is printed and swallowed, so a failure partway leaves
 * whatever value was set last.
 */
package com.meituan.passport;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class LoginInit {

    FragmentActivity activity;

    public LoginInit(FragmentActivity activity) {
        this.activity = activity;
    }

    private Intent getIntent() {
        return activity.getIntent();
    }

    private void applyNeedRisk() {
        try {
            // Only the presence of the extra counts, not its value, so a "needrisk" extra holding
            // false still turns risk on.
            if (getIntent().hasExtra("needrisk")) {
                PassportConfig.setNeedRisk(true);
            } else {
                PassportConfig.setNeedRisk(false);
            }

            Uri uri = getIntent().getData();
            // A data URI with a path overrides the extra: an extra "needrisk" plus a URI without
            // that parameter ends up false.
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("needrisk"))) {
                    PassportConfig.setNeedRisk(true);
                } else {
                    PassportConfig.setNeedRisk(false);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void applyPartner() {
        try {
            if (getIntent().hasExtra("partner")) {
                // getIntExtra yields -1 when the extra is not stored as an int, which
                // PassportConfig treats as no partner.
                PassportConfig.setPartner(getIntent().getIntExtra("partner", -1));
            } else {
                PassportConfig.setPartner(-1);
            }

            Uri uri = getIntent().getData();
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("partner"))) {
                    // For "partner=abc" parsing fails and -1 is stored, so getEffectivePartner
                    // falls back to the default partner.
                    int partner = -1;
                    try {
                        partner = Integer.parseInt(uri.getQueryParameter("partner"));
                    } catch (NumberFormatException e) {
                        // not a number: fall back to no partner
                    }
                    PassportConfig.setPartner(partner);
                } else {
                    PassportConfig.setPartner(-1);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void apply() {
        applyNeedRisk();

        applyPartner();
    }

}
