package com.sankuai.meituan.android.knb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.JsHandlerReportImpl;
import com.dianping.titans.js.jshandler.JsHandlerReportStrategy;
import com.dianping.titans.js.jshandler.JsHandlerVerifyImpl;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategy;

import org.json.JSONObject;

public class KNBInterface {
    private KNBWebCompatDelegate delegate;

    /**
     * One report strategy and one verify strategy are created per bridge and shared by every
     * handler it creates.
     */
    private JsHandlerReportStrategy reportStrategy;
    private JsHandlerVerifyStrategy verifyStrategy;

    public KNBInterface(KNBWebCompatDelegate knbWebCompatDelegate) {
        delegate = knbWebCompatDelegate;

        reportStrategy = new JsHandlerReportImpl();
        verifyStrategy = new JsHandlerVerifyImpl();
    }

    @JavascriptInterface
    public void sendMessage(final String message) {
        // 在主线程中处理JS消息
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null message throws here and is swallowed by the catch below; a message
                    // with any other prefix is ignored.
                    if (message.startsWith("js://_")) {
                        JsHandler jsHandler = JsHandlerFactory.createJsHandler(delegate, message);
                        if (jsHandler != null) {
                            jsHandler.setJsHandlerVerifyStrategy(verifyStrategy);
                            jsHandler.setJsHandlerReportStrategy(reportStrategy);
                            jsHandler.doExec();
                            // Registration happens only after doExec has run, and only when the
                            // factory returned a handler.
                            delegate.addJsHandler(jsHandler);
                        }
                    } else if (message.startsWith("{")) {
                        delegate.onMessage(new JSONObject(message));
                    }
                } catch (Throwable e) {
                    // Failures, including malformed JSON and handler errors, are logged only in
                    // debug mode and otherwise dropped.
                    if (KNBWebManager.isDebug()) {
                        Log.e("knb_", null, e);
                    }
                }
            }
        });
    }
}
