/*
 * Reads the page's scanType and cardType arguments into a ScanConfig and writes the card type back
 * under that same key. A call without arguments still yields null, but the error listener hears
 * NO_CONFIG first.
 */
package com.meituan.android.edfu.cardscanner.JsHandler;

import com.dianping.titans.js.JsBean;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.constants.ErrorCodes;

/**
 * The plain format ("cardType", "scanType"); a call without arguments is reported to the
 * listener as NO_CONFIG.
 */
public class DefaultJsAdapter extends JsAdapter {

    private final JsErrorListener errorListener;

    public DefaultJsAdapter(JsErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    protected String cardTypeKey() {
        return "cardType";
    }

    @Override
    public ScanConfig buildConfig(JsBean bean) {
        ScanConfig config = super.buildConfig(bean);
        // Null comes only from a bean without argsJson, and it is still returned, so the caller
        // must check it.
        if (config == null) {
            errorListener.onJsError(ErrorCodes.NO_CONFIG, ErrorCodes.getMessage(ErrorCodes.NO_CONFIG));
        }
        return config;
    }
}
