/*
 * Hands the share to an email app through a mailto SENDTO intent. The subject is the
 * email-specific title, and the body is the content followed by the link. If no activity takes the
 * intent, a "no email client" message is shown. Null data does nothing, and the listener is never
 * called.
 */
package com.sankuai.android.share.action;

import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareBase;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.CommonUtil;

/**
 * 邮件分享
 */
public class ShareByEmail extends ShareBase {

    public ShareByEmail(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {
        if (data != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, data.getTitleByType(IShareBase.ShareType.EMAIL));
            // Content and link are joined with no separator, so "Hi" and "U" give "HiU".
            intent.putExtra(Intent.EXTRA_TEXT, data.getContent() + data.getUrl());
            if (!CommonUtil.startActivitySafely(context, intent)) {
                ShareHelper.setMessage(context, R.string.share_no_email_client);
            }
        }
    }
}
