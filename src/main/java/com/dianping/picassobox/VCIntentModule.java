/*
 * Lets a script open an app scheme in a new Activity and get a JSON result back from it.
 * openSchemeForResult builds a VIEW intent from the "scheme" param and adds "info" as the
 * "IntentData" extra when it is not empty. It registers a listener on the host and then starts the
 * Activity for a result. The target page calls setResult, which stores its param as the
 * "ResultData" string with RESULT_OK. When that Activity finishes, the listener parses that string
 * and passes it to the success callback. The listener must be set before the Activity starts so
 * the returning result has a receiver.
 */
package com.dianping.picassobox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picasso调用App Scheme
 * picassoController.openSchemeForResult(options, function(resultObj){
 * // 目标页面通过 picassoController.setResult(resultObj) 返回resultObj
 * }, function(fail){
 * 失败返回fail
 * });
 */
@PCSBModule(stringify = true)
@Keep
public class VCIntentModule {

    /**
     * Request code that the listener checks, so results from other Activities started by the same
     * host are ignored.
     */
    private static final int REQ_OPENSCHEME_FOR_RESULT = 101;

    @Keep
    @PCSBMethod(name = "openSchemeForResult")
    public void openSchemeForResult(final PCSHost host, JSONObject param, final PCSCallback callback) {
        // Only PicassoVCHost can take a result listener, so any other host fails at once.
        if (!(host instanceof PicassoVCHost)) {
            callback.onFail(new JSONBuilder().put("errMsg", "Only support in PicassoVCHost").toJSONObject());
        } else {
            // optString gives "" and optBoolean gives false for missing keys, so a call without
            // "external" stays inside this app.
            String scheme = param.optString("scheme");
            String info = param.optString("info");
            boolean external = param.optBoolean("external");

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(scheme));
                if (!TextUtils.isEmpty(info)) {
                    intent.putExtra("IntentData", info);
                }
                // Setting the package limits resolution to this app's own Activities.
                if (!external) {
                    // 内部跳转，限定在本应用内
                    intent.setPackage(host.getContext().getPackageName());
                }

                ((PicassoVCHost) host).setActivityResultListener(new PicassoVCHost.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // When the target page finishes without calling setResult, Android returns
                        // null data and neither callback runs.
                        if (requestCode == REQ_OPENSCHEME_FOR_RESULT && data != null) {
                            String result = data.getStringExtra("ResultData");
                            try {
                                // A missing "ResultData" gives an empty object, so the script
                                // always receives an object on success.
                                JSONObject resultObj = result != null ? new JSONObject(result) : new JSONObject();
                                callback.onSuccess(resultObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparseable result text is still reported as success, with an
                                // empty object.
                                callback.onSuccess(new JSONObject());
                            }
                        }
                    }
                });

                ((Activity) host.getContext()).startActivityForResult(intent, REQ_OPENSCHEME_FOR_RESULT);
            } catch (Exception e) {
                // Covers a scheme that no Activity handles and a host context that is not an
                // Activity; the script then gets onFail with no payload.
                e.printStackTrace();
                callback.onFail(null);
            }
        }
    }

    @Keep
    @PCSBMethod(name = "setResult")
    public void setResult(final PCSHost host, JSONObject param, final PCSCallback callback) {
        // setResult needs the current page to be an Activity, because it sets that Activity's
        // result.
        if (!(host.getContext() instanceof Activity)) {
            callback.onFail(new JSONBuilder().put("errMsg", "Only support in Activity").toJSONObject());
        } else {
            Intent intent = new Intent();
            // A null param leaves out "ResultData", which the opener's listener turns into an
            // empty object.
            if (param != null) {
                intent.putExtra("ResultData", param.toString());
            }
            ((Activity) host.getContext()).setResult(Activity.RESULT_OK, intent);
            // This only records the result; it reaches the opener after this Activity finishes.
            callback.onSuccess(null);
        }
    }



}
