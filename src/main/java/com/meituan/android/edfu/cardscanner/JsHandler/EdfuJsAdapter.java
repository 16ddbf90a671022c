package com.meituan.android.edfu.cardscanner.JsHandler;

/**
 * The Edfu format (calls that carry an "appID"): the card type is "type".
 */
public class EdfuJsAdapter extends JsAdapter {
    @Override
    protected String cardTypeKey() {
        return "type";
    }
}
