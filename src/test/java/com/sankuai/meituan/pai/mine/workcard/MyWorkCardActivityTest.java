/*
 * Checks that MyWorkCardActivity shows the user handed to UserCenter.loginSuccess: the user name
 * as text, the id after an "ID:" prefix, and the avatar file loaded into the head_portrait view.
 * Each test logs a user in before building the activity, so that user is already signed in when
 * setup runs. The first test idles the main looper once so posted work lands. The second test
 * polls until the avatar's drawable changes.
 */
package com.sankuai.meituan.pai.mine.workcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The other version's work card: the signed-in user's name, id and avatar, read through the injected login. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.workcard.start")
public class MyWorkCardActivityTest {

    @Test
    public void theWorkCardShowsTheSignedInUser() {
        User user = new User();
        user.id = 4712L;
        user.token = "token";
        user.username = "Mei";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        MyWorkCardActivity card = Robolectric.buildActivity(MyWorkCardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The id 4712 set above is expected as "ID:4712", so the prefix is added by the screen and
        // is not part of the stored user.
        assertEquals("Mei", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("ID:4712", ((TextView) card.findViewById(R.id.id)).getText().toString());
    }

    /** The avatar fades in over the placeholder once its file is read. */
    @Test
    public void theWorkCardShowsTheUsersAvatar() throws Exception {
        // A real 40x40 PNG is written to the cache dir so the loader has a valid image to decode;
        // avatarurl then holds a local file path rather than a web address.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        User user = new User();
        user.id = 4712L;
        user.token = "token";
        user.avatarurl = avatar.getPath();
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        MyWorkCardActivity card = Robolectric.buildActivity(MyWorkCardActivity.class).setup().get();
        ImageView head = card.findViewById(R.id.head_portrait);
        // The avatar is loaded asynchronously. Up to 500 rounds of idle plus a 10 ms sleep, about
        // 5 seconds, wait for the drawable to become a TransitionDrawable, which is how the fade
        // over the placeholder appears.
        for (int i = 0; i < 500 && !(head.getDrawable() instanceof TransitionDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(head.getDrawable() instanceof TransitionDrawable);
    }
}
