/*
 * Shows one SweetStreet as a square grid cell and forwards taps on it. setData loads the item's
 * thumbnail with Glide, or its full path if the thumbnail is null or empty. It labels the cell
 * with an edit-status text and colour, and shows a selection mark and mask only while edit mode
 * and selection are both on. setData works on the child views that onInitializeView looks up.
 */
package com.sankuai.meituan.pai.camera.picedit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.util.DipAndPxUtils;

/**
 * 九宫图
 */
public class SweetGridHold extends BaseViewHolder<SweetStreet> {
    private Context context;
    private ItemOnClickInterface clickListener;
    private ImageView sweetPicView, selectPicView, maskView;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout itemPicLayout;
    private TextView picTypeText;
    private int thumbSize;

    public SweetGridHold(ViewGroup view, Context context,
                         ItemOnClickInterface listener, int size) {
        super(view, R.layout.item_edit_pic);
        this.context = context;
        this.clickListener = listener;
        this.thumbSize = DipAndPxUtils.dip2px(context, 3) + size;
        // One square LayoutParams instance is built per holder and shared by the picture and the
        // mask, so both always get the same size, for example 200x200 px when size is 200.
        layoutParams = new RelativeLayout.LayoutParams(size, size);
    }


    @Override
    public void onInitializeView() {
        super.onInitializeView();
        //图片外层容器
        itemPicLayout = (RelativeLayout) findViewById(R.id.item_pic_rl);
        //图片类型提示文字
        picTypeText = (TextView) findViewById(R.id.pic_type_tv);
        //缩略图
        sweetPicView = (ImageView) findViewById(R.id.sweet_pic_iv);
        //选中的指示
        selectPicView = (ImageView) findViewById(R.id.select_pic_iv);
        //遮罩
        maskView = (ImageView) findViewById(R.id.mask_iv);
    }


    @Override
    public void setData(final SweetStreet street, final int position, int
            count) {
        super.setData(street, position, count);
        if (street != null) {
            // 缩略图路径
            String photoUrl = TextUtils.isEmpty(street.getThumbnail()) ? street.getPath() : street.getThumbnail();
            sweetPicView.setLayoutParams(layoutParams);
            Glide.with(context).load(photoUrl)
                    .placeholder(R.color.color_ffffff)
                    .error(R.color.color_ffffff)
                    .into(sweetPicView);
            //标记编辑状态颜色
            //"0"表示未编辑的图片
            if (street.getIsEdit() == 0) {
                picTypeText.setText("未编辑");
                picTypeText.setBackgroundColor(Color.parseColor("#29A0E6"));
            } else if (street.getNotFrontImage() == 0) {
                picTypeText.setText("商户门脸图");
                picTypeText.setBackgroundColor(Color.parseColor("#AA000000"));
            } else {
                picTypeText.setText("压盖图");
                picTypeText.setBackgroundColor(Color.parseColor("#AA000000"));
            }
        }
        //遮罩尺寸
        maskView.setLayoutParams(layoutParams);
        //选中的遮罩
        selectPicView.setVisibility(street.mEditState && street.isSelected ?
                View.VISIBLE : View.GONE);
        maskView.setVisibility(street.mEditState && street.isSelected ? View
                .VISIBLE : View.GONE);

        // A new listener is set on each bind and captures this bind's street and position, so a
        // reused holder reports the item it shows now.
        sweetPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(street, position);
                }
            }
        });
    }
}
