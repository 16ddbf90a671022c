/*
 * Turns pass-through push broadcasts into a banner that drops in at the top of the current screen.
 * onReceive pulls title, content and url from the JSON in the "message" extra and calls
 * showInfoWindow. showInfoWindow reuses the single banner view held by PaiApplication and attaches
 * it to the current BaseActivity. It then fades the banner in and schedules its fade-out and
 * removal, and a tap opens the url through openSchema.
 */
package com.sankuai.meituan.pai.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.util.AppUtils;
import com.sankuai.meituan.pai.util.DipAndPxUtils;

import org.json.JSONObject;

public class PassThrougnMessageReceiver extends BroadcastReceiver {
    public static void showInfoWindow(Context context, String title, String content, final String url) {
        // Runs only when the current activity is a BaseActivity; any other screen gets no banner
        // and no notice count update.
        if(PaiApplication.getInstance().currentActivity instanceof BaseActivity){
            final Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.fade_top_in);
            final Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.fade_top_out);

            final BaseActivity activity = (BaseActivity) PaiApplication.getInstance().currentActivity;
            // The notice count is sent before the null checks, so it runs even when no banner can
            // be shown.
            AppUtils.sendNoticeCount(activity);
            final View infoView = PaiApplication.topAdView;
            if (activity == null || infoView == null) {
                return;
            }
            // The shared banner may still sit in an earlier screen's layout. A view can have only
            // one parent, so it is detached before being added again.
            if (infoView.getParent() != null) {
                ((ViewGroup) infoView.getParent()).removeView(infoView);
            }
            infoView.setVisibility(View.VISIBLE);
            TextView typeText = (TextView) infoView.findViewById(R.id.tv_ad_info_type);
            TextView briefText = (TextView) infoView.findViewById(R.id.tv_ad_info_content);
            typeText.setText(title == null ? "" : title);
            briefText.setText(content == null ? "" : content);
            infoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.openSchema(url);
                }
            });

            // The banner spans the full width, is 70 dp tall and has 10 dp margins on the left and
            // right.
            ViewGroup.MarginLayoutParams vlp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DipAndPxUtils.dip2px(activity, 70.0F));
            int m = DipAndPxUtils.dip2px(activity, 10.0F);
            vlp.setMargins(m, 0, m, 0);
            // addContentView places the banner in the activity's android.R.id.content layout, the
            // same layout it is removed from later.
            activity.addContentView(infoView, vlp);
            infoView.bringToFront();
            infoView.startAnimation(animationIn);
            final ViewGroup contentLayout = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // After 4500 ms the banner fades out, but only if it is still attached, and is removed
            // from the content layout once the fade ends.
            infoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (infoView.getParent() != null && activity != null) {
                        // close
                        animationOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                contentLayout.removeView(infoView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        infoView.startAnimation(animationOut);
                    }
                }
            }, 4500);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Other actions are ignored. getString throws when title, content or url is missing,
            // and a malformed or absent message throws in the JSONObject constructor. Each such
            // exception is caught and printed, and no banner shows.
            if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(intent.getAction())) {
                String data = intent.getStringExtra("message");
                JSONObject obj = new JSONObject(data);
                showInfoWindow(context, obj.getString("title"), obj.getString("content"),  obj.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
