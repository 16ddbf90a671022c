/*
 * Fills a MiniProgramBaseBean through MiniProgramDataCreatorImpl and binds it, with a picture, to
 * a template for each card kind; the listener keeps the bitmap the template hands back. A new
 * bitmap means a card was drawn, while the same picture instance means the data was judged too
 * thin. Each assertion reads the result straight after bindView, so the tests rely on the listener
 * being called before bindView returns.
 */
package com.sankuai.android.share.template;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.entrance.MiniProgramDataCreatorImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The mini program share cards: with enough of its fields filled, a card is drawn over the loaded
 * picture; with too few, the plain picture is handed on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MiniProgramTemplateTest {

    private Activity activity;
    private Bitmap picture;
    /**
     * Set by the listener; it stays null if loading fails, since onLoadFailed records nothing.
     */
    private Bitmap result;
    private final MiniProgramBaseTemplate.MiniProgramBitmapLoadListener listener =
            new MiniProgramBaseTemplate.MiniProgramBitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    result = bitmap;
                }

                @Override
                public void onLoadFailed() {
                }
            };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A solid 160 by 128 bitmap; the tests compare each result with it by identity and size.
        picture = Bitmap.createBitmap(160, 128, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
    }

    @Test
    public void dealCardIsDrawnWhenTwoPlacesAreFilled() {
        MiniProgramBaseBean bean = new MiniProgramBaseBean();
        // Address info and deal info are the two places filled here.
        MiniProgramDataCreatorImpl.fillAddressInfo(bean, "http://localhost/w.h/deal.png", "Main Street 1", null);
        MiniProgramDataCreatorImpl.fillDealInfo(bean, "Noodle House", null, "¥ 30", null);

        new MiniProgramDealTemplate(activity).bindView(bean, picture, listener);

        assertNotSame(picture, result);
        // The card is at least as wide and as tall as the picture it is drawn over.
        assertTrue(result.getWidth() >= picture.getWidth() && result.getHeight() >= picture.getHeight());
    }

    @Test
    public void plainPictureIsHandedOnWhenDataIsInsufficient() {
        MiniProgramBaseBean bean = new MiniProgramBaseBean();
        // A score alone is not enough for the hotel card, so the picture itself comes back.
        MiniProgramDataCreatorImpl.fillHotelInfo(bean, "4.8", null, null, null);

        new MiniProgramHotelTemplate(activity).bindView(bean, picture, listener);

        assertSame(picture, result);
    }

    @Test
    public void movieCardBlursThePictureBehindIt() {
        MiniProgramBaseBean bean = new MiniProgramBaseBean();
        MiniProgramDataCreatorImpl.fillAddressInfo(bean, null, "Cinema Road 2", null);
        MiniProgramDataCreatorImpl.fillMovieInfo(bean, "The Film", "9.1", null, "120 min", null,
                "Cinema", "20:00", null);

        // The movie card comes back as a new bitmap; the blur itself is not measured.
        new MiniProgramMovieTemplate(activity).bindView(bean, picture, listener);

        assertNotSame(picture, result);
    }

    @Test
    public void shopCardIsDrawnWithStarsAndPhone() {
        MiniProgramBaseBean bean = new MiniProgramBaseBean();
        // Four stars and a phone number are enough for the shop card.
        MiniProgramDataCreatorImpl.fillPoiInfo(bean, 4f, null, null, "010-1234");

        new MiniProgramPoiTemplate(activity).bindView(bean, picture, listener);

        assertNotSame(picture, result);
    }

    @Test
    public void shopStarsOutsideOneToFiveDoNotCount() {
        MiniProgramBaseBean bean = new MiniProgramBaseBean();
        // Six stars fall outside one to five and are not counted, which leaves too little for a
        // card, so the picture comes back unchanged.
        MiniProgramDataCreatorImpl.fillPoiInfo(bean, 6f, null, null, "010-1234");

        new MiniProgramPoiTemplate(activity).bindView(bean, picture, listener);

        assertSame(picture, result);
    }
}
