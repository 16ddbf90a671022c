/*
 * About screen that shows the app version name with an environment suffix. It opens the user
 * protocol or contact page in AboutUsWebViewActivity. A test URL field and its button are hidden
 * at creation, and the button's click case opens whatever text the field holds.
 */
package com.sankuai.meituan.pai.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.util.ActivityLauncher;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolActivity;
import com.sankuai.meituan.pai.model.ApiConfig;

import roboguice.inject.InjectView;

/**
 * usage:关于我们的Activity
 */

public class AboutUsActivity extends BaseActivity3 {

  //版本号文本框
  @InjectView(R.id.about_app_version) private TextView versionView;
  private EditText testUrlEdit;
  private TextView testWebView;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about_us);
    setTitle(R.string.about);
    String env = "";
    // Code 2 and any unmatched code leave the suffix empty, while 3 and 4 append a label. For
    // example, code 3 shows the version name followed by " (线上测试) ".
    switch (ApiConfig.getEnvironment()) {
      case 2:
        env = "";
        break;
      case 3:
        env = " (线上测试) ";
        break;
      case 4:
        env = " (线下测试) ";
        break;
    }
    versionView.setText(getVersionName() + env);

    this.testUrlEdit = (EditText) findViewById(R.id.edit_test_url);
    this.testWebView = (TextView) findViewById(R.id.text_test_webview);
    // Both test views are hidden, so the test URL entry is not reachable in the normal layout.
    testUrlEdit.setVisibility(View.GONE);
    testWebView.setVisibility(View.GONE);

  }

  public void onClick(View v) {
    // Both link entries use the same screen and the "load_url" key that AboutUsWebViewActivity
    // reads in onCreate.
    Intent intent = new Intent(this, AboutUsWebViewActivity.class);
    switch (v.getId()){
      //用户协议
      case R.id.about_user_protocol:
        intent.putExtra("load_url", UserProtocolActivity.userProtocolUrl);
        startActivity(intent);
        break;
      case R.id.about_contact_us:
        //联系我们
        intent.putExtra("load_url", UserProtocolActivity.connectUsUrl);
        startActivity(intent);
        break;
      case R.id.text_test_webview:
        ActivityLauncher.openUrl(this, testUrlEdit.getText().toString());
        break;
    }
  }

  /**
   * 获取版本号
   *
   * @return 版本号
   */
  public String getVersionName() {
    String versionName;
    try {
      versionName =
          getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
      // If the package info cannot be read, the version is empty and the text shows only the
      // suffix.
      versionName = "";
    }
    return versionName;
  }
}
