/*
 * Hosts a NavController inside a fragment so navigation happens by swapping child fragments in a
 * container that the fragment creates itself. The graph id reaches the fragment's arguments in one
 * of three ways: through newInstance, through setGraph called before onCreate, or through the
 * navGraph XML attribute read in onInflate. onCreate then builds the controller and registers a
 * FragmentNavigator over the child fragment manager. It then either restores saved controller
 * state or loads the graph from the arguments, falling back to the default graph. onCreateView
 * returns a FrameLayout carrying the fragment's own id, and onViewCreated publishes the controller
 * on a view for view-based lookup. When flagged as default host, the fragment makes itself the
 * primary navigation fragment and saves that flag with the controller state.
 */
package com.sankuai.meituan.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sankuai.meituan.navigation.NavController;
import com.sankuai.meituan.navigation.NavHost;
import com.sankuai.meituan.navigation.Navigation;
import com.sankuai.meituan.navigation.NavResources;
import com.sankuai.meituan.navigation.common.Navigator;

/**
 * Host fragment for Navigation components.
 */
public class NavHostFragment extends Fragment implements NavHost{
    /**
     * Null graphId.
     */
    private static final int EMPTY_GRAPH_ID = 0;

    /**
     * Arguments key for the graph resource id; onCreate reads it only when there is no saved
     * controller state.
     */
    private static final String GRAPH_ID_KEY = "android-support-nav:fragment:graphId";

    /**
     * Key for the bundle from NavController.saveState; on recreation this wins over the graph
     * argument.
     */
    private static final String NAV_CONTROLLER_STATE_KEY = "android-support-nav:fragment:navControllerState";

    /**
     * Key that keeps the default-host flag across recreation; onCreate re-commits primary status
     * when it reads true.
     */
    private static final String DEFAULT_HOST_KEY = "android-support-nav:fragment:defaultHost";

    /**
     * Stays null until onCreate; getNavController throws while it is null, and setGraph uses the
     * null check to decide between the arguments and a direct call.
     */
    private NavController navController;

    /**
     * Set only by onInflate or by restoring saved state; while true the fragment commits itself as
     * its manager's primary navigation fragment.
     */
    private boolean defaultHost;

    /**
     * Walks up the fragment hierarchy looking for a NavHostFragment, falling back to the
     * NavController set on the fragment's view.
     */
    @NonNull
    public static NavController findNavController(@NonNull Fragment fragment) {
        Fragment findFragment = fragment;
        // At each level the fragment itself is checked first, then its manager's primary
        // navigation fragment, and only then its parent. A primary host among siblings is
        // therefore found before any host further up the ancestry.
        while (findFragment != null) {
            if (findFragment instanceof NavHostFragment) {
                return ((NavHostFragment) findFragment).getNavController();
            }
            Fragment primaryNavFragment = findFragment.getFragmentManager().getPrimaryNavigationFragment();
            if (primaryNavFragment instanceof NavHostFragment) {
                return ((NavHostFragment) primaryNavFragment).getNavController();
            }
            findFragment = findFragment.getParentFragment();
        }
        // Reached only when no fragment on the walk is, or has as primary, a NavHostFragment; the
        // lookup then goes through the fragment's own view, if it has one.
        View view = fragment.getView();
        if (view != null) {
            return Navigation.findNavController(view);
        }
        // Thrown when both the fragment walk and the view lookup fail, including when the fragment
        // has no view yet.
        throw new IllegalStateException("Fragment " + fragment + " does not have a NavController set");
    }

    /**
     * Create a new NavHostFragment instance.
     *
     * @param graphResId graph resource to inflate as the host's NavGraph
     * @return a new NavHostFragment instance
     */
    public static NavHostFragment newInstance(int graphResId) {
        final Bundle b;
        // A zero id means no graph, so the fragment gets no arguments at all and onCreate falls
        // back to setDefaultGraph.
        if (graphResId != EMPTY_GRAPH_ID) {
            b = new Bundle();
            b.putInt(GRAPH_ID_KEY, graphResId);
        } else {
            b = null;
        }

        final NavHostFragment result = new NavHostFragment();
        if (b != null) {
            result.setArguments(b);
        }
        return result;
    }

    @NonNull
    @Override
    public NavController getNavController() {
        // Callers before onCreate, or before any setGraph routed through arguments, get this
        // exception rather than a null.
        if (navController == null) {
            throw new IllegalStateException("NavController is not available before onCreate()");
        }
        return navController;
    }

