/*
 * Fills one row of the claimable-task list from a Task: tag labels, point name, price, distance
 * and address, and a live countdown to the task's expiry. bindItem compares the current time with
 * the expiry to decide whether the task is still active and shows either the countdown or the
 * get-task button. startCountdown then updates the countdown once per second until it switches the
 * row to the get-task state. The address, get-task and do-task buttons each log an analytics event
 * through trackClick, then either open a map screen or call the ItemInterface listener with the
 * task and its position.
 */
package com.sankuai.meituan.pai.home.adapter;

import android.content.Intent;
import android.location.Location;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.data.model.GetTaskData;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.map.LookLocMapActivity;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.PoiTimerUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 可接任务列表
 */
public class PoiTypeHolder extends BaseViewHolder {
    private static long timeoutMillis = 1800L; //任务超时时间，30分钟
    private RelativeLayout mainLayout;
    private LinearLayout labelLayout;
    private TextView taskName;
    private TextView moneyLabel; // 金额
    private TextView money; // 金额
    private TextView addressView; // 地址
    private TextView seeAddressButton; // 查看任务地址
    private TextView makeTaskButton; // 做任务
    private TextView getTaskButton; // 领任务
    private TextView countdownView; // 任务超时倒计时

    /**
     * Current timer for this row; a new positive expiry cancels it before a replacement starts.
     */
    private CountDownTimer countDownTimer;
    private BaseActivity activity;
    private ItemInterface itemListener;
    /**
     * One params object is shared by all label views of this holder; it is created on first use
     * and then reused.
     */
    private LinearLayout.LayoutParams labelParams;

    public PoiTypeHolder(ViewGroup parent, BaseActivity activity, ItemInterface itemListener) {
        super(parent, R.layout.item_recommend_task);
        this.activity = activity;
        this.itemListener = itemListener;
    }

