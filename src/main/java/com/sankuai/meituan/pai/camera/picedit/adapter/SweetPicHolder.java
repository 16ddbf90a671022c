/*
 * Shows one SweetStreet as an editable row: its photo from the stored path, its POI name, a
 * front-image toggle, a delete control and a selection box. The edit-mode flag decides the row's
 * state: in edit mode the selection box is shown and the name, picture and toggle are disabled.
 * For an image that is not a front image, tapping the name shows a toast instead of starting an
 * edit. Otherwise every control forwards its action, with the street, to the listener.
 */
package com.sankuai.meituan.pai.camera.picedit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.interfacepack.ItemEditPicInterface;

public class SweetPicHolder extends BaseViewHolder<SweetStreet> {

    private Context context;

    private ItemEditPicInterface listener;

    private RelativeLayout selectItemLayout, deleteLayout;

    private ImageView picView, selectImageView, frontImageView;

    private TextView poiNameText;


    public SweetPicHolder(ViewGroup parent, Context cxt, ItemEditPicInterface listener) {
        super(parent, R.layout.item_pic_edit);
        this.context = cxt;
        this.listener = listener;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        // 选择
        selectItemLayout = (RelativeLayout) findViewById(R.id.select_item_rl);
        selectImageView = (ImageView) findViewById(R.id.select_image_iv);
        //图片
        picView = (ImageView) findViewById(R.id.pic_iv);
        //名字
        poiNameText = (TextView) findViewById(R.id.poi_name_tv);
        //删除
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_edit_rl);
        //门脸图
        frontImageView = (ImageView) findViewById(R.id.frontImage_iv);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setData(final SweetStreet street, final int position, int count) {
        super.setData(street, position, count);
        // A null street skips all binding, so the views keep the image, text and listeners from
        // the previous bind.
        if (street != null) {
            Glide.with(context)
                    .load(street.getPath())
                    .placeholder(R.color.color_ffffff)
                    .error(R.color.color_ffffff)
                    .into(picView);
            poiNameText.setText(street.getPoiName());
            poiNameText.setEnabled(!street.mEditState && street.getNotFrontImage() == 0);
            poiNameText.setEnabled(!street.mEditState);
            picView.setEnabled(!street.mEditState);
            //是门脸图
            frontImageView.setEnabled(!street.mEditState);
            // notFrontImage 0 shows delete_nor and any other value shows delete_sel; the selection
            // box below uses the same two icons.
            frontImageView.setImageResource(street.getNotFrontImage() == 0 ? R.mipmap.delete_nor : R.mipmap.delete_sel);
            selectItemLayout.setVisibility(street.mEditState ? View.VISIBLE : View.GONE);
            selectImageView.setImageResource(street.isSelected ? R.mipmap.delete_sel : R.mipmap
                    .delete_nor);
            //不是门脸图，点击提示
            poiNameText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // For an image that is not a front image, the touch is consumed so the click
                    // listener never runs. The toast fires only on ACTION_DOWN, so it appears once
                    // per gesture. Returning false for front images lets normal click handling go
                    // on.
                    if (street.getNotFrontImage() != 0) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Toast.makeText(context, "一张图片只能选择编辑一种信息。将清除原有信息，重新操作", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    return false;
                }
            });
            ////// 编辑相关动作
            poiNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                         listener.onItemEdit(street, poiNameText);
                    }
                    // Focus is enabled only after the listener has been told, so the name takes
                    // focus once an edit has started.
                    poiNameText.setFocusable(true);
                    poiNameText.setFocusableInTouchMode(true);
                    poiNameText.requestFocus();
                }
            });
            selectItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(street);
                    }
                }
            });
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is the one captured at bind time, not re-read when the tap
                        // happens.
                        listener.onPicChanged(street.getPath(), position);
                    }
                }
            });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDelete(street);
                    }
                }
            });

            frontImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelect(street);
                    }
                }
            });
        }
    }



}
