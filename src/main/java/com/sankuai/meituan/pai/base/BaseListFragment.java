/*
 * A list fragment base that builds its own layout in code: an optional header, a frame that swaps
 * a progress panel against the list area, and an optional footer. ensureList binds the view fields
 * from getView() lazily, and every accessor calls it first. An adapter set before the view exists
 * is kept and attached once the list is bound. The first adapter shown while the list is hidden
 * brings the list into view. The empty area holds an empty-text view and a retry view, and
 * setRetryShown switches between them. onDestroyView drops the view references so that a recreated
 * view is bound again, while the adapter survives.
 */
package com.sankuai.meituan.pai.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.util.ErrorHandler;

public class BaseListFragment extends BaseFragment {


    /**
     * Kept across view destruction; ensureList re-applies it to each new ListView.
     */
    ListAdapter adapter;
    ListView listView;
    View emptyView;
    View progressContainer;
    View listContainer;
    /**
     * True when the list area is visible and the progress panel is gone; setListShownInternal
     * compares against it to skip repeated calls.
     */
    boolean listShown;

    private final Handler handler = new Handler();
    /**
     * Calls ensureList again on the handler's thread and swallows any exception; onDestroyView
     * removes it so it can't run on a torn-down view.
     */
    private final Runnable updateRunnable = new Runnable() {
        public void run() {
            try {
                ensureList();
            } catch (Exception e) {
                //Ignore this
            }
        }
    };
    /**
     * Routes ListView clicks to the overridable onListItemClick; the cast holds because it is only
     * registered on a ListView.
     */
    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    onListItemClick((ListView) parent, v, position, id);
                }
            };
    private final AdapterView.OnItemLongClickListener itemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v,
                                               int position, long id) {
                    return onListItemLongClick((ListView) parent, v, position, id);
                }
            };

    @Override
    protected void showError(Exception exception) {
        ErrorHandler.handle(exception, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Context context = getActivity();

        FrameLayout root = new FrameLayout(context);

        // The progress panel starts GONE; ensureList hides the list and shows this panel when no
        // adapter is present yet.
        LinearLayout pframe = createContainerLayout(context);
        pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);

        root.addView(pframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);
        // This id, along with INTERNAL_PROGRESS_CONTAINER_ID, lets ensureList find the two halves
        // of the swap with findViewById.
        lframe.setId(INTERNAL_LIST_CONTAINER_ID);

        // The empty container carries android.R.id.empty, so ensureList hands it to the ListView
        // as its empty view.
        View emptyContainer = createEmptyContainer();

        lframe.addView(emptyContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View lv = createListView();

        lframe.addView(lv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(lframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        // A view can have only one parent, so a header still attached elsewhere (from an earlier
        // onCreateView, for example) is detached first, or addView would throw.
        View headerView = getHeaderView();
        if (headerView != null) {
            ViewParent headerViewParent = headerView.getParent();
            if (headerViewParent instanceof ViewGroup) {
                ((ViewGroup) headerViewParent).removeView(headerView);
            }

            headerView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(headerView);
        }

        // A height of 0 with weight 1 makes the list frame take all the space the header and
        // footer leave.
        ll.addView(root, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1f));

        View footerView = getFooterView();
        if (footerView != null) {
            ViewParent footerViewParent = footerView.getParent();
            if (footerViewParent instanceof ViewGroup) {
                ((ViewGroup) footerViewParent).removeView(footerView);
            }

            footerView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(footerView);
        }

        return ll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields as soon as the view exists, so that an adapter set earlier is attached
        // right away.
        ensureList();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending ensureList post, then clears the view references so the next view
        // gets bound again; the adapter is deliberately left in place.
        handler.removeCallbacks(updateRunnable);
        listView = null;
        listShown = false;
        listContainer = null;
        progressContainer = null;
        emptyView = null;
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Returns false, meaning the long click isn't consumed.
     */
    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        return false;
    }

    public ListView getListView() {
        ensureList();
        return listView;
    }

    /**
     * Control whether the list is being displayed. You can make it not
     * displayed if you are waiting for the initial data to show in it. During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown          If true, the list view is shown; if false, the progress
     *                       indicator.
     */
    public void setListShown(boolean shown) {
        setListShownInternal(shown, true);
    }

    /**
     * Requires the default layout, because a content view without the progress container throws
     * here. With animate false, any running fades are cleared and the visibility changes at once.
     */
    private void setListShownInternal(boolean shown, boolean animate) {
        ensureList();
        if (progressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Same state requested again: nothing to animate or toggle.
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Get the ListAdapter associated with this fragment's ListView.
     */
    public ListAdapter getListAdapter() {
        return adapter;
    }


    public void setListAdapter(ListAdapter adapter) {
        // hadAdapter decides whether this is the first adapter. For example, with no previous
        // adapter and the list hidden, the list is revealed; a later swap leaves the visibility
        // alone.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Before the view exists, only the field is stored, and ensureList applies it later.
        if (listView != null) {
            listView.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShownInternal(true, getView().getWindowToken() != null);
            }
        }
    }

    /**
     * Idempotent: once listView is set, it returns at once. When there is no view yet, it also
     * returns, leaving every field null. A root that is itself a ListView is used as-is, with no
     * progress or empty containers.
     */
    protected void ensureList() {
        if (listView != null) {
            return;
        }

        View root = getView();
        if (root == null) {
            return;
        }
        if (root instanceof ListView) {
            listView = (ListView) root;
        } else {
            emptyView = root.findViewById(android.R.id.empty);
            progressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
            listContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
            View rawListView = root.findViewById(android.R.id.list);
            // The layout must contain a view with android.R.id.list, and that view must be a
            // ListView; the two messages separate "missing" from "wrong type".
            if (!(rawListView instanceof ListView)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
            listView = (ListView) rawListView;
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
        }
        // Assumed shown here, so that the branches below can hide it explicitly or reveal it
        // through setListAdapter.
        listShown = true;

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        if (adapter != null) {
            // Nulling the field first makes setListAdapter treat the pending adapter as new, so it
            // is attached to this ListView.
            ListAdapter adapter = this.adapter;
            this.adapter = null;
            setListAdapter(adapter);
        } else if (progressContainer != null) {
            setListShownInternal(false, false);
        }
        handler.post(updateRunnable);
    }

    /**
     * Fixed view ids, local to this layout, that let later lookups find the views created in code.
     */
    private static final int INTERNAL_RETRY_TEXT_ID = 0x00ff0004;
    private static final int INTERNAL_RETRY_VIEW_ID = 0x00ff0005;
    private static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
    private static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

    /**
     * Stacks the empty text and the retry view, centered, in one frame; the retry view starts GONE
     * until setRetryShown(true).
     */
    private View createEmptyContainer() {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(android.R.id.empty);

        View emptyTextView = createEmptyTextView();
        emptyTextView.setId(INTERNAL_RETRY_TEXT_ID);
        root.addView(emptyTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View retryView = createRetryView();
        retryView.setId(INTERNAL_RETRY_VIEW_ID);
        retryView.setVisibility(View.GONE);
        root.addView(retryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    protected View createEmptyTextView() {
        TextView emptyTextView = new TextView(getActivity());
        emptyTextView.setText(getEmptyText());
        return emptyTextView;
    }

    protected View createRetryView() {
        View retryView = LayoutInflater.from(getActivity()).inflate(R.layout.list_retry, null);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return retryView;
    }

    /**
     * Subclasses may override this to change the text shown when the list is empty.
     */
    protected CharSequence getEmptyText() {
        return getString(R.string.list_empty);
    }

    /**
     * Needs the default empty container; emptyView is null when the root is a bare ListView, and
     * the lookups below would then fail.
     */
    public void setRetryShown(boolean on) {
        ensureList();
        getEmptyTextView().setVisibility(on ? View.GONE : View.VISIBLE);
        getRetryView().setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public View getRetryView() {
        return emptyView.findViewById(INTERNAL_RETRY_VIEW_ID);
    }

    public View getEmptyTextView() {
        return emptyView.findViewById(INTERNAL_RETRY_TEXT_ID);
    }

    protected void onRetry() {
    }

    /**
     * An override must keep the android.R.id.list id, or ensureList throws.
     */
    protected View createListView() {
        ListView lv = new ListView(getActivity());
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(true);
        return lv;
    }

    protected LinearLayout createContainerLayout(Context context) {
        LinearLayout pframe = new LinearLayout(context);
        pframe.setOrientation(LinearLayout.VERTICAL);
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);

        View progressView = LayoutInflater.from(context).inflate(R.layout.list_progress, null);
        pframe.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return pframe;
    }

    /**
     * Returning a view places it above the list frame; null, the default, means no header.
     */
    protected View getHeaderView() {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

}
