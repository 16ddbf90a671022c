/*
 * Builds the POI share card. A star rating with score text, poiPerPrice, category, address,
 * landmark and phone are bound into an inflated layout over the loaded image. The captured view is
 * then passed to the listener. When fewer than two field groups are present, the listener receives
 * the plain image instead.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.ImageUtil;
import com.sankuai.android.share.util.Utils;
import com.squareup.picasso.Picasso;

public class MiniProgramPoiTemplate extends MiniProgramBaseTemplate {

    private View rootView;
    private ImageView imageView;
    private RatingBar ratingBar;
    private TextView scoreTextView;
    private TextView perPriceView;
    private TextView categoryView;
    private TextView addressView;
    private TextView telView;
    private TextView landMarkView;

    public MiniProgramPoiTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Inflated with no parent, so the card lives off-screen and is never attached to a window
        // here.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_poi_template_layout, null);
        imageView = (ImageView) rootView.findViewById(R.id.img_back);
        ratingBar = (RatingBar) rootView.findViewById(R.id.score_bar);
        scoreTextView = (TextView) rootView.findViewById(R.id.score_text);
        perPriceView = (TextView) rootView.findViewById(R.id.per_price);
        categoryView = (TextView) rootView.findViewById(R.id.poi_category);
        addressView = (TextView) rootView.findViewById(R.id.poi_address);
        telView = (TextView) rootView.findViewById(R.id.poi_tel);
        landMarkView = (TextView) rootView.findViewById(R.id.poi_land_market);
    }

    @Override
    protected void bindView(MiniProgramBaseBean bean, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        // The early return keeps the raw-image path from touching any view.
        if (isContentInsufficient(bean)) {
            notifyListener(listener, bitmap);
            return;
        }
        // A poiStar in (0, 5] sets both the rating bar and the formatted score text, so 4 fills
        // four stars. A value of 0, a negative value or one above 5 hides both views.
        if (bean.poiStar > 0 && bean.poiStar <= 5) {
            ratingBar.setRating(bean.poiStar);
            scoreTextView.setText(context.getResources().getString(R.string.share_mini_program_poi_template_score, bean.poiStar));
        }else{
            ratingBar.setVisibility(View.GONE);
            scoreTextView.setVisibility(View.GONE);
        }
        perPriceView.setText(bean.poiPerPrice);
        Utils.setText(categoryView, bean.poiCategory);
        Utils.setText(addressView, bean.addressName);
        Utils.setText(landMarkView, bean.landMarkName);
        Utils.setText(telView, bean.poiPhone);
        imageView.setImageBitmap(bitmap);
        // The background image is set last, just before the card from captureView is delivered.
        notifyListener(listener, captureView(rootView));
    }

    @Override
    public void loadImage(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener) {
        // Picasso fetches the placeholder-free URL asynchronously and delivers the result to a
        // BitmapTarget carrying this bean and listener.
        Picasso.with(context)
                .load(ImageUtil.removeSizePlaceholder(bean.imageUrl))
                .into(new BitmapTarget(bean, listener));
    }

    /**
     * Null-safe delivery shared by both the raw-image path and the rendered-card path.
     */
    private void notifyListener(MiniProgramBitmapLoadListener listener, Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Because && binds tighter than ||, the first group counts when poiStar is in (0, 5] or
     * poiPerPrice is set. The other groups are poiCategory or addressName, and poiPhone; two are
     * needed. Example: poiStar 0, empty poiPerPrice, and both poiCategory and poiPhone set give 2,
     * so the card is drawn; addressName alone gives 1.
     */
    private boolean isContentInsufficient(MiniProgramBaseBean miniProgramBaseBean) {
        int sum = 0;
        if (!(miniProgramBaseBean.poiStar <= 0) && !(miniProgramBaseBean.poiStar > 5) ||
                !TextUtils.isEmpty(miniProgramBaseBean.poiPerPrice))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.poiCategory) ||
                !TextUtils.isEmpty(miniProgramBaseBean.addressName))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.poiPhone))
            sum += 1;
        if (sum >= 2)
            return false;
        return true;
    }
}
