/*
 * An ImageView that remembers whether its current image was set from a Bitmap or from a resource
 * id. Only the two overridden setters change the flag; it starts false, and other ways of setting
 * an image leave it unchanged.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

class FlagImageView extends ImageView {

	private boolean fromBitmap;

	public FlagImageView(Context context) {
		super(context);
	}

	public FlagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFromBitmap(boolean fromBitmap) {
		this.fromBitmap = fromBitmap;
	}

	public boolean isFromBitmap() {
		return fromBitmap;
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		super.setImageBitmap(bm);
		this.setFromBitmap(true);
	}

	@Override
    public void setImageResource(final int resId) {
		super.setImageResource(resId);
		this.setFromBitmap(false);
	}
}
