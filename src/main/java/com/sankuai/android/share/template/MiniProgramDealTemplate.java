/*
 * Builds the deal share picture. The image fetched by loadImage is placed in
 * share_deal_template_layout behind the poi, group, address, landmark and price texts, and a
 * snapshot of that layout goes to the listener. When the bean fills fewer than two text rows, the
 * downloaded picture is passed on unchanged instead.
 */
package com.sankuai.android.share.template;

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
    private View container;
    private ImageView backImage;
    private TextView poiName;
    private TextView groupName;
    private TextView addressName;
    private TextView landMarkName;
    private TextView groupPrice;
    private TextView marketPrice;

    public MiniProgramDealTemplate(Context context) {
        super(context);
    }

    /**
     * Counts three rows, each filled when either of its fields is non-empty: name (poi or group),
     * location (address or landmark) and price (group or market). With only dealPoiName and
     * dealMarketPrice set the count is 2 and the template is used. With only addressName and
     * landMarkName set the count is 1 and it is skipped.
     */
    private boolean isDataInsufficient(MiniProgramBaseBean miniProgramData) {
        int positionCount = 0;
        if (!TextUtils.isEmpty(miniProgramData.dealPoiName) || !TextUtils.isEmpty(miniProgramData.dealGroupName)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.addressName) || !TextUtils.isEmpty(miniProgramData.landMarkName)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.dealGroupPrice) || !TextUtils.isEmpty(miniProgramData.dealMarketPrice)) {
            positionCount++;
        }
        return positionCount < 2;
    }

    @Override
    protected void initView() {
        // Inflated without a parent, the container is never attached to a window, so captureView
        // measures and lays it out itself.
        container = LayoutInflater.from(context).inflate(R.layout.share_deal_template_layout, null);
        backImage = ((ImageView) container.findViewById(R.id.img_back));
        poiName = ((TextView) container.findViewById(R.id.poi_name));
        groupName = ((TextView) container.findViewById(R.id.group_name));
        addressName = ((TextView) container.findViewById(R.id.address_name));
        landMarkName = ((TextView) container.findViewById(R.id.land_market_name));
        groupPrice = ((TextView) container.findViewById(R.id.group_price));
        marketPrice = ((TextView) container.findViewById(R.id.market_price));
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
        Utils.setText(poiName, miniProgramData.dealPoiName);
        groupName.setText(miniProgramData.dealGroupName);
        Utils.setText(addressName, miniProgramData.addressName);
        Utils.setText(landMarkName, miniProgramData.landMarkName);
        Utils.setText(groupPrice, miniProgramData.dealGroupPrice);
        Utils.setText(marketPrice, miniProgramData.dealMarketPrice);
        // The snapshot is taken only after every text is set, so all of them appear in it.
        if (listener != null) {
            listener.onBitmapLoaded(captureView(container));
        }
    }

    @Override
    public void loadImage(MiniProgramBaseBean miniProgramData, MiniProgramBitmapLoadListener listener) {
        // removeSizePlaceholder is applied to imageUrl before loading, and the BitmapTarget
        // carries the bean and listener through to bindView.
        Picasso.with(context).load(ImageUtil.removeSizePlaceholder(miniProgramData.imageUrl)).into(new BitmapTarget(miniProgramData, listener));
    }
}
