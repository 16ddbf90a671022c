/*
 * Renders share card images. A subclass loads a remote image into a BitmapTarget, whose callback
 * hands the bitmap to the subclass's fillTemplate. That method either returns the image as is or
 * fills an inflated layout and rasterises it with viewToBitmap. Results go to a
 * MiniProgramBitmapLoadListener. The Context must be an Activity, or no callback ever reaches the
 * listener.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class MiniProgramBaseTemplate {
    protected Context context;

    MiniProgramBaseTemplate(Context context) {
        // initViews runs inside this constructor, before any subclass field initializers, so view
        // fields assigned there must have no initializers or they would be reset afterwards.
        this.context = context;
        initViews();
    }

    protected abstract void initViews();

    public abstract void loadImage(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener);

    protected abstract void fillTemplate(MiniProgramBaseBean bean, Bitmap bitmap, MiniProgramBitmapLoadListener listener);

    Bitmap viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the off-screen view take its natural size, and layout then fixes
        // its bounds so getWidth and getHeight return that measured size.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // ARGB_4444 stores two bytes per pixel, so a 500×400 card takes 400,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    class BitmapTarget implements Target {

        private MiniProgramBitmapLoadListener listener;

        private MiniProgramBaseBean bean;

        public BitmapTarget(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener) {
            this.bean = bean;
            this.listener = listener;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Results are dropped when the context is not an Activity or the Activity is
            // finishing, so in those cases the listener hears nothing at all.
            if (context == null || !(context instanceof Activity)) {
                return;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            fillTemplate(bean, bitmap, listener);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (context == null || !(context instanceof Activity)) {
                return;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            listener.onFailed();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    public interface MiniProgramBitmapLoadListener {

        void onLoaded(Bitmap bitmap);

        void onFailed();
    }
}
