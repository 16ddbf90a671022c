/*
 * A bottom drawer that lists nearby tasks and moves its content view between three heights: the
 * title height, a half height and a full height. The constructors only store the context, and the
 * views, adapter and heights are assigned in init, so init must run before any other method. Drags
 * resize drawerContent directly in onTouchEvent. On release, setState picks a target and
 * animateHeight reaches it, after which listStableListener is told. Pages of tasks are kept in
 * taskList and fed to adapter, and booking, removal and click callbacks work on that same list.
 */
package com.sankuai.meituan.pai.base.widget.lin;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.data.model.GetTaskData;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.adapter.MapListAdapter;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.TaskList;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商户侧滑布局
 */

public class ShopListDrawerView extends LinearLayout {

    /**
     * The values rise with height, and getState relies on that order when it maps the current
     * height back to a state.
     */
    public static final int STATE_ORIGIN = 0;//折叠状态
    public static final int STATE_MIDDLE = 1;//半展开 状态
    public static final int STATE_EXPAND = STATE_MIDDLE + 1;//全展开状态

    /**
     * Starts at 0 and is set to titleLayout's measured height after the first layout pass
     * scheduled in init.
     */
    private int originHeight;//布局的原始高度
    private int middleHeight;//布局半展开的高度
    /**
     * Holds an absolute pixel height: init assigns 500dp directly, while setmExpandHeight stores
     * originHeight plus the given distance.
     */
    private int expandHeight;//布局全展开的高度
    private View drawerContent;
    private View headerView;
    public RelativeLayout loadingLayout;//加载中的布局
    private RefreshRecyclerView recyclerView;//列表

    private RelativeLayout titleLayout;
    private TextView nearbyCountLeftText;//附近商户数量
    private TextView nearbyCountMiddleText;//附近商户数量
    private TextView nearbyRangeText;//附近商户范围
    private RelativeLayout coverTitleLayout;//覆盖显示的头部布局
    private RelativeLayout coverLeftLayout;
    private TextView coverCountLeftText;
    private TextView coverMoneyLeftText;
    private RelativeLayout coverMiddleLayout;
    private TextView coverCountMiddleText;
    private TextView coverMoneyMiddleText;
    private RelativeLayout noDataLayout;//没有数据时候的展示界面
    private TextView headerTitleText;

    /**
     * Written by the scroll listener as the top of the first visible child, and compared with
     * scrollThreshold in isListAtTop.
     */
    private int scrollTop = 0;//列表第一项的顶部位置

    private ArrayList<Task> taskList = new ArrayList<>();

    private boolean hasMore = false;

    /**
     * 10dp in pixels; isListAtTop needs scrollTop to equal this exactly when the list has data.
     */
    private int scrollThreshold = 0;//有数据时列表位于顶部的位置

    public MapListAdapter adapter;

    /**
     * Set from the position of the last clicked item; updateBookingTime edits the task at this
     * index.
     */
    private int selectedIndex = 0;//当前预约选中的下标

    private Context context;

    /**
     * Derives the state from the live layout height rather than a stored field, so it reflects
     * drags and animations in progress. For example, a height between middleHeight and
     * expandHeight reports STATE_MIDDLE.
     */
    public int getState() {
        int currentHeight = drawerContent.getLayoutParams().height;
        if (currentHeight >= expandHeight) return STATE_EXPAND;
        if (currentHeight >= middleHeight) return STATE_MIDDLE;
        return STATE_ORIGIN;
    }

    public ArrayList<Task> getmTaskList() {
        return taskList;
    }

    public void setmTaskList(ArrayList<Task> taskList, boolean isRest) {
        // A first page keeps the caller's list as taskList, so later clearBooking or removeTask
        // calls change that same list; later pages are appended to it.
        for (int i = 0; i < taskList.size(); i++) {
            // Turns seconds remaining into an absolute deadline in milliseconds. For example, 90
            // seconds gives now plus 90000.
            taskList.get(i).expiredTime = taskList.get(i).bookingTimeRemain * 1000 + System.currentTimeMillis();
        }
        if (isRest) {
            this.taskList = taskList;
            adapter.clear();
        } else {
            this.taskList.addAll(taskList);
        }
        // Only the incoming page is appended, because the adapter is cleared solely when a first
        // page replaces the list.
        adapter.addAll(taskList);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.dismissSwipeRefresh();
    }

