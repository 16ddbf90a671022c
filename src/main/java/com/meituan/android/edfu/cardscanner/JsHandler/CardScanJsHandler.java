/*
 * Turns a JavaScript call into a card scan. exec picks a JsAdapter from the call's arguments,
 * registers a one-shot ScanCallback with CardScannerManager, builds a ScanConfig and starts the
 * scan on the host activity. The callback turns the scan result or error into a JS callback and
 * then unregisters itself, so each call is answered at most once through it. DefaultJsAdapter
 * receives this handler as its error listener, and anything it reports through onJsError is passed
 * on to the JS side as an error.
 */
package com.meituan.android.edfu.cardscanner.JsHandler;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;

import org.json.JSONObject;

/**
 * 卡片识别扫描 js 接口
 */
public class CardScanJsHandler extends BaseJsHandler implements JsErrorListener {

    private static final String KEY_APP_ID = "appID";

    private static final String TAG = CardScanJsHandler.class.getSimpleName();

    private JsAdapter jsAdapter;

    /**
     * Kept in a final field so that the same instance is both added and removed. Removing it after
     * either outcome stops this handler from receiving results of later scans.
     */
    private final com.meituan.android.edfu.cardscanner.CardScannerManager.ScanCallback callback = new com.meituan.android.edfu.cardscanner.CardScannerManager.ScanCallback() {
        @Override
        public void onResult(int result, RecognizeResult recognizeResult) {
            // jsAdapter is assigned in exec before this callback is registered, so it is set by
            // the time a result arrives.
            JSONObject json = jsAdapter.buildResult(result, "", recognizeResult);
            jsCallback(json);
            com.meituan.android.edfu.cardscanner.CardScannerManager.getInstance().removeCallback(this);
        }

        @Override
        public void onError(int code, String msg) {
            jsCallbackError(code, msg);
            com.meituan.android.edfu.cardscanner.CardScannerManager.getInstance().removeCallback(this);
        }
    };

    @Override
    public void exec() {
        // The check is a substring test on the raw argument text, so "appID" appearing anywhere in
        // it selects the non-default adapters. For example, args {"appID":…, "type":17} pick
        // EdfuType17JsAdapter. optInt returns 0 when "type" is absent, which falls through to
        // EdfuJsAdapter.
        if(jsBean().args.contains(KEY_APP_ID)) {
            if(jsBean().argsJson.optInt("type") == 17) {
                jsAdapter = new EdfuType17JsAdapter();
            } else {
                jsAdapter = new EdfuJsAdapter();
            }
        } else {
            jsAdapter = new DefaultJsAdapter(this);
        }

        boolean bActivityValid = jsHost().getActivity() != null;
        if(bActivityValid) {
            // The callback is registered before the config is built. If the adapter returns no
            // config, the callback is removed again and no scan starts. No reply is sent from this
            // method in that case.
            com.meituan.android.edfu.cardscanner.CardScannerManager.getInstance().addCallback(callback);
            ScanConfig config = jsAdapter.buildConfig(jsBean());
            if(config == null) {
                com.meituan.android.edfu.cardscanner.CardScannerManager.getInstance().removeCallback(callback);
                return;
            }
            com.meituan.android.edfu.cardscanner.CardScannerManager.getInstance().startScan(jsHost().getActivity(), config);
        } else {
            // Without a host activity, error 1000 is returned at once and no callback is
            // registered.
            jsCallbackError(1000, com.meituan.android.edfu.cardscanner.constants.ErrorCodes.getMessage(1000));
        }
    }

    @Override
    public String getSignature() {
        return "fQdvfG9rhcwTbEvYdmIiIL7vnutK2Y4fZ6X4uEYukGMk88RZ9Nt6/zKS1Nhs9zo6ojtDvgw6LhWWJz7lIzGBTg==";
    }

    @Override
    public void onJsError(int code, String message) {
        jsCallbackError(code, message);
    }
}
