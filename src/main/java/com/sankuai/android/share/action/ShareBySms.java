/*
 * Sends the share text by SMS, choosing the path by API level. On API 19 and above, it targets the
 * default SMS app with an ACTION_SEND text intent. Below 19, it opens the SMS composer through
 * ACTION_VIEW with the mms-sms MIME type and an "sms_body" extra. Each path that makes an attempt
 * reports COMPLETE or FAILED and returns. When no SMS app is found, control falls through to a "no
 * SMS" message and FAILED. Null data does nothing.
 */
package com.sankuai.android.share.action;

import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareBase;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.CommonUtil;

/**
 * 短信分享
 */
public class ShareBySms extends ShareBase {

    public ShareBySms(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {
        // share only forwards to sendSms, which is also public and can be called directly.
        sendSms(data, onShareListener);
    }


    /**
     * Kitkat及以上通过默认短信应用发送文本，
     * 之前的版本通过ACTION_VIEW唤起短信界面
     */
    @TargetApi(19)
    public void sendSms(ShareBaseBean data, OnShareListener onShareListener) {
        // TargetApi(19) only quiets lint; the SDK_INT check below is what keeps
        // getDefaultSmsPackage off older devices.
        if (data != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                // Null when no default SMS app is set; the code then skips to the shared "no SMS"
                // path.
                String smsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                // Content and link are joined with no separator, so "Deal" and "U" give "DealU".
                intent.putExtra(Intent.EXTRA_TEXT, data.getContent() + data.getUrl());
                if (smsPackageName != null) {
                    intent.setPackage(smsPackageName);
                    if (CommonUtil.startActivitySafely(context, intent)) {
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.SMS, OnShareListener.ShareStatus.COMPLETE);
                        }
                    } else {
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.SMS, OnShareListener.ShareStatus.FAILED);
                        }
                    }
                    // Stops the fall-through, so a launch attempt never also shows the "no SMS"
                    // message.
                    return;
                }
            } else {
                PackageManager packageManager = context.getPackageManager();
                Intent insertIntent = new Intent(Intent.ACTION_VIEW);
                insertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                insertIntent.setType("vnd.android-dir/mms-sms");
                // Checked before launching, so an intent nothing can handle ends in the "no SMS"
                // message rather than a failed attempt.
                if (packageManager.queryIntentActivities(insertIntent, 0).size() > 0) {
                    insertIntent.putExtra("sms_body", data.getContent() + data.getUrl());
                    if (CommonUtil.startActivitySafely(context, insertIntent)) {
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.SMS, OnShareListener.ShareStatus.COMPLETE);
                        }
                    } else {
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.SMS, OnShareListener.ShareStatus.FAILED);
                        }
                    }
                    return;
                }
            }
            // Reached on API 19+ with no default SMS app, or below 19 when nothing handles the
            // composer intent.
            ShareHelper.setMessage(context, R.string.share_no_sms);
            if (onShareListener != null) {
                onShareListener.onShareResult(IShareBase.ShareType.SMS, OnShareListener.ShareStatus.FAILED);
            }
        }
    }

}
