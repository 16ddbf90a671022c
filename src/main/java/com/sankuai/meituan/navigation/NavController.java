package com.sankuai.meituan.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.sankuai.meituan.navigation.common.NavDestination;
import com.sankuai.meituan.navigation.common.Navigator;
import com.sankuai.meituan.navigation.common.NavigatorProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the navigation graph of a host and its navigators. The graph is an xml resource whose root
 * holds one element a destination, named as its navigator (android:id, android:label, and what the
 * navigator reads); it is read when it is first navigated.
 */
public class NavController {

    /** The meta-data of an activity that names its default graph. */
    public static final String METADATA_KEY_GRAPH = "android.nav.graph";

    private static final String KEY_GRAPH_ID = "android-support-nav:controller:graphId";

    private final Context context;
    private final NavigatorProvider navigatorProvider = new NavigatorProvider();
    private int graphId;
    private SparseArray<NavDestination> graph;
    private NavDestination currentDestination;
    private final List<OnNavigatedListener> onNavigatedListeners = new ArrayList<>();

    public NavController(Context context) {
        this.context = context;
    }

    public NavigatorProvider getNavigatorProvider() {
        return navigatorProvider;
    }

    public void setGraph(int graphResId) {
        graphId = graphResId;
        graph = null;
    }

    public void navigate(int resId) {
        navigate(resId, null);
    }

    /**
     * Shows the graph's destination of that id through its navigator, with the arguments, and
     * tells the listeners.
     */
    public void navigate(int resId, Bundle args) {
        if (graph == null) {
            graph = inflateGraph();
        }
        NavDestination destination = graph.get(resId);
        if (destination == null) {
            throw new IllegalArgumentException("navigation destination " + resId + " is unknown to this NavController");
        }
        ((Navigator<NavDestination>) destination.getNavigator()).navigate(destination, args);
        currentDestination = destination;
        for (OnNavigatedListener listener : new ArrayList<>(onNavigatedListeners)) {
            listener.onNavigated(this, destination);
        }
    }

    /**
     * The listener is told of each navigation, and at once of the destination shown, if any.
     */
    public void addOnNavigatedListener(@NonNull OnNavigatedListener listener) {
        onNavigatedListeners.add(listener);
        if (currentDestination != null) {
            listener.onNavigated(this, currentDestination);
        }
    }

    private SparseArray<NavDestination> inflateGraph() {
        SparseArray<NavDestination> destinations = new SparseArray<>();
        if (graphId == 0) {
            return destinations;
        }
        XmlResourceParser parser = context.getResources().getXml(graphId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                    continue;
                }
                Navigator<?> navigator = navigatorProvider.getNavigator(parser.getName());
                if (navigator == null) {
                    throw new IllegalStateException("no navigator for <" + parser.getName() + "> of the graph");
                }
                NavDestination destination = navigator.createDestination();
                destination.onInflate(context, parser);
                destinations.put(destination.getId(), destination);
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("navigation graph " + graphId + " cannot be read", e);
        } finally {
            parser.close();
        }
        return destinations;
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

    public interface OnNavigatedListener {
        void onNavigated(@NonNull NavController controller, @NonNull NavDestination destination);
    }
}
