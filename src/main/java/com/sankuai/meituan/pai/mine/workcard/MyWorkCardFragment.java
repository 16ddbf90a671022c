package com.sankuai.meituan.pai.mine.workcard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.f.d_2;
import com.bumptech.glide.g_2;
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

        // The device id is used as the image source. When it is empty, the placeholder is set
        // directly and no load starts.
        if (!TextUtils.isEmpty(getDeviceId())) {
            loadImage(getActivity(), getDeviceId(), R.drawable.no_header, headPortrait);
        } else {
            headPortrait.setImageResource(R.drawable.no_header);
        }

        nameText.setText(getUserName());
        idText.setText("ID:" + getUserId());
    }

    /**
     * Loads url into imageView, passing id twice to the loader. Once a resource arrives, the view
     * height is resized to the image's aspect ratio.
     */
    public static void loadImage(Context context, String url, int id, ImageView imageView) {
        g_2.b(context)
                .a(url)
                .a(com.bumptech.glide.load.b.b_2.SOURCE)
                .a(new d_2<String, com.bumptech.glide.load.resource.a.b_2>() {
                    @Override
                    public boolean a(Exception e, String model, j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean a(com.bumptech.glide.load.resource.a.b_2 resource, String model, j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Scale the view height to keep the image's aspect ratio at the current width
                        if (imageView != null) {
                            if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                // FIT_XY stretches the drawable to the resized bounds, so it fills
                                // the new height exactly.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            ViewGroup.LayoutParams vp = imageView.getLayoutParams();
                            // Example: a view 300 wide with 10 padding on each side gives 280. A
                            // 140x100 image then gives 200, plus 10 top and 10 bottom padding =
                            // 220.
                            int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                            // Before layout getWidth() is 0, so the result is at most the vertical
                            // padding.
                            int height = Math.round((width / (float) resource.getIntrinsicWidth()) * resource.getIntrinsicHeight());
                            height = height + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            vp.height = height;
                            imageView.setLayoutParams(vp);
                        }
                        return false;
                    }
                })
                .a(id)
                .b(id)
                .a(imageView);
    }
}
