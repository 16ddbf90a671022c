/*
 * Shows a photo with two choices and reports the user's pick through the activity result: choosing
 * returns code 200 with the launching intent, and retaking returns RESULT_CANCELED. In view-only
 * mode both buttons are hidden and the screen only displays the picture.
 */
package com.sankuai.meituan.pai.steps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.button2)
    private Button retakeButton;

    @InjectView(R.id.button1)
    private Button chooseButton;

    @InjectView(R.id.photo)
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);

        retakeButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        // The image is loaded by a runnable posted to the view's queue, so it runs after onCreate
        // has returned.
        photoView.post(new PostImageRunnable(this));

        // getBooleanExtra falls back to true, so a pictureUrl extra that is not a boolean still
        // hides the buttons; only an explicit false keeps them.
        if 	(getIntent().hasExtra("pictureUrl")&&getIntent().getBooleanExtra("pictureUrl",true)) {//查看图片
        	retakeButton.setVisibility(View.GONE);
        	chooseButton.setVisibility(View.GONE);
        }

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button1:
            // 200 is not RESULT_OK, so the caller must test for 200 itself.
            setResult(200, this.getIntent());
            finish();
            break;
        case R.id.button2:
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        }
    }
}
