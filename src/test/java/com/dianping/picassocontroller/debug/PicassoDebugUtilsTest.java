/*
 * Calls applyDebugLayout with a change message holding layoutFileName and content, and checks when
 * the input's layoutString is replaced. Nothing changes while the environment's debug flag is
 * false. In debug, the change is applied when the file is the input's name plus ".js", and always
 * for an input named picasso_playground. tearDown turns the environment back to non-debug.
 */
package com.dianping.picassocontroller.debug;

import static org.junit.Assert.assertEquals;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** In debug mode a changed script replaces the script of the input it belongs to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PicassoDebugUtilsTest {

    @After
    public void tearDown() {
        // Restores 0 and false so later tests start outside debug mode.
        PicassoManager.setPicassoEnvironment(RuntimeEnvironment.getApplication(), 0, false);
    }

    private static JSONObject change(String file, String content) throws Exception {
        return new JSONObject().put("layoutFileName", file).put("content", content);
    }

    @Test
    public void changeOfTheInputsOwnFileOrThePlaygroundIsApplied() throws Exception {
        PicassoView view = new PicassoView(RuntimeEnvironment.getApplication());
        PicassoInput input = new PicassoInput();
        input.name = "home";
        input.layoutString = "old";

        // The file matches the input, but debug is still off, so the script stays "old".
        PicassoDebugUtils.applyDebugLayout(view, change("home.js", "new"), input);
        assertEquals("old", input.layoutString);

        // The third argument true is the debug flag.
        PicassoManager.setPicassoEnvironment(RuntimeEnvironment.getApplication(), 0, true);
        // list.js belongs to another input, so this input keeps its script.
        PicassoDebugUtils.applyDebugLayout(view, change("list.js", "other"), input);
        assertEquals("old", input.layoutString);
        PicassoDebugUtils.applyDebugLayout(view, change("home.js", "new"), input);
        assertEquals("new", input.layoutString);

        input.name = "picasso_playground";
        PicassoDebugUtils.applyDebugLayout(view, change("list.js", "tried"), input);
        assertEquals("tried", input.layoutString);
        // The playground input takes the changed script but keeps its own name.
        assertEquals("picasso_playground", input.name);
    }
}
