package com.sankuai.meituan.pai.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolActivity;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.home.WelcomeActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;
import com.sankuai.meituan.pai.webknb.WebKnbLauncher;
import com.sankuai.meituan.pai.webknb.WebPageUserAndCityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

/** The start's phone (StartProgram.Phone): the program started on it, as StartProgram starts it. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own, a new process: the location client is a process singleton
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start.phone", application = StartProgram.Phone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {

    /** The location client, built as the Application starts, asks the location server (the stand-in) for the city. */
    @Test
    public void theStartedProgramHasTheCityOfTheLocationServer() throws Exception {
        StartProgram.Phone app = (StartProgram.Phone) RuntimeEnvironment.getApplication();
        try {
            // the launcher's screen starts the location as it starts (BaseActivity.onStart)
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            RealTimeLocation location = RealTimeLocation.getInstance(app);
            for (int i = 0; i < 1500 && location.getCityId().isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("1", location.getCityId());
            assertEquals("Shanghai", location.getUserCityName());

            WebKnbLauncher.launch(welcome);
            PaiKNBActivity page = Robolectric.buildActivity(PaiKNBActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            JSONObject city = WebPageUserAndCityTest.ask(shadowOf((WebView) page.findViewById(R.id.layout_webview)), "getCityInfo", 1);
            assertEquals("1", city.getString("cityId"));
            assertEquals("Shanghai", city.getString("cityName"));
        } finally {
            app.stopServers();
        }
    }

    /** The phone agreed on an earlier launch: the start reaches the home screen and asks for no agreement again. */
    @Test
    @Config(instrumentedPackages = "com.sankuai.meituan.pai.start.home") // a sandbox of its own, as above
    public void theStartReachesTheHomeScreenWithoutTheUserProtocolPage() throws Exception {
        StartProgram.Phone app = (StartProgram.Phone) RuntimeEnvironment.getApplication();
        try {
            StartProgram.createProviders(app);
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            StartProgram.settle();
            for (Intent started = shadowOf(home).getNextStartedActivity(); started != null;
                 started = shadowOf(home).getNextStartedActivity()) {
                assertNotEquals(UserProtocolActivity.class.getName(), started.getComponent().getClassName());
            }
        } finally {
            app.stopServers();
        }
    }
}
