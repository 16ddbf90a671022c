/*
 * Opens the system SMS composer, prefilled with the given recipients and body. No callback is sent
 * on any path. With no host or empty content it returns silently. If starting the activity throws,
 * a short snackbar message is shown instead.
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.util.UIUtil;

public class SendSMSJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String recipients = jsBean().params.optString("recipients");
        String content = jsBean().params.optString("content");
        JsHost jsHost = jsHost();
        if (jsHost == null || TextUtils.isEmpty(content)) {
            return;
        }
        // With no recipients the URI is just "smsto:", so the composer opens with no recipient
        // filled in.
        Uri uri = Uri.parse("smsto:"
                + (TextUtils.isEmpty(recipients) ? "" : recipients));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", content);
        try {
            jsHost.startActivity(it);
        } catch (Exception e) {
            UIUtil.showShortSnackbar(jsHost.getActivity(), jsHost.getContext().getString(R.string.knb_not_install_message));
        }
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
