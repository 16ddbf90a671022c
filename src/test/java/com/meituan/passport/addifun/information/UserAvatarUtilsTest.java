/*
 * Uploads a generated 300×300 bitmap through UserAvatarUtils.uploadAvatar for the server's default
 * account. It checks that the URL handed to the callback is stored on the signed-in user and
 * serves a JPEG. NATIVE graphics mode gives real pixel storage for the bitmap to encode.
 * PassportTheme is applied before setup so that the activity is created with that theme.
 */
package com.meituan.passport.addifun.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAvatarUtilsTest {

    @Test
    public void theNewAvatarIsKeptByTheServerAndTheSignedInUser() throws Exception {
        PassportStandIn.start();
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup() creates the activity and its views.
        controller.get().setTheme(R.style.PassportTheme);
        FragmentActivity activity = controller.setup().get();
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7(PassportStandIn.MOBILE, PassportStandIn.PASSWORD, "", "", "", "").toBlocking().single();
        UserCenter.getInstance(activity).loginSuccess(user, 100);

        List<String> urls = new ArrayList<>();
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one opaque colour so there is real content to encode.
        picture.eraseColor(0xFF3366CC);
        UserAvatarUtils.uploadAvatar(urls::add, activity, picture);
        // Up to 1500 rounds of a 20 ms sleep and a main-looper idle, so at least 30 seconds, until
        // the callback adds a URL.
        for (int i = 0; i < 1500 && urls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // If the wait ran out with no URL, urls.get(0) throws IndexOutOfBoundsException instead of
        // failing this assertion.
        assertNotNull(urls.get(0));
        assertEquals(urls.get(0), UserCenter.getInstance(activity).getUser().avatarurl);
        try (InputStream in = new URL(urls.get(0)).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // A JPEG stream starts with the bytes 0xFF 0xD8. The & 0xFF turns the signed byte -1
            // into 255 so that it can be compared with 0xFF.
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
    }
}
