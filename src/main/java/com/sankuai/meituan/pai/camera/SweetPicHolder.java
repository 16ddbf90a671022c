/*
 * Binds one SweetStreet to an item_pic_edit row. It loads the picture from the item's path with
 * Glide and shows the name in an editable field. The item's mEditState, isSelected and
 * getNotFrontImage() decide which views are enabled, visible and which icons they show. Taps are
 * forwarded to the ItemEditPicInterface given at construction. The view fields are filled by
 * initViews and must be set before bindItem uses them.
 */
package com.sankuai.meituan.pai.camera;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.interfacepack.ItemEditPicInterface;

/**
 * 图片编辑列表项
 */

public class SweetPicHolder extends BaseViewHolder<SweetStreet> {

    //选中按钮
    private RelativeLayout selectItemLayout;
    private ImageView selectImage;
    //图片区域
    private ImageView picImage;
    //商户名称区域
    private EditText poiNameEdit;
    //删除按钮
    private RelativeLayout deleteLayout;
    //主图按钮
    private ImageView frontImage;

    private ItemEditPicInterface editListener;

    private BaseActivity activity;

    public SweetPicHolder(ViewGroup parent, BaseActivity activity,ItemEditPicInterface editListener) {
        super(parent, R.layout.item_pic_edit);
        this.activity = activity;
        this.editListener = editListener;
    }

    @Override
    public void initViews() {
        super.initViews();
        selectItemLayout = (RelativeLayout) getView(R.id.select_item_rl);
        selectImage = (ImageView) getView(R.id.select_image_iv);
        picImage = (ImageView)getView(R.id.pic_iv);
        poiNameEdit = (EditText)getView(R.id.poi_name_tv);
        deleteLayout = (RelativeLayout) getView(R.id.delete_edit_rl);
        frontImage = (ImageView)getView(R.id.frontImage_iv);
    }

    @Override
    public void bindStreet(SweetStreet street) {
        super.bindStreet(street);
    }

    /**
     * Listeners are set again on every bind so that each one captures the street currently shown
     * by a recycled holder; when street is null nothing is touched and the views keep whatever the
     * previous binding left.
     */
    @Override
    public void bindItem(final SweetStreet street, int position, int streetLayoutId) {
        super.bindItem(street, position, streetLayoutId);
        if (street != null) {
            Glide.with(activity).load(street.getPath()).b(R.color.color_ffffff).a(R.color.color_ffffff).into(picImage);
            poiNameEdit.setText(street.getPoiName());
            if (!TextUtils.isEmpty(street.getPoiName())) {
                // Puts the cursor at the end of the name, capped at 50: a 12-character name gives
                // selection 12, a 60-character name gives 50.
                int selection = street.getPoiName().length() > 50 ? 50 : street.getPoiName().length();
                poiNameEdit.setSelection(selection);
            }
            // The name can be edited only outside edit mode and only when getNotFrontImage() is 0.
            poiNameEdit.setEnabled(!street.mEditState && street.getNotFrontImage() == 0);
            picImage.setEnabled(!street.mEditState);
            frontImage.setEnabled(street.mEditState ? false : true);
            // The front-image icon shows delete_nor when getNotFrontImage() is 0 and delete_sel
            // otherwise.
            frontImage.setImageResource(street.getNotFrontImage() == 0 ? R.mipmap.delete_nor : R.mipmap.delete_sel);
            // The selection overlay is shown only in edit mode, and its icon reflects isSelected.
            selectItemLayout.setVisibility(street.mEditState ? View.VISIBLE : View.GONE);
            selectImage.setImageResource(street.isSelected ? R.mipmap.delete_sel : R.mipmap.delete_nor);
            // On any touch the callback is told first, then the field is made focusable and asked
            // for focus.
            poiNameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (editListener != null) {
                        editListener.onNameEditTouch(street, poiNameEdit);
                    }
                    poiNameEdit.setFocusable(true);
                    poiNameEdit.setFocusableInTouchMode(true);
                    poiNameEdit.requestFocus();
                    // Returning false leaves the touch unconsumed, so the EditText still handles
                    // it normally, for example to place the cursor.
                    return false;
                }
            });
            selectItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null)
                        editListener.onSelectClick(street);
                }
            });
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null)
                        editListener.onPicClick(street.getPath());
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null)
                        editListener.onDeleteClick(street);
                }
            });

            frontImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null)
                        editListener.onFrontImageClick(street);
                }
            });
        }
    }
}
