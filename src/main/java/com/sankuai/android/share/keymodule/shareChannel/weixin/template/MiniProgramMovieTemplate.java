/*
 * Builds the movie share card. The loaded poster is shown as is and also, after a downscaled copy
 * is blurred, as the backdrop. Film and screening details are bound into an inflated layout that
 * is rendered to a bitmap. If either detail group is too sparse, the listener gets the plain
 * poster instead.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.ImageBlurUtil;
import com.sankuai.android.share.common.util.ImageUtil;
import com.sankuai.android.share.util.Utils;
import com.squareup.picasso.Picasso;

public class MiniProgramMovieTemplate extends MiniProgramBaseTemplate {
    /**
     * Blur radius passed unchanged to both the RenderScript blur and the fallback blur.
     */
    private final static int BLUR_RADIUS = 20;
    /**
     * Both dimensions are divided by this factor, so the blur works on 1/64 of the pixels: an
     * 800×1200 poster becomes 100×150.
     */
    private final static int DOWNSCALE_FACTOR = 8;
    private View rootView;
    private ImageView posterView;
    private ImageView backView;
    private TextView filmNameView;
    private TextView scoreHeatView;
    private TextView playerView;
    private TextView durationView;
    private TextView filmTypeView;
    private TextView movieNameView;
    private TextView playTimeView;
    private TextView languageView;
    private TextView addressView;

    public MiniProgramMovieTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.share_movie_template_layout, null);
        posterView = (ImageView) rootView.findViewById(R.id.movie_image);
        backView = (ImageView) rootView.findViewById(R.id.movie_back);
        filmNameView = (TextView) rootView.findViewById(R.id.film_name);
        scoreHeatView = (TextView) rootView.findViewById(R.id.movie_score_heat);
        playerView = (TextView) rootView.findViewById(R.id.movie_player);
        durationView = (TextView) rootView.findViewById(R.id.movie_duration);
        filmTypeView = (TextView) rootView.findViewById(R.id.film_type);
        movieNameView = (TextView) rootView.findViewById(R.id.movie_name);
        playTimeView = (TextView) rootView.findViewById(R.id.movie_play_time);
        languageView = (TextView) rootView.findViewById(R.id.movie_language_type);
        addressView = (TextView) rootView.findViewById(R.id.movie_address);
    }

    @Override
    protected void fillTemplate(MiniProgramBaseBean bean, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        if (isContentInsufficient(bean)) {
            if (listener != null) {
                listener.onLoaded(bitmap);
            }
        } else {
            posterView.setImageBitmap(bitmap);
            // The poster view gets the original bitmap and the backdrop a separate blurred bitmap;
            // blurBitmap only reads its input.
            backView.setImageBitmap(blurBitmap(bitmap));
            Utils.bindText(filmNameView, bean.filmName);
            Utils.bindText(scoreHeatView, bean.movieScoreOrHeat);
            Utils.bindText(playTimeView, bean.moviePlayTime);
            Utils.bindText(playerView, bean.moviePlayer);
            Utils.bindText(durationView, bean.movieDuration);
            Utils.bindText(filmTypeView, bean.filmType);
            Utils.bindText(movieNameView, bean.movieName);
            Utils.bindText(languageView, bean.movieLanguageType);
            Utils.bindText(addressView, bean.addressName);
            if (listener != null)
                listener.onLoaded(viewToBitmap(rootView));
        }
    }

    @Override
    public void loadImage(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener) {
        Picasso.o(context)
                .d(ImageUtil.removeSizePlaceholder(bean.imageUrl))
                .a(new BitmapTarget(bean, listener));
    }

    /**
     * Two checks must each reach two. Film details are filmName, movieScoreOrHeat, moviePlayer,
     * and movieDuration or filmType. Screening details are movieName, moviePlayTime or
     * movieLanguageType, and addressName. Example: filmName and moviePlayer pass the first check
     * with 2, but movieName alone gives 1 in the second, so the raw poster is returned.
     */
    private boolean isContentInsufficient(MiniProgramBaseBean miniProgramBaseBean) {
        int sum = 0;
        if (!TextUtils.isEmpty(miniProgramBaseBean.filmName))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.movieScoreOrHeat))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.moviePlayer))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.movieDuration) ||
                !TextUtils.isEmpty(miniProgramBaseBean.filmType))
            sum += 1;
        if (sum < 2)
            return true;

        // The counter restarts, so the screening details must reach two on their own, without help
        // from the film details.
        sum = 0;
        if (!TextUtils.isEmpty(miniProgramBaseBean.movieName))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.moviePlayTime) ||
                !TextUtils.isEmpty(miniProgramBaseBean.movieLanguageType))
            sum += 1;
        if (!TextUtils.isEmpty(miniProgramBaseBean.addressName))
            sum += 1;
        if (sum < 2)
            return true;
        return false;
    }

    /**
     * The result is a new bitmap one eighth the input's width and height, blurred after the
     * reduction so the blur never runs on the full-size poster.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        // Create an empty bitmap at a fraction of the size of the bitmap we want to blur
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth() / DOWNSCALE_FACTOR,
                bitmap.getHeight() / DOWNSCALE_FACTOR, Bitmap.Config.ARGB_8888);

        // Instantiate a new Canvas instance passing the layer (empty bitmap) we created
        Canvas canvas = new Canvas(outputBitmap);

        // Scale the canvas down so the source bitmap fits into the smaller one
        canvas.scale(1 / (float) DOWNSCALE_FACTOR, 1 / (float) DOWNSCALE_FACTOR);

        Paint paint = new Paint();
        // Bitmap filtering smooths the 8× reduction when the canvas scales the source down.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        // Draw the scaled bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Bitmap blurredBitmap;
        // Check the sdk version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blurredBitmap = ImageBlurUtil.renderScriptBlur(context, outputBitmap, BLUR_RADIUS);
            } catch (RSRuntimeException e) {
                blurredBitmap = ImageBlurUtil.fastBlur(outputBitmap, BLUR_RADIUS, true);
            }
        } else {
            blurredBitmap = ImageBlurUtil.fastBlur(outputBitmap, BLUR_RADIUS, true);
        }
        return blurredBitmap;
    }
}