    /**
     * Sets the graph directly if the NavController exists, otherwise stores it in the arguments.
     */
    public void setGraph(int graphResId) {
        // Before onCreate the id is parked in the arguments, reusing any existing bundle so its
        // other keys survive, and onCreate picks it up later.
        if (navController == null) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }

            args.putInt(GRAPH_ID_KEY, graphResId);
            setArguments(args);
        } else {
            // After onCreate the graph is applied immediately and the arguments are left
            // unchanged.
            navController.setGraph(graphResId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On a first, XML-declared creation the flag comes from onInflate; on recreation the field
        // is still false here, so onCreate repeats this commit after reading saved state.
        if (defaultHost) {
            requireFragmentManager().beginTransaction()
                    .setPrimaryNavigationFragment(this)
                    .commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = requireContext();
        // The fragment navigator is registered before any graph is set or state is restored, so
        // both run with it already in the provider.
        navController = new NavController(context);
        navController.getNavigatorProvider().addNavigator(createNavigator());
        Bundle navControllerState = null;
        if (savedInstanceState != null) {
            navControllerState = savedInstanceState.getBundle(NAV_CONTROLLER_STATE_KEY);
            // Restores the flag, which a freshly created instance does not have, and commits
            // primary status again because onAttach ran before this state was visible.
            if (savedInstanceState.getBoolean(DEFAULT_HOST_KEY, false)) {
                defaultHost = true;
                requireFragmentManager().beginTransaction()
                        .setPrimaryNavigationFragment(this)
                        .commit();
            }
        }

        // Saved state takes priority, so the graph argument only matters on a fresh creation.
        if (navControllerState != null) {
            navController.restoreState(navControllerState);
        } else {
            Bundle args = getArguments();
            int graphId = EMPTY_GRAPH_ID;
            if (args != null) {
                // getInt returns 0 when the key is absent, which equals EMPTY_GRAPH_ID and leads
                // to the default graph.
                graphId = args.getInt(GRAPH_ID_KEY);
            }
            if (graphId != EMPTY_GRAPH_ID) {
                navController.setGraph(graphId);
            } else {
                navController.setDefaultGraph();
            }
        }
    }

    @NonNull
    protected Navigator<? extends FragmentNavigator.Destination> createNavigator() {
        // Child fragments go into the container whose id is getId(), the same id onCreateView
        // gives the FrameLayout; subclasses may override this to supply another navigator.
        return new FragmentNavigator(requireContext(), getChildFragmentManager(), getId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        // Giving the container the fragment's own id is what lets the navigator's container id
        // resolve to this view.
        frameLayout.setId(getId());
        return frameLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The FrameLayout from onCreateView always passes this check; only a subclass returning a
        // non-ViewGroup view reaches the exception.
        if (view instanceof ViewGroup) {
            // The controller goes on the parent view when the host view already has one, otherwise
            // on the host view itself.
            Navigation.setViewNavController(view.getParent() != null ? (View) view.getParent() : view, navController);
        } else {
            throw new IllegalStateException("created host view " + view + " is not a ViewGroup");
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray array = context.obtainStyledAttributes(attrs, NavResources.styleable.NavHostFragment);
        // A zero result means no navGraph attribute. Because navController is still null at
        // inflation, setGraph stores the id in the arguments.
        final int graphId = array.getResourceId(NavResources.styleable.NavHostFragment_navGraph, 0);
        final boolean defaultHost = array.getBoolean(NavResources.styleable.NavHostFragment_defaultNavHost, false);
        if (graphId != 0) {
            setGraph(graphId);
        }
        // The flag is only ever raised here, never cleared.
        if (defaultHost) {
            this.defaultHost = true;
        }
        // The TypedArray must be recycled after its last read.
        array.recycle();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state key is written only for non-null state; when it is absent, the next onCreate
        // falls back to the graph argument.
        Bundle navState = navController.saveState();
        if (navState != null) {
            outState.putBundle(NAV_CONTROLLER_STATE_KEY, navState);
        }
        // The flag is stored only when true, because getBoolean's default of false covers its
        // absence.
        if (defaultHost) {
            outState.putBoolean(DEFAULT_HOST_KEY, true);
        }
    }

    // requireContext() and requireFragmentManager() are the support Fragment's own (final there):
    // both throw IllegalStateException when the fragment is not attached.
}
