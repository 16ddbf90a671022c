/*
 * Hosts a NavHostFragment built for a graph id in a container view of a real activity. It then
 * checks that the controller reports that id in its saved state. It also checks that the same
 * controller is found from a child fragment and from the host's view. Finally, the host's saved
 * state is restored into a new controller, which must carry the same graph id.
 */
package com.sankuai.meituan.navigation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.sankuai.meituan.navigation.NavController;
import com.sankuai.meituan.navigation.Navigation;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavHostFragmentTest {

    /**
     * Only compared for equality with what the controller saves; no graph resource is looked up in
     * this test.
     */
    private static final int GRAPH = 42;

    @Test
    public void aHostsControllerKeepsItsGraphAndIsFoundFromItsFragmentsAndViews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id for the fragment transaction to place the host in it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        NavHostFragment host = NavHostFragment.newInstance(GRAPH);
        // commitNow attaches the host and creates its view before the controller is read.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), host).commitNow();

        NavController controller = host.getNavController();
        // The graph id is read back from the controller's saved state under this key.
        assertEquals(GRAPH, controller.saveState().getInt("android-support-nav:controller:graphId"));

        Fragment child = new Fragment();
        // The child is added with a tag and no container, so it has no view; it only has to be
        // found from inside the host's child manager.
        host.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        // Lookup from the child fragment finds its host's controller.
        assertSame(controller, NavHostFragment.findNavController(child));
        // Lookup from the host's view finds that same instance.
        assertSame(controller, Navigation.findNavController(host.getView()));

        Bundle saved = new Bundle();
        // The host nests its controller's state inside its own bundle under the key read on the
        // next lines.
        host.onSaveInstanceState(saved);
        NavController restored = new NavController(activity);
        restored.restoreState(saved.getBundle("android-support-nav:fragment:navControllerState"));
        // The graph id survives the save into a fresh controller.
        assertEquals(GRAPH, restored.saveState().getInt("android-support-nav:controller:graphId"));
    }
}
