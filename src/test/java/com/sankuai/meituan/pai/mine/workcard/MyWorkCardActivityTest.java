package com.sankuai.meituan.pai.mine.workcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** The other version's work card: the signed-in user's name and id, read through the injected login. */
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
        assertEquals("Mei", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("ID:4712", ((TextView) card.findViewById(R.id.id)).getText().toString());
    }
}
