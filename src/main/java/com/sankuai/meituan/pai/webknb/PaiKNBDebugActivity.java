/*
 * Debug screen that opens PaiKNBActivity with a url. The url is typed into an EditText, or taken
 * from the field's hint when the field is empty, and is passed as an Intent extra.
 */
package com.sankuai.meituan.pai.webknb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

/**
 * 测试用的knb 跳转activity 点击跳转按钮后会传入输入框的url（为空时用提示文字） 跳转到pai knb activity
 */
public class PaiKNBDebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knbdebug);
        Button button = (Button)findViewById(R.id.knb_jump);
        final EditText editText = (EditText)findViewById(R.id.knb_url);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // An empty field falls back to the hint text, so tapping the button with no input
                // opens the url shown in the hint.
                if (TextUtils.isEmpty(text)){
                    text = editText.getHint().toString();
                }
                Intent intent = new Intent(PaiKNBDebugActivity.this, PaiKNBActivity.class);
                // The url travels in the extra named by PaiKNBConstants.URL_KEY.
                intent.putExtra(PaiKNBConstants.URL_KEY,text);
                startActivity(intent);
            }
        });
    }
}