    /**
     * 埋点交互
     */
    private void trackClick(Task task, String posView) {
        // Expects a non-null task. The poiId is stored as is, and taskIds are serialized to a JSON
        // string by Gson and placed under the custom entry.
        final Map<String, Object> map = new HashMap<>();
        map.put("poi_id", task.poiId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("taskid", new Gson().toJson(task.taskIds));
            map.put("custom", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page key comes from the hosting activity.
        String pageInfo = AppUtil.generatePageInfoKey(activity); // 获取页面信息
        Statistics.getChannel("dianping_nova").writeModelClick(pageInfo, posView, map, "c_9sjmcx6c");
    }

    /**
     * 请求后返回数据中给的是微度，我们在这里转换为度
     */
    private double microsToDegrees(long micros) {
        // Example: 121473700 micro-degrees gives 121.4737 degrees.
        return micros / 1E06;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        // Each child view is looked up once per holder; bindItem relies on these fields.
        mainLayout = (RelativeLayout) findViewById(R.id.item_main_rt);
        labelLayout = (LinearLayout) findViewById(R.id.label_lt);
        taskName = (TextView) findViewById(R.id.task_name);
        moneyLabel = (TextView) findViewById(R.id.task_money_label);
        money = (TextView) findViewById(R.id.task_money);
        addressView = (TextView) findViewById(R.id.task_address);
        seeAddressButton = (TextView) findViewById(R.id.see_address);
        makeTaskButton = (TextView) findViewById(R.id.make_task);
        getTaskButton = (TextView) findViewById(R.id.get_task);
        countdownView = (TextView) findViewById(R.id.countdown);
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(long expiredTime) {
        // Both the cancel and the new timer happen only for a positive expiry; with 0 or less, any
        // previous timer is left as it is.
        if (expiredTime > 0) {
            //如果有计时立即清除
            if (null != countDownTimer) {
                countDownTimer.cancel();
            }
            // For example, an expiry 30,000 ms from now gives a 30-second timer with one-second
            // ticks; a past expiry returns after the cancel without creating a new timer.
            long millisInFuture = expiredTime - System.currentTimeMillis();
            if (millisInFuture <= 0) return;
            countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setText("剩余" + PoiTimerUtils.getLeftTimeStr(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Matches the inactive state from bindItem: the get-task button is shown and
                    // the countdown hidden; the do-task button is not changed.
                    getTaskButton.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    countDownTimer.cancel();
                }
            };
            countDownTimer.start();

            //添加CountdownTimer到Map中
            PoiTimerUtils.countDownMap.put(countDownTimer.hashCode(), countDownTimer);
        }
    }

    /**
     * 查看位置地图
     */
    public void openLocationMap(Task task) {
        // No event is logged here; the address click listener logs one before calling this method.
        if (activity != null && task != null) {
            // The Location only carries coordinates converted from micro-degrees, sent to the map
            // screen with the point name as its title.
            Location location = new Location("");
            location.setAccuracy(-1);
            location.setLatitude(microsToDegrees(task.lat));
            location.setLongitude(microsToDegrees(task.lng));
            Intent intent = new Intent(activity, LookLocMapActivity.class);
            intent.putExtra("Location", location);
            intent.putExtra("title", task.pointName);
            activity.startActivity(intent);
        }
    }

    /**
     * 把模型数据绑定到对应View
     */
    public void bindItem(final Task task, final int pos, int type) {
        // The base setData always runs first; a null task leaves the views as the previous task
        // set them.
        super.setData(task, pos, type);
        if (task != null) {
            // Labels are rebuilt only when tags exist; with no tags the old label views are
            // hidden, not removed.
            if (task.tags != null && task.tags.length > 0) {
                labelLayout.removeAllViews();
                labelLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < task.tags.length; i++) {
                    // Inflated without a parent, so the shared layout params are set by hand
                    // below.
                    View laderView = LayoutInflater.from(activity).inflate(R.layout.view_label, null);
                    TextView labelTV = (TextView) laderView.findViewById(R.id.label_tv);
                    labelTV.setText(task.tags[i].name);
                    if (null == labelParams) {
                        labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        labelParams.rightMargin = DipAndPxUtils.dip2px(activity, 7);
                    }
                    laderView.setLayoutParams(labelParams);
                    labelLayout.addView(laderView);
                }
            } else {
                labelLayout.setVisibility(View.GONE);
            }

            //查看地址
            seeAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged first, then the map opens.
                    trackClick(task, "b_tc3ty30s");
                    openLocationMap(task);
                }
            });
            //任务名称
            taskName.setText(task.pointName);
            //任务金额
            if (TextUtils.isEmpty(task.maxPrice)) {
                // An empty or null price clears both texts and makes the unit label INVISIBLE, so
                // it keeps its space in the layout.
                money.setText("");
                moneyLabel.setVisibility(View.INVISIBLE);
                moneyLabel.setText("");
            } else {
                money.setText(task.maxPrice + "");
                moneyLabel.setVisibility(View.VISIBLE);
                moneyLabel.setText("元");
            }
            //任务地址
            addressView.setText("距您" + StringUtils.getDis(task.distance) + "  " + task.address);
            // 任务过期时间
            boolean isActive = System.currentTimeMillis() < task.expiredTime;
            //领任务按钮
            getTaskButton.setVisibility(isActive ? View.GONE : View.VISIBLE);
            //倒计时
            countdownView.setVisibility(isActive ? View.VISIBLE : View.GONE);
            // Active means the current time is before expiredTime. For example, an expiredTime of
            // 0 or any past time makes the row inactive: the get-task button shows, the countdown
            // is hidden and empty, and startCountdown creates no timer.
            countdownView.setText(isActive ? "剩余" + PoiTimerUtils.getLeftTimeStr(task.expiredTime - System.currentTimeMillis()) : "");

            // Called on every bind, so a rebind with a later positive expiry replaces the running
            // timer.
            startCountdown(task.expiredTime);
            //去领任务监听
            getTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click is ignored and no event is logged.
                    if (itemListener != null) {
                        trackClick(task, "b_35bkgcwe");
                        itemListener.onItemClick(task, pos);
                    }
                }
            });
            // 生成任务
            makeTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(task, "b_nf63i2pg");
                    // Sends the task's poiId, the task and its position to onTaskLoaded; unlike
                    // the get-task path, itemListener must be non-null here.
                    GetTaskData getTaskData = new GetTaskData();
                    getTaskData.setId(task.poiId);
                    getTaskData.setmTask(task);
                    getTaskData.setPos(pos);
                    itemListener.onTaskLoaded(getTaskData);
                }
            });
        }
    }

    public void bind(Object data) {
        // Only stores the task; no views are filled.
        bindTask((Task) data);
    }

    @Override
    public void setData(Object data, int pos, int type) {
        // The cast throws ClassCastException for anything other than a Task; a null reaches
        // bindItem's null check.
        bindItem((Task) data, pos, type);
    }

    /**
     * 绑定Task
     */
    public void bindTask(final Task task) {
        // Calls the base setData with position and type 0, bypassing this class's override, so
        // bindItem does not run.
        super.setData(task, 0, 0);
    }
}
