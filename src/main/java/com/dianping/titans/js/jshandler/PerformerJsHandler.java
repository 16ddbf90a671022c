/*
 * Runs every method that has no handler class of its own by choosing what to build from the method
 * name. A listed name gets its model, which goes with this handler as delegate to the performer's
 * a; logout, getCityInfo and getUserInfo pass only the delegate to d, b or c. Any other name
 * passes the raw params. The performer answers through successCallback or failCallback, and
 * results forwarded by the host reach the listener it set.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONObject;

/**
 * A call the app answers: its arguments become the method's model and go to the performer given
 * to KNBWebManager; the performer's answer goes back to the caller.
 */
public class PerformerJsHandler extends BaseJsHandler implements IJSHandlerDelegate<TTResult> {

    /**
     * Only one listener is held; a later setOnActivityResultListener replaces it.
     */
    private OnActivityResultListener activityResultListener;

    @Override
    public void exec() {
        AbstractJSBPerformer performer = KNBWebManager.getJsbPerformer();
        if (performer == null) {
            // Without a performer the call fails at once and no model is built.
            jsCallbackErrorMsg("no performer");
            return;
        }
        JSONObject args = jsBean().params;
        // Raw type, so the one handler can be passed where a delegate of TTResult or of
        // JsBridgeResult is expected. Either way answers arrive in successCallback or
        // failCallback, since JsBridgeResult is a TTResult.
        IJSHandlerDelegate delegate = this;
        // method is non-empty when the handler comes from JsHandlerFactory, which keeps this
        // switch from getting null.
        switch (jsBean().method) {
            case "chooseImage":
                performer.a(new ChooseImageTitans(args), delegate);
                break;
            case "playVoice":
                performer.a(new PlayVoiceTitans(args), delegate);
                break;
            case "previewImage":
                performer.a(new PreviewImageTitans(args), delegate);
                break;
            case "downloadImage":
                performer.a(new DownloadImageTitans(args), delegate);
                break;
            case "getFingerprint":
                performer.a(new GetFingerprintTitans(args), delegate);
                break;
            case "bind":
                performer.a(new BindTitans(args), delegate);
                break;
            case "pay":
                performer.a(new PayTitans(args), delegate);
                break;
            case "uploadPhoto":
                performer.a(new UploadPhotoTitans(args), delegate);
                break;
            case "share":
                performer.a(new ShareTitans(args), delegate);
                break;
            case "logout":
                performer.d(delegate);
                break;
            case "getCityInfo":
                performer.b(delegate);
                break;
            case "getUserInfo":
                performer.c(delegate);
                break;
            default:
                // A JsBridgeResult answer is sent as its data object when data is set.
                performer.a(args, (IJSHandlerDelegate<JsBridgeResult>) delegate);
                break;
        }
    }

    @Override
    public Context getContext() {
        return jsHost() != null ? jsHost().getContext() : null;
    }

    @Override
    public void successCallback(TTResult result) {
        // A null result answers with an empty object; BaseJsHandler then adds status "success"
        // only when the result set none.
        jsCallback(result != null ? result.writeToJSON() : new JSONObject());
    }

    @Override
    public void failCallback(TTResult result) {
        JSONObject json = result != null ? result.writeToJSON() : new JSONObject();
        try {
            // Overrides any status the result carried, so a fail answer always reads "fail".
            json.put("status", "fail");
        } catch (Exception ignored) {
        }
        jsCallback(json);
    }

    @Override
    public void setOnActivityResultListener(OnActivityResultListener listener) {
        activityResultListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a listener, forwarded results are ignored.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
