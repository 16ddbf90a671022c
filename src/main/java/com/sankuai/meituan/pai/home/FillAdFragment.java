/*
 * Shows a full-image ad in a fragment: Glide loads the image from the "path" argument, and a tap
 * opens the "url" argument through openSchema. Taps are debounced. Both a tap and the close button
 * log a click on the "dianping_nova" statistics channel before acting. After a tap, the next
 * onResume (on return from the opened page) pops the fragment off the back stack.
 */
package com.sankuai.meituan.pai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.util.NoFastClickUtils;

public class FillAdFragment extends BaseFragment{

    public static final String TAG = "FillFragment";
    private String path;
    private String url;
    private ImageView adImage;
    private View closeButton;
    /**
     * Only an ad tap sets this flag. onResume reads it to close the ad once the user comes back.
     */
    private boolean adClicked;

    /**
     * Pops the host activity's top back-stack entry. This removes the ad only when its transaction
     * is the most recent entry.
     */
    private void dismiss() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
    
    private void initViews(View v) {
        closeButton = v.findViewById(R.id.iv_frag_ad_fill_close);
        adImage = (ImageView) v.findViewById(R.id.iv_fill_ad_frag_contain);

        Glide.with(getActivity()).load(path).into(adImage);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoFastClickUtils.isFastClick()){
                    String keys = AppUtil.generatePageInfoKey(FillAdFragment.this);

                    Statistics.getChannel("dianping_nova").writeModelClick(keys, "b_0yuebqd7", null, "c_9sjmcx6c");

                    adClicked = true;

                    openSchema(url);

                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keys = AppUtil.generatePageInfoKey(FillAdFragment.this);
                Statistics.getChannel("dianping_nova").writeModelClick(keys, "b_c7ismzy2", null, "c_9sjmcx6c");

                dismiss();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_ad, null);
        path = getArguments().getString("path");
        url = getArguments().getString("url");


        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adClicked) {
            dismiss();
        }
    }
}
