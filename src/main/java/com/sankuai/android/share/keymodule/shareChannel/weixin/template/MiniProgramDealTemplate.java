/*
 * Builds the deal share card. The loaded image becomes the background, and the POI name, group
 * name, address, landmark, group price and market price are bound into an inflated layout. That
 * layout is then rendered to a bitmap for the listener. When too few of these fields are present,
 * the plain image is handed back instead of the card.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.ImageUtil;
import com.sankuai.android.share.util.Utils;
import com.squareup.picasso.Picasso;

public class MiniProgramDealTemplate extends MiniProgramBaseTemplate {
    private View rootView;
    private ImageView backImageView;
    private TextView poiNameView;
    private TextView groupNameView;
    private TextView addressView;
    private TextView landMarkView;
    private TextView groupPriceView;
    private TextView marketPriceView;

    public MiniProgramDealTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // Inflated without a parent, so the view stays off-screen and is only measured and laid
        // out when viewToBitmap renders it.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_deal_template_layout, null);
        backImageView = (ImageView) rootView.findViewById(R.id.img_back);
        poiNameView = (TextView) rootView.findViewById(R.id.poi_name);
        groupNameView = (TextView) rootView.findViewById(R.id.group_name);
        addressView = (TextView) rootView.findViewById(R.id.address_name);
        landMarkView = (TextView) rootView.findViewById(R.id.land_market_name);
        groupPriceView = (TextView) rootView.findViewById(R.id.group_price);
        marketPriceView = (TextView) rootView.findViewById(R.id.market_price);
    }

    @Override
    protected void fillTemplate(MiniProgramBaseBean bean, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        // With a null listener, nothing is returned on either path, although the views are still
        // filled when the content suffices.
        if (isContentInsufficient(bean)) {
            if (listener != null) {
                listener.onLoaded(bitmap);
            }
        } else {
            backImageView.setImageBitmap(bitmap);
            Utils.bindText(poiNameView, bean.dealPoiName);
            groupNameView.setText(bean.dealGroupName);
            Utils.bindText(addressView, bean.addressName);
            Utils.bindText(landMarkView, bean.landMarkName);
            Utils.bindText(groupPriceView, bean.dealGroupPrice);
            Utils.bindText(marketPriceView, bean.dealMarketPrice);
            if (listener != null)
                listener.onLoaded(viewToBitmap(rootView));
        }
    }

    @Override
    public void loadImage(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener) {
        // The size placeholder is stripped from the image URL first; the new BitmapTarget routes
        // the loaded bitmap back to fillTemplate with this bean and listener.
        Picasso.o(context)
                .d(ImageUtil.removeSizePlaceholder(bean.imageUrl))
                .a(new BitmapTarget(bean, listener));
    }

    /**
     * Counts three field groups, each at most once: name (dealPoiName or dealGroupName), location
     * (addressName or landMarkName) and price (dealGroupPrice or dealMarketPrice). At least two
     * groups must be non-empty. Example: dealPoiName and dealMarketPrice give 2, so the card is
     * drawn; addressName and landMarkName alone give 1, so the raw image is returned.
     */
    private boolean isContentInsufficient(MiniProgramBaseBean miniProgramBaseBean) {
        int sum = 0;
        if (!TextUtils.isEmpty(miniProgramBaseBean.dealPoiName) ||
                !TextUtils.isEmpty(miniProgramBaseBean.dealGroupName))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.addressName) ||
                !TextUtils.isEmpty(miniProgramBaseBean.landMarkName))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.dealGroupPrice) ||
                !TextUtils.isEmpty(miniProgramBaseBean.dealMarketPrice))
            sum += 1;
        if (sum >= 2)
            return false;
        return true;
    }

}
