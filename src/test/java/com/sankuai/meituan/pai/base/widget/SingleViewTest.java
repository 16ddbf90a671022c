/*
 * Builds a SingleView from the application context alone and checks that it inflates a layout with
 * a title and a check box, and that the view's title and checked-state calls act on those child
 * views.
 */
package com.sankuai.meituan.pai.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class SingleViewTest {

    @Test
    public void inflatesItsLayoutAndTogglesTheCheckBox() {
        // No activity is needed: the view inflates its own layout from the context it is given.
        SingleView view = new SingleView(RuntimeEnvironment.getApplication());
        view.setTitle("blurred photo");

        assertEquals("blurred photo", ((TextView) view.findViewById(R.id.title)).getText().toString());
        CheckBox box = view.findViewById(R.id.checkbox);
        // Reading the box and the view in turn shows they share a single checked state: toggle on
        // the view checks the box, and setChecked(false) clears it again.
        assertFalse(view.isChecked());
        view.toggle();
        assertTrue(box.isChecked());
        view.setChecked(false);
        assertFalse(view.isChecked());
    }
}
