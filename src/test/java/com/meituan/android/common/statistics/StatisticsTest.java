/*
 * Checks that screen events take their environment values at the moment each event is written.
 * Statistics is started with an environment whose uid getter reads a field that can change. Two
 * map views are built, with the uid changed between them. Then the last two lines of the events
 * file are parsed as JSON and compared.
 */
package com.meituan.android.common.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class StatisticsTest {
    /**
     * A plain field rather than a constant, so the anonymous environment reads whatever value it
     * holds when each event is written.
     */
    private String uid = "42";

    @Test
    public void aScreenEventIsBuiltFromTheEnvironmentAtTheTimeItIsWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as PaiApplication.onCreate hands its environment in: each getter is read when an event is written
        Statistics.initStatistics(app, new AbsEnvironment() {
            @Override
            public String getAppName() {
                return "storecollection";
            }

            @Override
            public String getUid() {
                return uid;
            }
        });
        // The maps SDK is initialised before either MapView is built.
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);

        new MapView(app); // reports its module view
        uid = "43";
        new MapView(app);

        // The events file in the app's files directory holds one JSON object per line.
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), Statistics.EVENTS_FILE).toPath(),
                StandardCharsets.UTF_8);
        // Reading from the end means any lines written before the two views, such as during
        // start-up, do not move the indexes.
        JSONObject first = new JSONObject(lines.get(lines.size() - 2));
        JSONObject second = new JSONObject(lines.get(lines.size() - 1));
        assertEquals("MV", first.getString("nm"));
        assertEquals("ditu", first.getString("category"));
        assertEquals("b_xqchgrmj", first.getString("val_bid"));
        assertEquals("c_nbhfp6gy", first.getString("val_cid"));
        assertEquals("storecollection", first.getString("app"));
        assertEquals("42", first.getString("uid"));
        assertEquals("43", second.getString("uid"));
        // The two events carry consecutive sequence numbers, for example 7 and then 8.
        assertEquals(first.getLong("seq") + 1, second.getLong("seq"));
    }
}
