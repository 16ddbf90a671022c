package com.sankuai.meituan.pai.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.pkgtaskinfo.event.PageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pages after shooting and after submitting: back to the home screen, and closing together. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.camera")
public class StatusPagesTest {

    @Test
    public void shootingDoneGoesHomeOrClosesWithTheSuccessPage() {
        ShootingStatusActivity shot = Robolectric.buildActivity(ShootingStatusActivity.class,
                new Intent().putExtra("taskId", "7001").putExtra("userTaskId", "1")).setup().get();
        Button home = shot.findViewById(R.id.back_homepage_button);
        assertEquals("返回首页", home.getText().toString());
        home.performClick();
        Intent next = shadowOf(shot).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(shot.isFinishing());

        ShootingStatusActivity other = Robolectric.buildActivity(ShootingStatusActivity.class).setup().get();
        EventBus.getDefault().post(new PageEvent("somewhereElse"));
        assertFalse(other.isFinishing());
        EventBus.getDefault().post(new PageEvent("streetSuccessPage"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void submittedGoesToTheTasksTabAndBackStaysPut() {
        SuccessStatusActivity done = Robolectric.buildActivity(SuccessStatusActivity.class,
                new Intent().putExtra("taskId", "7001")).setup().get();
        done.onBackPressed();
        assertFalse(done.isFinishing());

        done.findViewById(R.id.check_task_button).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("NAME_TAB_INDEX", 0));
        assertTrue(done.isFinishing());
    }
}
