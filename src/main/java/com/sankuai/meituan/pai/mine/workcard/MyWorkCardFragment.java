/*
 * Shows the signed-in user's work card: an avatar, a name line and an ID line. onViewCreated fills
 * the three injected views from login data that the base class supplies. The avatar goes through
 * the static loadImage helper, which loads it with Glide. After the image arrives, loadImage
 * resizes the ImageView's height so the picture keeps its aspect ratio at the view's current
 * width. The same drawable id serves as both the placeholder and the error image, so a failed load
 * looks the same as a missing avatar.
 */
package com.sankuai.meituan.pai.mine.workcard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseLoginFragment;

import roboguice.inject.InjectView;

public class MyWorkCardFragment extends BaseLoginFragment {

    @InjectView(R.id.head_portrait)
    private ImageView headPortrait;
    @InjectView(R.id.name)
    private TextView nameText;
    @InjectView(R.id.id)
    private TextView idText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myworkcard_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The user's avatar URL is used as the image source. When it is empty, the placeholder is
        // set directly and no load starts.
        String avatarUrl = mLoginUtil != null ? mLoginUtil.getAvatarUrl() : "";
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadImage(getActivity(), avatarUrl, R.drawable.no_header, headPortrait);
        } else {
            headPortrait.setImageResource(R.drawable.no_header);
        }

        nameText.setText(getUserName());
        // The ID line is the literal prefix followed by whatever getUserId returns, with no
        // formatting or null handling in this method.
        idText.setText("ID:" + getUserId());
    }

    /**
     * Static helper that starts an asynchronous Glide load of url into imageView. The id is used
     * for both the placeholder shown while loading and the error drawable shown on failure.
     * DiskCacheStrategy.SOURCE keeps the downloaded source data in the disk cache rather than
     * resized results.
     */
    public static void loadImage(Context context, String url, int id, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide, which then shows the error
                        // drawable given by error(id).
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Scale the view height to keep the image's aspect ratio at the current width
                        if (imageView != null) {
                            // FIT_XY stretches the drawable to exactly the box computed below, so
                            // the view's bounds and the picture's proportions match.
                            if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            ViewGroup.LayoutParams vp = imageView.getLayoutParams();
                            // Worked example: a 300px-wide view with 10px left and right padding
                            // gives width 280. A 200x100 image then gives 280/200*100 = 140.
                            // Adding 5px top and bottom padding makes vp.height 150. If the view
                            // has not been laid out yet, getWidth is 0 and only the vertical
                            // padding remains.
                            int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                            int height = Math.round((width / (float) resource.getIntrinsicWidth()) * resource.getIntrinsicHeight());
                            height = height + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            vp.height = height;
                            imageView.setLayoutParams(vp);
                        }
                        // Returning false lets Glide go on to set the drawable into the target
                        // after the layout params are changed.
                        return false;
                    }
                })
                .placeholder(id)
                .error(id)
                .into(imageView);
    }
}
