package com.sankuai.meituan.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sankuai.meituan.navigation.common.NavigatorProvider;

/**
 * Keeps the navigation graph of a host and its navigators.
 */
public class NavController {

    /** The meta-data of an activity that names its default graph. */
    public static final String METADATA_KEY_GRAPH = "android.nav.graph";

    private static final String KEY_GRAPH_ID = "android-support-nav:controller:graphId";

    private final Context context;
    private final NavigatorProvider navigatorProvider = new NavigatorProvider();
    private int graphId;

    public NavController(Context context) {
        this.context = context;
    }

    public NavigatorProvider getNavigatorProvider() {
        return navigatorProvider;
    }

    public void setGraph(int graphResId) {
        graphId = graphResId;
    }

    /**
     * The graph that the host activity's meta-data names; none when it names none.
     */
    public void setDefaultGraph() {
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof Activity)) {
            return;
        }
        try {
            ActivityInfo info = base.getPackageManager().getActivityInfo(
                    ((Activity) base).getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getInt(METADATA_KEY_GRAPH) != 0) {
                setGraph(info.metaData.getInt(METADATA_KEY_GRAPH));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not an activity of this package: no default graph
        }
    }

    public Bundle saveState() {
        if (graphId == 0) {
            return null;
        }
        Bundle state = new Bundle();
        state.putInt(KEY_GRAPH_ID, graphId);
        return state;
    }

    public void restoreState(Bundle navState) {
        if (navState != null) {
            graphId = navState.getInt(KEY_GRAPH_ID);
        }
    }
}
