/*
 * Builds the hotel share picture. The loaded image goes into share_hotel_template_layout behind
 * the score, description, level, area, address and landmark texts, and a snapshot of the layout is
 * handed to the listener. When the bean fills fewer than two text rows, the downloaded picture is
 * passed on unchanged.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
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
    private View container;
    private ImageView backImage;
    private TextView score;
    private TextView description;
    private TextView level;
    private TextView area;
    private TextView address;
    private TextView landMark;

    public MiniProgramHotelTemplate(Context context) {
        super(context);
    }

    /**
     * Counts three rows: rating (score, description or level), area, and location (address or
     * landmark). hotelScore plus hotelArea gives 2, so the template is used. hotelDescription and
     * hotelLevel alone fill only the rating row, giving 1, so it is skipped.
     */
    private boolean isDataInsufficient(MiniProgramBaseBean miniProgramData) {
        int positionCount = 0;
        if (!TextUtils.isEmpty(miniProgramData.hotelScore) || !TextUtils.isEmpty(miniProgramData.hotelDescription) || !TextUtils.isEmpty(miniProgramData.hotelLevel)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.hotelArea)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.addressName) || !TextUtils.isEmpty(miniProgramData.landMarkName)) {
            positionCount++;
        }
        return positionCount < 2;
    }

    @Override
    protected void initView() {
        // Parentless inflation leaves the container off any window, which is why captureView
        // measures and lays it out itself.
        container = LayoutInflater.from(context).inflate(R.layout.share_hotel_template_layout, null);
        backImage = ((ImageView) container.findViewById(R.id.img_back));
        score = ((TextView) container.findViewById(R.id.hotel_score));
        description = ((TextView) container.findViewById(R.id.hotel_desc));
        level = ((TextView) container.findViewById(R.id.hotel_level));
        area = ((TextView) container.findViewById(R.id.hotel_area));
        address = ((TextView) container.findViewById(R.id.hotel_address));
        landMark = ((TextView) container.findViewById(R.id.hotel_land_market));
    }

    @Override
    protected void bindView(MiniProgramBaseBean miniProgramData, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        if (isDataInsufficient(miniProgramData)) {
            if (listener != null) {
                listener.onBitmapLoaded(bitmap);
            }
            return;
        }
        backImage.setImageBitmap(bitmap);
        if (!TextUtils.isEmpty(miniProgramData.hotelScore)) {
            SpannableString spannableString = new SpannableString(miniProgramData.hotelScore);
            // The pattern is anchored at the start and needs leading digits followed by a dot. For
            // example, "4.8分" matches "4.8", while "5分" has no dot and gets no span.
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)");
            Matcher matcher = pattern.matcher(miniProgramData.hotelScore);
            // The size is 15 in dip because the second argument is true. Since the pattern is
            // anchored with ^, find succeeds at most once, so the span is set at most once.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
            while (matcher.find()) {
                spannableString.setSpan(absoluteSizeSpan,
                        matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            score.setText(spannableString);
        } else {
            // With no score, the view is hidden rather than left empty.
            score.setVisibility(View.GONE);
        }
        Utils.setText(description, miniProgramData.hotelDescription);
        level.setText(miniProgramData.hotelLevel);
        Utils.setText(address, miniProgramData.addressName);
        Utils.setText(landMark, miniProgramData.landMarkName);
        Utils.setText(area, miniProgramData.hotelArea);
        // The snapshot is taken only after all texts and the score span are applied, so they show
        // in it.
        if (listener != null) {
            listener.onBitmapLoaded(captureView(container));
        }
    }

    @Override
    public void loadImage(MiniProgramBaseBean miniProgramData, MiniProgramBitmapLoadListener listener) {
        Picasso.with(context).load(ImageUtil.removeSizePlaceholder(miniProgramData.imageUrl)).into(new BitmapTarget(miniProgramData, listener));
    }
}
