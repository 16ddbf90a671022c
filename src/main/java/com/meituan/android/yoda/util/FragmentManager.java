/*
 * Keeps a stack of the fragments shown in an activity's container, so that showing, back
 * navigation and trimming stay in step with the support FragmentManager. show adds or reuses a
 * fragment by tag, hides the current top, moves its id to the end of the stack, then trims old
 * fragments. handleBackPressed pops the top and shows the one below. The stack lives in static
 * fields of Controller, so every activity using the singleton shares it until clear is called.
 * Pending transactions are flushed before tag lookups, and commits allow state loss.
 */
package com.meituan.android.yoda.util;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.meituan.android.yoda.data.Types;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.interfaces.ICreator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 负责管理动态添加的Fragment，支持动态创建及从栈顶开始逐个恢复
 */
public class FragmentManager {
    private static FragmentManager INSTANCE = new FragmentManager();

    private FragmentManager() {
    }

    public static FragmentManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在activity里添加不同的Fragment
     */
    @UiThread
    public void show(@NonNull FragmentActivity activity, int containerId, @NonNull ICreator<Fragment> creator) {
        Controller.show(activity, containerId, creator);
    }

    @UiThread
    public boolean handleBackPressed(@NonNull FragmentActivity activity) {
        // Returns true only when the press was consumed by switching fragments; false leaves back
        // handling to the caller.
        return Controller.backPressed(activity);
    }

    /**
     * 获取当前的FragmentId，请参考Types中定义的可用值。
     */
    public int getTopFragmentId() {
        return Controller.getTopId();
    }

    /**
     * 清空记录的Fragment栈
     */
    public void clear() {
        Controller.clear();
    }

    private static class Controller {

        /**
         * Upper bound on fragments kept in the support FragmentManager, not counting removals
         * already queued; trimCache drops the oldest ones beyond it.
         */
        private static final int MAX_CACHED_FRAGMENTS = 8;
        private static final String TAG = FragmentManager.class.getSimpleName();

        private static final String WEB_VIEW_TAG = YodaWebViewFragment.class.getSimpleName();

        /**
         * Ordered oldest first; the last element is the visible fragment. Each id appears at most
         * once, because addToStack moves an existing entry instead of adding another.
         */
        private static LinkedList<FragmentDescription> fragmentStack = new LinkedList<>();

        public static int getTopId() {
            FragmentDescription description = fragmentStack.peekLast();
            return description == null ? -1 : description.id;
        }

        // 检查WebView页面是否需要移除
        private static FragmentTransaction removeWebViewFragment(FragmentActivity activity, boolean force) {
            FragmentTransaction transaction = null;
            // getLast throws on an empty stack, but both callers reach here with at least one
            // entry. With force false the web view page is dropped as soon as another fragment is
            // on top, so it never stays cached behind others.
            if (force || !WEB_VIEW_TAG.equals(fragmentStack.getLast().tag)) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(WEB_VIEW_TAG);
                if (fragment != null) {
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                }
                // The description is removed even when no fragment with that tag exists, so the
                // stack holds no entry for a page that is gone.
                removeWebViewDescription();
            }
            return transaction;
        }

        private static void addToStack(int id, String tag) {
            MFLog.logError(TAG, "addToList before:" + fragmentStack);
            boolean hasFind = false;
            FragmentDescription description = null;
            // The loop breaks right after removing from the list, so iteration never continues
            // over the changed list.
            for (Iterator<FragmentDescription> iterator = fragmentStack.iterator(); iterator.hasNext(); ) {
                description = iterator.next();
                if (description.id == id) {
                    fragmentStack.remove(description);
                    hasFind = true;
                    break;
                }
            }
            // A found entry keeps its original tag even if this call passes a different one; only
            // a new id records the given tag. Example: with stack [1, 2, 3], showing id 2 gives
            // [1, 3, 2].
            if (!hasFind) {
                description = new FragmentDescription();
                description.id = id;
                description.tag = tag;
            }
            fragmentStack.addLast(description);
            MFLog.logError(TAG, "addToList after:" + fragmentStack);
        }

