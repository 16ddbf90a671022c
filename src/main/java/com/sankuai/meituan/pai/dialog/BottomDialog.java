package com.sankuai.meituan.pai.dialog;

import android.content.Context;

import com.sankuai.meituan.pai.R;

/**
 * The picture choices along the bottom: take a photo ("CAMERA") or pick one from the album
 * ("ALBUM"); cancel closes it.
 */
public class BottomDialog extends SimpleDialog {

    public BottomDialog(Context context) {
        super(context, R.layout.dialog_bottom_avatar);
        bindChoice(R.id.bottom_camera, "CAMERA");
        bindChoice(R.id.bottom_album, "ALBUM");
        findViewById(R.id.bottom_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
    }

    @Override
    public BottomDialog setOnDialogClickListener(OnDialogClickListener listener) {
        super.setOnDialogClickListener(listener);
        return this;
    }
}
