/*
 * Shared base for templates that turn a MiniProgramBaseBean into a share picture. The constructor
 * stores the context and calls initView so a subclass can inflate its layout. loadImage then
 * fetches the bean's image, and BitmapTarget passes the downloaded bitmap to bindView. bindView
 * fills the layout and returns a snapshot made by captureView through the listener.
 */
package com.sankuai.android.share.template;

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
        this.context = context;
        // initView runs inside this constructor, before the subclass constructor body and field
        // initializers run, so a subclass field given an initializer would overwrite what initView
        // set.
        initView();
    }

    protected abstract void initView();

    public interface MiniProgramBitmapLoadListener {
        /**
         * 图片加载完成时候的回调
         */
        void onBitmapLoaded(Bitmap bitmap);

        /**
         * 图片加载失败
         */
        void onLoadFailed();
    }

    public abstract void loadImage(MiniProgramBaseBean miniProgramBaseBean, MiniProgramBitmapLoadListener listener);

    protected abstract void bindView(MiniProgramBaseBean miniProgramBaseBean, Bitmap bitmap, MiniProgramBitmapLoadListener listener);

    class BitmapTarget implements Target {
        private MiniProgramBaseBean bean;
        private MiniProgramBitmapLoadListener listener;

        public BitmapTarget(MiniProgramBaseBean miniProgramBaseBean, MiniProgramBitmapLoadListener listener) {
            this.bean = miniProgramBaseBean;
            this.listener = listener;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Results are dropped unless the context is an Activity that is not finishing, and
            // when a result is dropped the listener hears nothing.
            if (MiniProgramBaseTemplate.this.context != null && MiniProgramBaseTemplate.this.context instanceof Activity
                    && !((Activity) MiniProgramBaseTemplate.this.context).isFinishing()) {
                bindView(bean, bitmap, listener);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            if (MiniProgramBaseTemplate.this.context != null
                    && MiniProgramBaseTemplate.this.context instanceof Activity
                    && !((Activity) MiniProgramBaseTemplate.this.context).isFinishing()) {
                listener.onLoadFailed();
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }

    Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the detached view take its content size, and layout applies that
        // size so getWidth and getHeight below are set.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // ARGB_4444 stores two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;
    }
}
