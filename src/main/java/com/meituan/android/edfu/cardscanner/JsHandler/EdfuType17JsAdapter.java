package com.meituan.android.edfu.cardscanner.JsHandler;

/**
 * The Edfu format of card type 17: the same arguments and answer as the other Edfu types.
 */
public class EdfuType17JsAdapter extends EdfuJsAdapter {
}
