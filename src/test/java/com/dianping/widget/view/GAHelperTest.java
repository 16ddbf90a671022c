/*
 * Sends two context events for a started Activity through the GAHelper singleton and reads them
 * back from the events file under the app's files directory, one JSON object per line. The test
 * expects each line to carry its element id and event type. For the second event it also expects
 * the index taken from GAUserInfo.q, recorded as text.
 */
package com.dianping.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GAHelperTest {

    @Test
    public void aTapOnAScreenIsRecordedAsAClickWithItsElement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GAHelper.init(app);
        Activity capture = Robolectric.buildActivity(Activity.class).setup().get();

        // as the capture screen reports its light button
        GAHelper.getInstance().sendContextEvent(capture, "lightbutton", null, "tap");

        GAUserInfo info = new GAUserInfo();
        info.q = 3;
        GAHelper.getInstance().sendContextEvent(capture, "photo", info, "view");

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "statistics/events").toPath(), StandardCharsets.UTF_8);
        // the screen's own page view comes first
        lines = lines.subList(lines.size() - 2, lines.size());
        JSONObject tap = new JSONObject(lines.get(0));
        assertEquals("lightbutton", tap.getString("element_id"));
        // The "tap" action is stored as a click event with the action itself kept in val_act,
        // while the "view" action below becomes the event type directly.
        assertEquals("click", tap.getString("event_type"));
        assertEquals("tap", tap.getString("val_act"));
        JSONObject view = new JSONObject(lines.get(1));
        assertEquals("photo", view.getString("element_id"));
        // The int 3 set on the user info is written as the string "3".
        assertEquals("3", view.getString("index"));
        assertEquals("view", view.getString("event_type"));
    }
}