        public static void show(FragmentActivity activity, int containerId, ICreator<Fragment> creator) {
            MFLog.logError(TAG, "show before:" + fragmentStack);
            if (!ViewUtil.isActivityDead(activity)) {
                final int id = creator.getType();
                // Flushing pending commits first lets findFragmentByTag see fragments added by
                // earlier show calls.
                executePending(activity);
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(creator.getTag());

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // An existing fragment with the same tag is reused and only shown again, so each
                // tag has at most one instance in the container.
                if (fragment == null) {
                    fragment = creator.createObject();
                    if (fragment == null) {
                        MFLog.logInfo(TAG, "cannot create instance with " + creator.getType() + ":" + creator.getTag());
                        return;
                    }
                    transaction.add(containerId, fragment, creator.getTag());
                }

                // This must run before addToStack, while the last stack entry is still the
                // previous top.
                hideTopFragment(activity, transaction);
                transaction.show(fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();

                addToStack(id, creator.getTag());

                // Trimming takes from the oldest end and stops at one entry, so the fragment just
                // shown is kept.
                trimCache(activity);
                MFLog.logError(TAG, "show after:" + fragmentStack);
            }
        }

        private static void hideTopFragment(FragmentActivity activity, FragmentTransaction transaction) {
            if (fragmentStack.size() > 0) {
                Fragment topFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentStack.getLast().tag);
                if (topFragment != null) {
                    transaction.hide(topFragment);
                }
            }
        }

        public static boolean backPressed(@NonNull FragmentActivity activity) {
            MFLog.logError(TAG, "backPressed before:" + fragmentStack);
            // Back is handled only when at least two entries exist and Types.isSentinelType
            // accepts the top id; otherwise nothing changes and false is returned.
            if (!ViewUtil.isActivityDead(activity) && fragmentStack.size() > 1) {
                if (Types.isSentinelType(fragmentStack.getLast().id)) {
                    executePending(activity);
                    FragmentTransaction transaction;
                    if (WEB_VIEW_TAG.equals(fragmentStack.getLast().tag)) {
                        // The web view page is removed outright rather than hidden, together with
                        // its stack entry. A fresh transaction is started if the fragment itself
                        // was already gone.
                        transaction = removeWebViewFragment(activity, true);
                        if (transaction == null) {
                            transaction = activity.getSupportFragmentManager().beginTransaction();
                        }
                    } else {
                        // 1.去除栈顶的Fragment
                        Fragment topFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentStack.getLast().tag);
                        // The entry is popped before the null check, so a missing top fragment
                        // still shortens the stack even though false is returned.
                        fragmentStack.remove(fragmentStack.getLast());

                        if (topFragment == null) return false;

                        transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.hide(topFragment);
                    }
                    // 2.显示此时栈顶的Fragment
                    Fragment newTopFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentStack.getLast().tag);
                    if (newTopFragment == null) {
                        return false;
                    } else {
                        transaction.show(newTopFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
                        MFLog.logError(TAG, "backPressed after:" + fragmentStack);
                        return true;
                    }
                }
            }
            return false;
        }

        public static void clear() {
            fragmentStack.clear();
        }

        private static void trimCache(FragmentActivity activity) {
            executePending(activity);
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            MFLog.logError(TAG, "ensureMemoryCache before,fragmentList:" + fragmentList);
            FragmentTransaction transaction = removeWebViewFragment(activity, false);
            // fragmentList was read before any removal is committed, so queued removals are
            // counted in webViewOffset instead. Example with 10 fragments and no web view page: 10
            // > 8 removes the oldest (offset 1), 9 > 8 removes the next (offset 2), and 8 stops
            // the loop.
            int webViewOffset = transaction == null ? 0 : 1;
            while (fragmentList != null && fragmentStack.size() > 1 && fragmentList.size() - webViewOffset > MAX_CACHED_FRAGMENTS) {
                String tag = fragmentStack.getFirst().tag;
                fragmentStack.removeFirst();
                Fragment firstFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                // An entry whose fragment isn't found is dropped from the stack without raising
                // the offset, so the loop moves on to the next oldest.
                if (firstFragment != null) {
                    if (transaction == null) {
                        transaction = activity.getSupportFragmentManager().beginTransaction();
                    }
                    transaction.remove(firstFragment);
                    webViewOffset++;
                }
            }
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
            MFLog.logError(TAG, "ensureMemoryCache after,fragmentList:" + fragmentList);
        }

        /**
         * Only the first web view entry is removed. Returning at once also avoids continuing
         * iteration after the list has changed.
         */
        private static void removeWebViewDescription() {
            for (FragmentDescription description : fragmentStack) {
                if (WEB_VIEW_TAG.equals(description.tag)) {
                    fragmentStack.remove(description);
                    return;
                }
            }
        }

        /**
         * Any exception here is swallowed, so callers go on with whatever state the manager
         * already has.
         */
        private static void executePending(FragmentActivity activity) {
            try {
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
            }

        }

        /**
         * Stack entry pairing the id from ICreator.getType with the tag used to look the fragment
         * up. toString returns the tag, so the stack logs list tags.
         */
        private static class FragmentDescription {
            int id;
            String tag;

            @Override
            public String toString() {
                return tag;
            }
        }

    }
}
