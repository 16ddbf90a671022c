/*
 * Shows one image from the "url" argument at the width of the screen and closes when tapped.
 * onCreate stores the URL. onCreateView starts a Glide bitmap load whose callback scales the
 * bitmap with scaleToScreen before showing it, and an empty URL shows a placeholder icon instead.
 * Tapping the root layout pops the fragment back stack.
 */
package com.sankuai.meituan.pai.taskinfo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;

public class SeeImageFragment extends BaseFragment {

    private ImageView imageView;
    String imageUrl="";


    /**
     * 把bitmap图片适配到屏幕大小展示
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        int bitmapwidth = bitmap.getWidth();
        int bitmapheight = bitmap.getHeight();
        // Needs the fragment attached, since it reads the display through getActivity().
        float screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        float screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        Log.d("screen", "" + screenWidth);
        Matrix matrix = new Matrix();
        // Both axes use screenWidth / bitmapwidth, so the aspect ratio is kept and only the width
        // is fitted: a 540×300 bitmap on a 1080-wide display scales by 2.0 to 1080×600.
        matrix.postScale(screenWidth / bitmapwidth, screenWidth / bitmapwidth);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapwidth, bitmapheight, matrix, true);

    }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle=getArguments();
            if (bundle!=null){
                // A missing "url" key gives null, which the TextUtils.isEmpty check below also
                // treats as empty.
                imageUrl = bundle.getString("url");
            }

            }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_see_image, container, false);
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.see_image_rl);
            imageView = (ImageView) v.findViewById(R.id.see_image);
            if (!TextUtils.isEmpty(imageUrl)) {
                // The load is asynchronous; imageView gets its bitmap only when Glide delivers it.
                Glide.with(this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            imageView.setImageBitmap(scaleToScreen(resource));
                        } else {
                            imageView.setImageResource(R.mipmap.icon_holder_square);
                        }


                    }
                });
            } else {
                imageView.setImageResource(R.mipmap.icon_holder_square);
            }
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the view by popping the top back-stack entry.
                    getFragmentManager().popBackStack();
                }
            });
            return v;
        }
    }
