/*
 * Linear layout that starts or stops the frame animation of its child anim_icon as its visibility
 * or an ancestor's visibility changes. It can also set the text of its child tips. Both children
 * come from the inflated layout, and anim_icon must hold an AnimationDrawable or the cast fails.
 */
package com.dianping.picassobox.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassobox.R;
import com.dianping.util.Log;

public class LoadingFullScreenItem extends LinearLayout {

    private static final String TAG = "LoadingFullScreenItem";

    public LoadingFullScreenItem(Context context) {
        this(context,null);
    }

    public LoadingFullScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        Log.d(TAG, "onVisibilityChanged changedView=" + changedView + " visibility=" + visibility);
        if(VISIBLE==visibility){
            // An ancestor becoming visible starts the animation only if this view is itself
            // VISIBLE.
            if(this == changedView || getVisibility()==VISIBLE){
                // Starting is posted to the next turn of the UI thread instead of running inside
                // the visibility callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onVisibilityChanged start anim");
                        ImageView icon = (ImageView) findViewById(R.id.anim_icon);
                        ((AnimationDrawable) icon.getDrawable()).start();
                    }
                });
            }else {
                Log.d(TAG, "onVisibilityChanged not visible itself");
            }
        }else {
            // Any change away from VISIBLE, whether INVISIBLE or GONE and on this view or an
            // ancestor, stops the animation at once.
            Log.d(TAG, "onVisibilityChanged stop anim");
            ImageView icon = (ImageView) findViewById(R.id.anim_icon);
            ((AnimationDrawable) icon.getDrawable()).stop();
        }
    }

    public void setTips(CharSequence tips){
        // A null or empty tips value keeps the text from the layout.
        if(!TextUtils.isEmpty(tips)){
            TextView tipsView = (TextView) findViewById(R.id.tips);
            tipsView.setText(tips);
        }
    }

}
