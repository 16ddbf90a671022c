/*
 * Builds the movie share picture. The loaded poster is shown sharp in movieImage and as a blurred
 * copy in movieBack, and film and showing details are filled into share_movie_template_layout. A
 * snapshot of that layout then goes to the listener. bindView falls back to the plain downloaded
 * picture when either of the two detail groups checked by isDataInsufficient has fewer than two
 * filled rows.
 */
package com.sankuai.android.share.template;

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
import com.sankuai.android.share.util.ImageBlurUtil;
import com.sankuai.android.share.common.util.ImageUtil;
import com.sankuai.android.share.util.Utils;
import com.squareup.picasso.Picasso;

public class MiniProgramMovieTemplate extends MiniProgramBaseTemplate {
    /**
     * BLUR_SCALE shrinks each side before blurring, so a 400x600 poster is blurred at 50x75.
     * BLUR_RADIUS is the radius passed to ImageBlurUtil.
     */
    private static final int BLUR_SCALE = 8;
    private static final int BLUR_RADIUS = 20;
    private View container;
    private ImageView movieImage;
    private ImageView movieBack;
    private TextView filmName;
    private TextView scoreHeat;
    private TextView player;
    private TextView duration;
    private TextView filmType;
    private TextView movieName;
    private TextView playTime;
    private TextView languageType;
    private TextView address;

    public MiniProgramMovieTemplate(Context context) {
        super(context);
    }

    /**
     * Draws the bitmap into the smaller one through a canvas scaled by 1/8 with bitmap filtering,
     * then blurs it. Because of integer division, the bitmap must be at least 8 pixels on each
     * side. A smaller one gives a zero size, for which createBitmap throws
     * IllegalArgumentException.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth() / BLUR_SCALE, bitmap.getHeight() / BLUR_SCALE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.scale(1 / (float) BLUR_SCALE, 1 / (float) BLUR_SCALE);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        Bitmap newBitmap;
        // RenderScript is tried from API 18 on. An RSRuntimeException there, or an older device,
        // uses fastBlur on the same scaled bitmap instead.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                newBitmap = ImageBlurUtil.blurWithRenderScript(context, scaledBitmap, BLUR_RADIUS);
            } catch (RSRuntimeException e) {
                newBitmap = ImageBlurUtil.fastBlur(scaledBitmap, BLUR_RADIUS, true);
            }
        } else {
            newBitmap = ImageBlurUtil.fastBlur(scaledBitmap, BLUR_RADIUS, true);
        }
        return newBitmap;
    }

    /**
     * Two groups must each have at least two filled rows. The film group is film name, score or
     * heat, player, and duration or type. The showing group is movie name, play time or language,
     * and address. For example, filmName and moviePlayer give 2 and pass the film group, but with
     * only movieName in the showing group the result is true.
     */
    private boolean isDataInsufficient(MiniProgramBaseBean miniProgramData) {
        int positionCount = 0;
        if (!TextUtils.isEmpty(miniProgramData.filmName)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.movieScoreOrHeat)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.moviePlayer)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.movieDuration) || !TextUtils.isEmpty(miniProgramData.filmType)) {
            positionCount++;
        }
        if (positionCount < 2) {
            return true;
        }
        // The counter is reset so the second group is judged on its own.
        positionCount = 0;
        if (!TextUtils.isEmpty(miniProgramData.movieName)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.moviePlayTime) || !TextUtils.isEmpty(miniProgramData.movieLanguageType)) {
            positionCount++;
        }
        if (!TextUtils.isEmpty(miniProgramData.addressName)) {
            positionCount++;
        }
        return positionCount < 2;
    }

    @Override
    protected void initView() {
        // Parentless inflation keeps the container off any window, so captureView measures and
        // lays it out itself.
        container = LayoutInflater.from(context).inflate(R.layout.share_movie_template_layout, null);
        movieImage = ((ImageView) container.findViewById(R.id.movie_image));
        movieBack = ((ImageView) container.findViewById(R.id.movie_back));
        filmName = ((TextView) container.findViewById(R.id.film_name));
        scoreHeat = ((TextView) container.findViewById(R.id.movie_score_heat));
        player = ((TextView) container.findViewById(R.id.movie_player));
        duration = ((TextView) container.findViewById(R.id.movie_duration));
        filmType = ((TextView) container.findViewById(R.id.film_type));
        movieName = ((TextView) container.findViewById(R.id.movie_name));
        playTime = ((TextView) container.findViewById(R.id.movie_play_time));
        languageType = ((TextView) container.findViewById(R.id.movie_language_type));
        address = ((TextView) container.findViewById(R.id.movie_address));
    }

    @Override
    protected void bindView(MiniProgramBaseBean miniProgramData, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        if (isDataInsufficient(miniProgramData)) {
            if (listener != null) {
                listener.onBitmapLoaded(bitmap);
            }
            return;
        }
        // The same downloaded bitmap feeds both the sharp poster and, through blurBitmap, the
        // blurred background.
        movieImage.setImageBitmap(bitmap);
        movieBack.setImageBitmap(blurBitmap(bitmap));
        Utils.setText(filmName, miniProgramData.filmName);
        Utils.setText(scoreHeat, miniProgramData.movieScoreOrHeat);
        Utils.setText(playTime, miniProgramData.moviePlayTime);
        Utils.setText(player, miniProgramData.moviePlayer);
        Utils.setText(duration, miniProgramData.movieDuration);
        Utils.setText(filmType, miniProgramData.filmType);
        Utils.setText(movieName, miniProgramData.movieName);
        Utils.setText(languageType, miniProgramData.movieLanguageType);
        Utils.setText(address, miniProgramData.addressName);
        // The snapshot is taken after all texts and both images are set, so they appear in it.
        if (listener != null) {
            listener.onBitmapLoaded(captureView(container));
        }
    }

    @Override
    public void loadImage(MiniProgramBaseBean miniProgramData, MiniProgramBitmapLoadListener listener) {
        Picasso.with(context).load(ImageUtil.removeSizePlaceholder(miniProgramData.imageUrl)).into(new BitmapTarget(miniProgramData, listener));
    }
}
