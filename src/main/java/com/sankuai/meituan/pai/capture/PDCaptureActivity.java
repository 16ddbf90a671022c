/*
 * Scans codes with the zxing capture screen and acts on the result: handleDecodeResult sends URI
 * results to handleScannedUri and everything else to the parent's on-screen display. In debug
 * builds, handleScannedUri picks a mock-registration flow or an in-app web page for some URI
 * forms; otherwise it asks the user before opening the link. Each startActivity(Intent) call on
 * this activity passes through routeToOwnPackage, which pins intents with a listed scheme to this
 * app's package. The bottom bar holds a torch button whose on/off state lives in the button's tag.
 * The click handler and statisticScanTime both read that tag, and statisticScanTime resets it
 * after each report.
 */
package com.sankuai.meituan.pai.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.widget.view.GAHelper;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PDCaptureActivity extends CaptureActivity {

    private static final String barcodeScanType = "barcodescan";

    private ImageView lightButton;

    private TextView flashLightText;

    private View bottomView;

    private boolean torchOn = false;

    private static final String className = PDCaptureActivity.class.getSimpleName();

    /**
     * Entries are lowercase, and routeToOwnPackage lowercases the scheme before looking it up, so
     * the match ignores case.
     */
    private ArrayList<String> schemeWhitelist = new ArrayList<String>(Arrays.asList("dianping", "meituanpayment", "imeituan", "paidian"));

    /**
     * Sets the intent's package to this app when its scheme is listed, so Android resolves it only
     * among this app's components. An intent with no data, such as an explicit component intent,
     * has a null scheme and is left untouched. Example: scheme "Paidian" lowercases to "paidian",
     * which is listed, while "https" is not and may still open another app.
     */
    private void routeToOwnPackage(Intent intent) {
        if (intent == null) {
            return;
        }
        String scheme = intent.getScheme();
        if (!TextUtils.isEmpty(scheme) && schemeWhitelist.contains(scheme.toLowerCase())) {
            intent.setPackage(getPackageName());
        }
    }

    private void handleScannedUri(final Uri uri) {
        if (uri == null) {
            return;
        }
        // Query-prefix checks choose the branch; getQuery() is tested for null first because
        // startsWith on null would throw.
        if (BaseConfigCommon.isDebug() && "http".equals(uri.getScheme()) && uri.getQuery() != null && uri.getQuery().startsWith("_=*__*")) {
            handleUrlText(uri.toString());
        } else if (BaseConfigCommon.isDebug() && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getQuery() != null && uri.getQuery().startsWith("_=0__0&uid=")) {
            // Configures Statistics with the scanned URI, then registers the same URI with
            // NVAppMockManager while a progress dialog covers the screen.
            Statistics.enableDebug();
            Statistics.enableMock();
            Statistics.setMockUri(uri);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在注册请稍后");
            progressDialog.show();

            // Both callbacks dismiss the progress dialog; success goes to navigateToHome, which
            // leaves this screen, and failure shows a snackbar and finishes.
            NVAppMockManager.getInstance().register(uri.toString(), new NVAppMockManager.RegisterCallback() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    navigateToHome(uri);
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog.dismiss();
                    new SnackbarBuilder(PDCaptureActivity.this, "注册失败:", -1).show();
                    finish();
                }
            });
        } else if (BaseConfigCommon.isDebug() && ("imeituan".equals(uri.getScheme())) && (uri.getQuery() != null)) {
            // Opens the link's url query parameter inside PaiKNBActivity through an explicit
            // component, so routeToOwnPackage leaves it alone; a missing parameter puts a null
            // extra.
            Intent intent = new Intent(this, PaiKNBActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            startActivity(intent);
            finish();
        } else {
            // Asks before opening: confirming sends an ACTION_VIEW intent for the URI and reports
            // RESULT_OK, while cancelling just finishes.
            Dialog dialog = new AlertDialog.Builder(this).setMessage(uri.toString()).setTitle("是否打开此链接？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // startActivity throws when no app handles the URI; the error
                                    // is printed and the activity still sets its result and
                                    // finishes.
                                    try {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                    .setNegativeButton("取消 ",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).create();
            // Any dismissal, including back or a touch outside, also finishes the activity, so
            // closing the dialog by any means ends the scan screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    private void handleUrlText(final String data) {
    }

    /**
     * 更新手电筒的显示文案和图标
     *
     * @param torchOn true 表示打开状态，否则关闭状态
     */
    private void updateFlashLightView(boolean torchOn) {
        // The icon and text show the action the next tap performs: with the torch on, they offer
        // to turn it off. The tag keeps the state as a Boolean for the click handler and
        // statisticScanTime.
        if (lightButton != null) {
            lightButton.setImageResource(torchOn ? R.drawable.flash_light_off : R.drawable.flash_light_on);
            lightButton.setTag(torchOn);
        }
        if (flashLightText != null) {
            flashLightText.setText(torchOn ? R.string.flash_light_turn_off : R.string.flash_light_turn_on);
        }
    }

    private void navigateToHome(Uri uri) {
        String url = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
        new SnackbarBuilder(PDCaptureActivity.this, "注册成功:", -1).show();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://home"));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * The empty body replaces the parent's handling, so nothing is shown and the activity is not
     * closed from here.
     */
    @Override
    protected void displayFrameworkBugMessageAndExit() {
    }


    /**
     * Inflates the bottom bar once and caches its views. Later calls reuse them but still reset
     * the torch display to off and attach a fresh click listener.
     */
    @Override
    protected View getBottomView() {
        if (bottomView == null) {
            bottomView = LayoutInflater.from(this).inflate(R.layout.base_dpcapture, null, false);
        }
        if (lightButton == null) {
            lightButton = (ImageView) bottomView.findViewById(R.id.lightbutton);
        }
        if (flashLightText == null) {
            flashLightText = (TextView) bottomView.findViewById(R.id.flash_light_text);
        }

        updateFlashLightView(false);
        lightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the state from the tag, treating a missing or non-Boolean tag as off.
                // Example: tag true gives 1, so setTorch(false) turns the torch off and the view
                // shows the turn-on action; tag false gives 0 and turns it on.
                int tag = lightButton.getTag() instanceof Boolean && (Boolean) lightButton.getTag() ? 1 : 0;
                cameraManager.setTorch(tag == 0);
                updateFlashLightView(tag == 0);
                // A NullPointerException from the analytics call is printed, so the torch tap
                // still completes.
                try {
                    GAHelper.getInstance().sendContextEvent(PDCaptureActivity.this, "lightbutton", null, "tap");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        return bottomView;
    }

    /**
     * Only URI results are handled here; text, contact and other types go to the parent's
     * showDecodeResultInView. A URI that fails to parse or handle is printed and dropped.
     */
    @Override
    protected void handleDecodeResult(Result obj, ResultHandler handler) {
        ParsedResult pr = ResultParser.parseResult(obj);
        if (pr.getType().equals(ParsedResultType.URI)) {
            URIParsedResult result = (URIParsedResult) pr;
            try {
                Uri uri = Uri.parse(result.getURI());
                handleScannedUri(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDecodeResultInView(obj, handler);
        }
    }

    /**
     * 需要保证状态栏为白底，黑色字体
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color needs Lollipop, and the light-status-bar flag, which draws dark
        // icons so they show on white, needs Marshmallow. Older devices keep their default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 手电筒状态发生变化时，更新手电筒View的显示状态(字符串&&图标)
     *
     * @param newSetting true 打开手电筒 else 关闭手电筒
     */
    @Override
    public void onTorchStatusChanged(boolean newSetting) {
        // Also rewrites the tag, so the next tap toggles from the state the camera reported.
        if (newSetting) {
            torchOn = true;
        }
        updateFlashLightView(newSetting);
    }

    /**
     * Every launch from this activity, including those in the dialog and mock callbacks, passes
     * through routeToOwnPackage before the platform call.
     */
    @Override
    public void startActivity(Intent intent) {
        routeToOwnPackage(intent);
        super.startActivity(intent);
    }

    /**
     * 以手电筒是否打开("1"/"0")替换第三个参数后上报，并重置手电筒状态标记
     */
    @Override
    protected void statisticScanTime(int captureType, int captureValue, String value, String value2) {
        // Reads lightButton, so getBottomView must have run first or this throws a
        // NullPointerException. The caller's value argument is not sent; only the tag-derived flag
        // is.
        String result = "0";
        if ((lightButton.getTag() != null) && ((Boolean) lightButton.getTag())) {
            result = "1";
        }
        if (lightButton.getTag() != null) {
            lightButton.setTag(false);
        }
        super.statisticScanTime(captureType, captureValue, result, value2);

    }
}
