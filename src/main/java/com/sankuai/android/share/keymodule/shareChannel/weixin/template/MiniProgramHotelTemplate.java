/*
 * Builds the hotel share card. The loaded image is set as the background, and the score,
 * description, level, area, address and landmark are bound into an inflated layout. That layout is
 * rendered to a bitmap for the listener. With fewer than two populated field groups, the
 * unmodified image is returned instead.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.ImageUtil;
import com.sankuai.android.share.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniProgramHotelTemplate extends MiniProgramBaseTemplate {
    private View rootView;
    private ImageView backImageView;
    private TextView scoreView;
    private TextView descriptionView;
    private TextView levelView;
    private TextView areaView;
    private TextView addressView;
    private TextView landMarkView;

    public MiniProgramHotelTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // Inflated with no parent, so the card exists only off-screen until viewToBitmap measures,
        // lays out and draws it.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_hotel_template_layout, null);
        backImageView = (ImageView) rootView.findViewById(R.id.img_back);
        scoreView = (TextView) rootView.findViewById(R.id.hotel_score);
        descriptionView = (TextView) rootView.findViewById(R.id.hotel_desc);
        levelView = (TextView) rootView.findViewById(R.id.hotel_level);
        areaView = (TextView) rootView.findViewById(R.id.hotel_area);
        addressView = (TextView) rootView.findViewById(R.id.hotel_address);
        landMarkView = (TextView) rootView.findViewById(R.id.hotel_land_market);
    }

    @Override
    protected void fillTemplate(MiniProgramBaseBean bean, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        if (isContentInsufficient(bean)) {
            if (listener != null) {
                listener.onLoaded(bitmap);
            }
        } else {
            backImageView.setImageBitmap(bitmap);
            // An empty score hides the score view entirely instead of showing blank text.
            if (!TextUtils.isEmpty(bean.hotelScore)) {
                SpannableString spannableString = new SpannableString(bean.hotelScore);
                // Anchored at the start, the pattern needs digits followed by a dot. So "4.8/5"
                // matches "4.8" and only that part is enlarged, while a score with no dot, such as
                // "5/5", matches nothing and keeps the layout's text size.
                Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)");
                Matcher matcher = pattern.matcher(bean.hotelScore);
                // The true flag makes the 15 a density-independent size; because of the ^ anchor,
                // the loop below applies the span at most once.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
                while (matcher.find()) {
                    spannableString.setSpan(absoluteSizeSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                scoreView.setText(spannableString);
            } else {
                scoreView.setVisibility(View.GONE);
            }
            Utils.bindText(descriptionView, bean.hotelDescription);
            levelView.setText(bean.hotelLevel);
            Utils.bindText(addressView, bean.addressName);
            Utils.bindText(landMarkView, bean.landMarkName);
            Utils.bindText(areaView, bean.hotelArea);
            if (listener != null)
                listener.onLoaded(viewToBitmap(rootView));
        }
    }

    @Override
    public void loadImage(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener) {
        Picasso.o(context)
                .d(ImageUtil.removeSizePlaceholder(bean.imageUrl))
                .a(new BitmapTarget(bean, listener));
    }

    /**
     * Three groups count once each: rating (hotelDescription, hotelScore or hotelLevel),
     * hotelArea, and location (addressName or landMarkName); two are needed. Example: hotelScore
     * "4.6" plus hotelArea gives 2, so the card is drawn; hotelDescription and hotelLevel alone
     * give 1, so the raw image goes back.
     */
    private boolean isContentInsufficient(MiniProgramBaseBean miniProgramBaseBean) {
        int sum = 0;
        if (!TextUtils.isEmpty(miniProgramBaseBean.hotelDescription) ||
                !TextUtils.isEmpty(miniProgramBaseBean.hotelScore) ||
                !TextUtils.isEmpty(miniProgramBaseBean.hotelLevel))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.hotelArea))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.addressName) ||
                !TextUtils.isEmpty(miniProgramBaseBean.landMarkName))
            sum += 1;
        if (sum >= 2)
            return false;
        return true;
    }
}
