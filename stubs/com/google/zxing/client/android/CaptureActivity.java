// Stand-in for the (customised) capture screen of the ZXing Barcode Scanner app, which no registry
// serves: the camera preview with a bottom bar the subclass gives, the torch, and the hand-off of a
// decoded code. The camera is a device: the decoder that would read its frames calls handleDecode.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ResultParser;

public class CaptureActivity extends Activity {

    protected CameraManager cameraManager;
    private TextView resultView;
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        resultView = new TextView(this);
        resultView.setVisibility(View.GONE);
        root.addView(resultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View bottom = getBottomView();
        if (bottom != null) {
            root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setContentView(root);
        cameraManager = new CameraManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    /** The decoder's hand-off: the scan time is reported, then the result is handled. */
    public void handleDecode(Result rawResult) {
        statisticScanTime(0, (int) (System.currentTimeMillis() - startTime), null, rawResult.getText());
        handleDecodeResult(rawResult, new ResultHandler(ResultParser.parseResult(rawResult)));
    }

    protected void handleDecodeResult(Result rawResult, ResultHandler handler) {
        showDecodeResultInView(rawResult, handler);
    }

    /** Shows the decoded contents over the preview. */
    protected void showDecodeResultInView(Result rawResult, ResultHandler handler) {
        resultView.setText(handler.getDisplayContents());
        resultView.setVisibility(View.VISIBLE);
    }

    /** Told by the camera when the torch goes on or off. */
    public void onTorchStatusChanged(boolean newSetting) {
    }

    /** Where the scanner's statistics go; this stand-in reports nowhere. */
    protected void statisticScanTime(int captureType, int captureValue, String value, String value2) {
    }

    /** The camera could not be opened. */
    protected void displayFrameworkBugMessageAndExit() {
        finish();
    }

    /** The screen's own bottom bar, under the preview; none by default. */
    protected View getBottomView() {
        return null;
    }
}
