/*
 * Shows the app version and links to fixed H5 pages (user protocol, privacy, anti-cheating,
 * contact) opened through openKnbPage. A set of debug tools starts hidden and only appears after
 * the title bar is tapped more than 20 times: a free-form URL box, a mock entry that opens a
 * barcode-scan deep link in debug builds, and an extra edit field. onResume registers the page
 * with the Statistics tracker each time the screen comes back to the foreground.
 */
package com.sankuai.meituan.pai.personcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.common.UrlManager;

public class AboutUsActivity extends BaseActivity{
    public static final String ENVIRONMENT_KEY = "environment";
    public static final String NET_KEY = "net";
    private RelativeLayout backLayout,titleLayout;

    private TextView versionText ,testWebviewText,mockText;
    private EditText testUrlEdit ,misTvEdit;
    public String mockHost = "appmock.test.example";
    /**
     * Number of title-bar taps since this activity was created; it is never reset, so once past 20
     * every further tap re-reveals the debug views.
     */
    int clickCount = 0;
    /**
     * Starts an implicit intent built from the custom-scheme URI; in non-debug builds the method
     * returns without doing anything.
     */
    private void openBarcodeScan(){
        if(BaseConfigCommon.isDebug()){
            Intent intent = new Intent();
            Uri uri = Uri.parse("paidian://barcodescan");
            intent.setData(uri);
            startActivity(intent);
        }
    }
    /**
     * Reads versionName from the package manager; any exception is printed and swallowed, so the
     * result falls back to the empty string.
     */
    public String getVersionName(){

            String versionCode="";
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return versionCode;

    }

    /**
     * The four fixed pages pass through UrlManager.getProcessedH5Url before opening, while the
     * test entry opens the raw text typed into testUrlEdit as is.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_user_protocol:
                openKnbPage(UrlManager.getProcessedH5Url("https://h5.app.example/app/app-poi-fe-pai/protocol.html"));
                break;
            case R.id.about_user_secret:
                openKnbPage(UrlManager.getProcessedH5Url("https://h5.app.example/app/app-poi-fe-pai/privacy.html"));
                break;
            case R.id.about_anti_cheating:
                openKnbPage(UrlManager.getProcessedH5Url("https://h5.app.example/app/app-poi-fe-pai/cheatmanagement.html"));
                break;
            case R.id.about_contact_us:
                openKnbPage(UrlManager.getProcessedH5Url("https://h5.app.example/app/app-poi-fe-pai/connectus.html"));
                break;
            case R.id.text_test_webview:
                openKnbPage(testUrlEdit.getText().toString());
                break;
            case R.id.mock:
                openBarcodeScan();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        titleLayout = findViewById(R.id.title_layout);
        backLayout = findViewById(R.id.back);
        versionText = findViewById(R.id.about_app_version);
        String isDebugVersion = "";
        // Debug builds append a marker and the channel from BaseConfigCommon to the version text;
        // release builds show versionName alone.
        if(BaseConfigCommon.isDebug()){
            isDebugVersion= "(线下测试)" + BaseConfigCommon.getInstance(this).getChannel();
        }
        versionText.setText(getVersionName()+isDebugVersion);
        testUrlEdit=findViewById(R.id.edit_test_url);
        misTvEdit=findViewById(R.id.edit_mis_tv);
        testWebviewText = findViewById(R.id.text_test_webview);
        mockText = findViewById(R.id.mock);
        // The debug views start hidden; only the title-bar tap counter below makes them visible
        // again.
        testUrlEdit.setVisibility(View.GONE);
        testWebviewText.setVisibility(View.GONE);
        mockText.setVisibility(View.GONE);
        misTvEdit.setVisibility(View.GONE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 连续点击标题栏超过20次后显示调试入口
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount ++;
                // The reveal needs at least 21 taps: taps 1 to 20 only count, tap 21 shows the
                // views and a toast with the channel, and every later tap repeats both.
                if(clickCount>20){
                    testUrlEdit.setVisibility(View.VISIBLE);
                    testWebviewText.setVisibility(View.VISIBLE);
                    mockText.setVisibility(View.VISIBLE);
                    misTvEdit.setVisibility(View.VISIBLE);
                    Toast.makeText(AboutUsActivity.this , BaseConfigCommon.getInstance(AboutUsActivity.this).getChannel() , Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the channel and page name are set again whenever the user
        // returns to this screen.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_05u6rjle");
    }
}
