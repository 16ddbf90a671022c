/*
 * Runs a four-step walkthrough before the camera screen: a phone layout slides sideways inside a
 * parent frame while orange markers and step texts appear one by one. When the window gets focus,
 * measureLayout reads view sizes and works out four horizontal positions, and layoutOrangeMarkers
 * places the markers at them. Each button press moves the layout from the current position to the
 * next. After the last step, a press saves a flag, opens CameraNewActivity with the task id and
 * street name from the launching intent, and closes this screen.
 */
package com.sankuai.meituan.pai.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.camera.CameraNewActivity;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

public class NoviceGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both arrays are indexed by step, 0 to 3, like offsets.
     */
    private int[] imageIds = {R.id.iv_novice_guide_orange_01, R.id.iv_novice_guide_orange_02, R.id.iv_novice_guide_orange_03, R.id.iv_novice_guide_orange_04};
    private int[] stepTextIds = {R.string.novice_guide_step_01, R.string.novice_guide_step_02, R.string.novice_guide_step_03, R.string.novice_guide_step_04};
    private int width, height;
    private int parentWidth, parentHeight;

    private int imageWidth;

    private View guideLayout;
    private View parentLayout;
    private TextView stepTextView;
    private TextView actionButton;

    // 移动距离
    private float translateX = 0;
    /**
     * The layout is moved by the difference between neighbouring entries. With parentWidth 1000
     * and width 400 they are 600, 490, 370 and 0, so the moves are -110, -120 and -370.
     */
    private float[] offsets;

    // 当前步骤，从0开始
    private int step = 0;

    private int taskId = -1;
    private String streetName = "";


    private void initViews() {
        guideLayout = findViewById(R.id.ll_novice_guide_phone);
        parentLayout = findViewById(R.id.fl_novice_guide_phone_parent);
        actionButton = (TextView) findViewById(R.id.tv_novice_guide_btn);
        actionButton.setOnClickListener(this);
        stepTextView = (TextView) findViewById(R.id.tv_novice_guide_text);
    }

    /**
     * Margins change only when the parent supplies MarginLayoutParams; otherwise the view is left
     * as it is.
     */
    private void setViewMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Centers each marker under the layout's middle at that step: left margin = offset + width/2 -
     * imageWidth/2. With width 400 and imageWidth 40, step 1 gives 490 + 200 - 20 = 670.
     */
    private void layoutOrangeMarkers() {
        for (int i = 0; i < 4; i++) {
            View imageView = findViewById(imageIds[i]);
            setViewMargins(imageView, (int) (offsets[i] + (width / 2) - (imageWidth / 2)), 0, 0, 0);
        }
    }

    /**
     * Reads sizes of views that are already laid out, which is why it runs from
     * onWindowFocusChanged and not from onCreate.
     */
    private void measureLayout() {
        width = guideLayout.getWidth();
        height = guideLayout.getHeight();
        parentWidth = parentLayout.getWidth();
        parentHeight = parentLayout.getHeight();
        offsets = new float[4];
        offsets[0] = parentWidth - width;
        offsets[1] = (float) (parentWidth * 0.49);
        offsets[2] = (float) (parentWidth * 0.37);
        offsets[3] = 0;
        // The first marker's width is used to center every marker.
        imageWidth = findViewById(imageIds[0]).getWidth();
    }

    private void showNextStep() {
        // A TranslateAnimation is measured from the view's laid-out position, so it starts at the
        // summed translateX and adds the next difference. With the numbers above, the first press
        // goes from 0 to -110 and the second from -110 to -230.
        TranslateAnimation translateAnimation = new TranslateAnimation(translateX, translateX + offsets[step + 1] - offsets[step], 0, 0);
        translateX = translateX + offsets[step + 1] - offsets[step];
        step++;
        translateAnimation.setDuration(1000);
        // Keeps the view at its end position; without this it would jump back, and the next start
        // value would not match what is shown.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // step was already raised, so this shows the text and marker of the step just
                // reached. At step 3 the button takes its closing label.
                stepTextView.setText(getString(stepTextIds[step]));
                findViewById(imageIds[step]).setVisibility(View.VISIBLE);
                if (3 == step) {
                    actionButton.setText(getString(R.string.novice_guide_i_know));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideLayout.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_novice_guide_btn:
                // Presses at steps 0 to 2 advance the guide. Step 3 ends it, so offsets[step + 1]
                // never reads past index 3.
                if (step < 3) {
                    showNextStep();
                } else {
                    // The flag is saved before the camera opens, and finish then closes this
                    // guide.
                    SharedPreferencesUtils.savaHasNoviceGuide(NoviceGuideActivity.this);
                    CameraNewActivity.start(this, taskId, streetName);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_guide);
        // Missing extras give -1 and null, and both go unchanged to CameraNewActivity.start.
        taskId = getIntent().getIntExtra("task_id", -1);
        streetName = getIntent().getStringExtra("street_name");
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, so sizes and margins are worked out again
        // each time while step and translateX stay as they are.
        measureLayout();
        layoutOrangeMarkers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * outState stays empty, so a recreated screen starts again at step 0 and reads its extras from
     * the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用父类实现，不保存界面状态
    }
}
