// Stand-in for the ZXing Barcode Scanner app's result handler (not served by any registry): a
// decoded code's parsed result, as the capture screen shows it.
package com.google.zxing.client.android.result;

import com.google.zxing.client.result.ParsedResult;

public class ResultHandler {

    private final ParsedResult result;

    public ResultHandler(ParsedResult result) {
        this.result = result;
    }

    public ParsedResult getResult() {
        return result;
    }

    public CharSequence getDisplayContents() {
        return result.getDisplayResult().replace("\r", "");
    }
}