    public int getmOriginHeight() {
        return originHeight;
    }

    public void setmOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    public int getmMiddleHeight() {
        return middleHeight;
    }

    public void setmMiddleHeight(int middleHeight) {
        this.middleHeight = middleHeight;
    }

    public int getmExpandHeight() {
        return expandHeight;
    }

    /**
     * Reads originHeight, so it only gives the intended result after originHeight has been
     * measured or set.
     */
    public void setmExpandHeight(int expandDis) {
        this.expandHeight = originHeight + expandDis;
    }

    public ShopListDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ShopListDrawerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Rebuilds the adapter from taskList, so removals made by removeTask show up here. The cover
     * count and total are refreshed only when both count texts are hidden and a cover money text
     * is visible.
     */
    public void setOnClickMap() {
        adapter.clear();
        adapter.addAll(taskList);
        if (!nearbyCountLeftText.isShown() && !nearbyCountMiddleText.isShown() &&
                (coverMoneyLeftText.isShown() || coverMoneyMiddleText.isShown()))
            setmCoverData(taskList.size() + "个任务", getTotalPriceText(taskList));
        if (getmTaskList().size() == 0) {
            showList(false);
        } else {
            showList(true);
        }
        // Fewer than 15 tasks is treated as the final page and shows the no-more footer.
        if (getmTaskList().size() < 15) {
            setHasNext(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null result on page 1 shows the empty layout; on later pages it keeps the list and marks
     * the end. The header count uses the local list size in the null case and the server's
     * totalCount otherwise.
     */
    public void setListAdapter(TaskList taskdata, int pageIndex) {
        if (taskdata == null) {
            setmNearbyData("附近任务（" + taskList.size() + "）");
            if (pageIndex == 1) {
                showList(false);
            } else {
                showList(true);
                setHasNext(false);
            }
        } else {
            ArrayList<Task> list = StringUtils.getList(taskdata.taskList);
            setmNearbyData("附近任务（" + taskdata.totalCount + "）");
            setmTaskList(list, pageIndex == 1 ? true : false);
            setTitleShowType(true);
            // A short page forces hasMore to false even if the server reported hasNext.
            if (taskdata.taskList.length < 15) {
                setHasNext(false);
            } else {
                setHasNext(taskdata.hasNext);
            }
            showList(true);
        }

    }

    /**
     * Passing true only sets the flag that gates the load-more action; it does not undo an earlier
     * showNoMore.
     */
    public void setHasNext(boolean hasNext) {
        hasMore = hasNext;
        if (!hasNext) {
            recyclerView.showNoMore();
        }
    }

    public void setmNearbyData(String text) {
        nearbyCountLeftText.setText(text);
        nearbyCountMiddleText.setText(text);
    }

    public void setmCoverData(String countText, String moneyText) {
        coverCountLeftText.setText(countText);
        coverCountMiddleText.setText(countText);
        coverMoneyLeftText.setText(moneyText);
        coverMoneyMiddleText.setText(moneyText);
    }

    /**
     * 获取总价
     */
    private String getTotalPriceText(List<Task> list) {
        // An empty or null list yields an empty string, not a zero total.
        String result = "";
        if (list == null || list.size() == 0)
            return result;
        double money = 0;
        // Null tasks are skipped and any price that fails to parse adds nothing. For example,
        // prices "12.5", "abc" and "3" sum to 15.5.
        for (int i = 0; i < list.size(); i++) {
            Task task = list.get(i);
            if (task != null) {
                try {
                    money += Double.parseDouble(task.maxPrice);
                } catch (Exception e) {
                }
            }
        }
        result = "共" + StringUtils.getFormatPrice(money) + "元";
        return result;
    }

    private void setIsShowHead(int state) {
        titleLayout.setVisibility(state);
    }

    /**
     * The normal title and the cover title are exclusive: exactly one of them is visible.
     */
    public void setTitleShowType(boolean show) {
        titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        coverTitleLayout.setVisibility(!show ? View.VISIBLE : View.GONE);

    }

    //state表示抽屉展开状态的变量
    public void setState(int state) {
        // Any value other than the three constants starts no animation, but the title visibility
        // below is still updated.
        switch (state) {
            case STATE_ORIGIN:
                animateHeight(originHeight);
                break;
            case STATE_MIDDLE:
                animateHeight(middleHeight);
                break;
            case STATE_EXPAND:
                animateHeight(expandHeight);
                break;
        }
        // The collapsed layout of the title texts is used only for STATE_ORIGIN.
        updateTitleVisibility(state == STATE_ORIGIN);
    }


    //初始化一些view
    public void init(final Context context) {
        final LayoutInflater from = LayoutInflater.from(context);
        from.inflate(R.layout.drawer_layout, this, true);
        //设置半展开状态的布局高度
        setmMiddleHeight(DipAndPxUtils.dip2px(context, 300));
        //设置全展开状态的布局高度
        expandHeight = DipAndPxUtils.dip2px(context, 500);
        // Pixel value of the top offset at which the list counts as scrolled to the top when it
        // holds items.
        scrollThreshold = DipAndPxUtils.dip2px(context, 10);

        drawerContent = findViewById(R.id.drawer_cont);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_rt);

        titleLayout = (RelativeLayout) findViewById(R.id.drawer_title_rt);
        nearbyCountLeftText = (TextView) findViewById(R.id.nearby_task_count_tv_left);
        nearbyCountMiddleText = (TextView) findViewById(R.id.nearby_task_count_tv_middle);
        nearbyRangeText = (TextView) findViewById(R.id.nearby_range_tv);
        coverTitleLayout = (RelativeLayout) findViewById(R.id.drawer_cover_title_rt);
        coverLeftLayout = (RelativeLayout) findViewById(R.id.cover_title_left_rt);
        coverCountLeftText = (TextView) findViewById(R.id.cover_task_count_tv_left);
        coverMoneyLeftText = (TextView) findViewById(R.id.cover_task_money_tv_left);
        coverMiddleLayout = (RelativeLayout) findViewById(R.id.cover_title_middle_rt);
        coverCountMiddleText = (TextView) findViewById(R.id.cover_task_count_tv_middle);
        coverMoneyMiddleText = (TextView) findViewById(R.id.cover_task_money_tv_middle);

        recyclerView = (RefreshRecyclerView) findViewById(R.id.refreshRecyclerview_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
        adapter = new MapListAdapter(context, itemInterface);
        recyclerView.setSwipeRefreshLayoutEnable(false);
        recyclerView.setAdapter(adapter);
        // Load-more requests reach the listener only while hasMore is true, so setHasNext(false)
        // stops paging.
        recyclerView.setLoadMoreAction(new Action() {
            @Override
            public void onAction() {
                if (hasMore) {
                    if (moreOnClickListener != null)
                        moreOnClickListener.onLoadMore();
                }
            }
        });

        // Posted so it runs after layout, when titleLayout has a real height; until then
        // originHeight stays 0.
        titleLayout.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams params = (LayoutParams) drawerContent.getLayoutParams();
                originHeight = titleLayout.getHeight();
            }
        });

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the first attached child is checked, so scrollTop is that child's top edge
                // in list coordinates.
                View topview = recyclerView.getChildAt(0);
                if (topview != null) {
                    scrollTop = topview.getTop();
                }
            }
        });

        // Two seconds after init, the drawer animates to the half state and the title texts switch
        // to the non-collapsed form.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_MIDDLE);
            }
        }, 2000);
    }

    private void animateHeight(int height) {
        // Starts from the current layout height, so the animation continues smoothly from wherever
        // a drag left the drawer.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(drawerContent.getLayoutParams().height, height);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(heightUpdateListener);
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Fires only on a normal end; the empty cancel callback means a cancelled
                // animation does not notify listStableListener.
                if (listStableListener != null)
                    listStableListener.onListStable();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private ValueAnimator.AnimatorUpdateListener heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int newHeight = (int) valueAnimator.getAnimatedValue();
            LayoutParams params = (LayoutParams) drawerContent.getLayoutParams();
            // The height is written into the params object, and setLayoutParams is called with
            // that object so a new layout is requested.
            drawerContent.getLayoutParams().height = newHeight;
            drawerContent.setLayoutParams(params);
        }
    };

    private float lastInterceptY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // dy stays 0 on ACTION_DOWN and other actions, so only a move can make this view steal the
        // gesture.
        float dy = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastInterceptY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dy = ev.getY() - lastInterceptY;
                break;
        }
        // Takes over the gesture only when fully expanded, the finger moves down and the list is
        // at its top. In every other case the list keeps scrolling on its own.
        if (getState() == STATE_EXPAND && dy > 0 && isListAtTop()) {
            isIntercepting = true;
            return true;
        } else {
            isIntercepting = false;
            return super.onInterceptTouchEvent(ev);
        }
    }


    private int touchStartY;

    /**
     * hasPendingUpdate is declared but not read or written by any code in this class.
     */
    private boolean hasPendingUpdate;

    private boolean isIntercepting = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = y;
                touchDeltaY = 0;
                // Claiming the down event keeps the later move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canDrag()) {
                    // After interception this view never saw the down event, so the drag origin is
                    // taken from the y recorded in onInterceptTouchEvent.
                    if (isIntercepting) {
                        touchStartY = (int) lastInterceptY;
                    }
                    touchDeltaY = y - touchStartY;
                    LayoutParams params = (LayoutParams) drawerContent.getLayoutParams();
                    // A downward move shrinks the drawer. For example, a height of 800, a start of
                    // 100 and a y of 130 give a delta of 30 and a new height of 770.
                    int newHeight = params.height - touchDeltaY;
                    // The drawer can never be dragged down to originHeight or below.
                    if (newHeight > originHeight) {
                        params.height = newHeight;
                        drawerContent.setLayoutParams(params);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (canDrag()) {
                    int newHeight = drawerContent.getLayoutParams().height;
                    // The snap target depends on direction. With origin 120, middle 900 and expand
                    // 1500, a downward release at 1000 snaps to the middle state, while an upward
                    // release at 1000 snaps to the expanded state.
                    if (touchDeltaY > 10) {
                        if (newHeight > expandHeight) {
                            setState(STATE_EXPAND);
                        } else if (newHeight > middleHeight) {
                            setState(STATE_MIDDLE);
                        } else {
                            setState(STATE_ORIGIN);
                        }
                    } else if (touchDeltaY < -10) {
                        if (newHeight < originHeight) {
                            setState(STATE_ORIGIN);
                        } else if (newHeight < middleHeight) {
                            setState(STATE_MIDDLE);
                        } else {
                            setState(STATE_EXPAND);
                        }
                    } else {
                        // A move within 10 pixels either way never collapses the drawer; it
                        // settles at the middle or expanded state.
                        if (newHeight < middleHeight) {
                            setState(STATE_MIDDLE);
                        } else {
                            setState(STATE_EXPAND);
                        }
                    }
                    // Called after every release, whichever state was chosen.
                    if (dragListener != null)
                        dragListener.onDragUpAndDown(this);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private int touchDeltaY;

    private boolean canDrag() {
        return true;
    }

    private boolean isListAtTop() {
        // With no data the list is at the top only when its first child sits at 0.
        if (adapter == null || adapter.getData() == null || adapter.getData().size() <= 0) {
            return scrollTop == 0;
        }
        return scrollTop == scrollThreshold;
    }

    /**
     * Also hides the loading layout, so any result ends the loading view.
     */
    public void showList(boolean isShow) {
        recyclerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        noDataLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        // Resets the header to the label without a count until the next setListAdapter.
        setmNearbyData("附近任务");
    }

    //折叠按钮展示出现
    public void updateTitleVisibility(boolean show) {
        // Which group is toggled depends on whether the normal or the cover title is on screen.
        // When show is true, meaning collapsed, the middle text is shown and the left text and
        // range are hidden.
        if (titleLayout.isShown()) {
            nearbyCountMiddleText.setVisibility(show ? View.VISIBLE : View.GONE);
            nearbyCountLeftText.setVisibility(show ? View.GONE : View.VISIBLE);
            nearbyRangeText.setVisibility(show ? View.GONE : View.VISIBLE);
        } else {
            coverMiddleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            coverLeftLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }

    }

    //半展开
    public void showMiddle() {
        // Unlike setState, showMiddle, expand and collapse animate the height without touching the
        // title texts.
        animateHeight(middleHeight);
    }

    //全展开
    public void expand() {
        animateHeight(expandHeight);
    }

    public void collapse() {
        animateHeight(originHeight);
    }

    private ObjectMoreOnClick moreOnClickListener;//加载更多及点击任务的监听

    public ObjectMoreOnClick getmObjectMoreOnClick() {
        return moreOnClickListener;
    }

    public void setmObjectMoreOnClick(ObjectMoreOnClick listener) {
        moreOnClickListener = listener;
    }

    /**
     * onLoadMore is called from the list's load-more action, and onPoiClick is called from item
     * clicks.
     */
    public interface ObjectMoreOnClick {
        void onLoadMore();

        void onPoiClick(int poiId);
    }

    private OnItemClickListener itemClickListener;//点击item的监听

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);

        void onItemLongClick(View view, int position, long id);
    }

    private OnDragUpAndDownListener dragListener;//拖动完成监听

    public void setOnDragUpAndDownListener(OnDragUpAndDownListener listener) {
        dragListener = listener;
    }

    public interface OnDragUpAndDownListener {

        void onDragUpAndDown(ShopListDrawerView shop);
    }

    private OnListStableListener listStableListener;//高度动画结束后的回调

    public void setOnListStableListener(OnListStableListener listener) {
        listStableListener = listener;
    }

    public interface OnListStableListener {
        void onListStable();
    }


    /**
     * Does nothing if taskList has shrunk so that selectedIndex is out of range. Otherwise it
     * recomputes the deadline the same way as setmTaskList and redraws the list.
     */
    public void updateBookingTime(int bookingTimeRemain) {
        if (taskList != null && taskList.size() > selectedIndex) {
            Task task = taskList.get(selectedIndex);
            task.bookingTimeRemain = bookingTimeRemain;
            task.expiredTime = task.bookingTimeRemain * 1000 + System.currentTimeMillis();
            adapter.notifyDataSetChanged();
        }
    }

    private ItemInterface itemInterface = new ItemInterface() {
        @Override
        public void onItemClick(Object object, int position) {
            // Without a login token the login screen opens instead and selectedIndex stays
            // unchanged.
            if (TextUtils.isEmpty(LoginUtil.getInstance(context).getToken())) {
                UserCenter.getInstance(context).startLoginActivity(context);
            } else {
                Task task = (Task) object;
                selectedIndex = position;
                if (task != null)
                    moreOnClickListener.onPoiClick((int) task.poiId);
            }
        }

        @Override
        public void onTaskLoaded(GetTaskData task) {
            // The poi_id extra carries the loaded task's id, but TaskInfoActivity starts only when
            // a token exists.
            Intent it = new Intent(context, TaskInfoActivity.class);
            it.putExtra("poi_id", task.getId());
            if (TextUtils.isEmpty(LoginUtil.getInstance(context).getToken())) {
                UserCenter.getInstance(context).startLoginActivity(context);
            } else {
                context.startActivity(it);
            }
        }
    };

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Only the first task with a matching poiId changes, and the adapter is not notified here.
     */
    public void clearBooking(int poiId) {
        if (taskList == null)
            return;
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            if (task != null && task.poiId == poiId) {
                task.bookingTimeRemain = 0;
                task.expiredTime = 0l;
                break;
            }
        }
    }

    /**
     * Removes only the first match, and only from taskList; the adapter shows the removal after
     * setOnClickMap rebuilds it.
     */
    public void removeTask(int poiId) {
        if (taskList == null)
            return;
        int index = -1;
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            if (task != null && task.poiId == poiId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            taskList.remove(index);
        }

    }

}
