package com.bumptech.glide;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;

/**
 * 请求管理  加载图片
 */
public class PicassoBase {

    /**
     * Shared by all instances and set only by init(); it stays null until then.
     */
    protected static Glide glide;

    protected final Context context;

    protected PicassoBase(Context context) {
        this.context = context;
    }


    /**
     * 返回上下文
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Cancel any pending loads for the specified view.
     *
     * @param view The view to cancel loads for.
     */
    public void clearView(ImageView view) {
        Glide.clear(view);
    }

    /**
     * @param target 目标
     */
    public static void clearTarget(final Target target) {
        // A null target returns without doing anything.
        if (target == null) {//判断target是否为null
            return;
        }
        Glide.clear(target);
    }

    /**
     * Cancel any pending loads for the specified view.
     */
    public static void clearImage(ImageView view) {

        Glide.clear(view);
    }


    public static void clearPending(ImageView view) {
        Glide.clear(view);
    }

    /**
     * @param context   Context
     * @param imageView 展示
     * @param bytes     字节数组
     */
    public static void loadBytes(Context context, ImageView imageView, byte[] bytes) {
        Glide.with(context).load(bytes).into(new GlideDrawableImageViewTarget(imageView));
    }


    /**
     * The served Glide has no switch to turn loading off, so loads stay on.
     */
    public static void setEnabled(boolean enabled) {
    }


    protected RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }


    /**
     * @param modelClass 模型类
     * @param context    context
     * @param <T>        T
     * @return ModelLoader
     */
    public static <T> ModelLoader<T, InputStream> getModelLoader(Class<T> modelClass, Context context) {
        return Glide.buildStreamModelLoader(modelClass, context);
    }

    /**
     * @param modelClass     模型类
     * @param resourceClass  数据类
     * @param context        Context
     * @param <T>            T
     * @param <Y>            Y
     * @return ModelLoader
     */
    public static <T, Y> ModelLoader<T, Y> getModelLoader(Class<T> modelClass, Class<Y> resourceClass, Context context) {
        return Glide.buildModelLoader(modelClass, resourceClass, context);
    }


    public static <T> ModelLoader<T, ParcelFileDescriptor> getFileDescriptorLoader(Class<T> modelClass, Context context) {
        return Glide.buildFileDescriptorModelLoader(modelClass, context);
    }


    /**
     * Needs init() to have run first, or glide is null here.
     */
    public static BitmapPool getBitmapPool() {
        return glide.getBitmapPool();
    }


    public static BitmapPool getBitmapPool(Context context) {
        // init() replaces the static instance on every call.
        init(context);
        return glide.getBitmapPool();
    }

    protected static void init(Context context) {
        glide = Glide.get(context);
    }


    public static File getCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }


    public void clearMemory() {
        // Uses the static instance, so init() must have run first.
        glide.clearMemory();
    }

    Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        // Looks the instance up from the context instead of using the static field.
        return Glide.get(context).getBitmapPool().get(width, height, config);
    }


    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }


    public static void cancelRequests(Context context) {
        Glide.with(context).onDestroy();
    }

    public static void pauseAllRequests(Context context){
        Glide.with(context).pauseRequestsRecursive();
    }


    public static void trimMemory(Context context) {
        Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
    }

    public static void clear(View view) {
        Glide.clear(view);
    }

    public void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    public void applyResourceId(Context context, int color) {
        Glide.with(context).load(color).preload();
    }

    public void resumeAll(Context context) {
        Glide.with(context).resumeRequestsRecursive();
    }


}
