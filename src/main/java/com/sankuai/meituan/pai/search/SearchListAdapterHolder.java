/*
 * Renders one POI row of the search results from a Task: tag labels, name, price, distance and
 * address. Claim, create and map buttons appear only when the task has tags. The adapter calls
 * setData, which routes to bindTaskAt. Each bind first cancels the previous countdown, so a
 * recycled holder does not keep ticking for an old task. Claim and create clicks send an analytics
 * event and then pass the task and its position to the shared item listener. The map button opens
 * a map screen at the task's coordinates. A future booking deadline drives a per-second countdown
 * that swaps back to the claim button when it ends.
 */
package com.sankuai.meituan.pai.search;

import android.content.Context;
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

public class SearchListAdapterHolder extends BaseViewHolder {
    private TextView taskName;
    private TextView taskMoney;
    private TextView moneyLabel;
    private TextView taskAddress;
    private TextView makeTaskButton;
    private TextView getTaskButton;
    private TextView countdownView;
    /**
     * At most one timer per holder. It is replaced on each startCountDown and cancelled on each
     * bind.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created on the first label and then reused for every label this holder inflates, giving each
     * a 7dp right gap.
     */
    private LinearLayout.LayoutParams labelLayoutParams;
    private Context context;
    private ItemInterface itemListener;

    //地图相关
    private LinearLayout labelLayout;
    private TextView seeAddressView;//点击看地图
    private RelativeLayout mainLayout;

    private static long defaultTimeout = 1800;

    public SearchListAdapterHolder(ViewGroup parent, Context context, ItemInterface itemListener) {
        super(parent, R.layout.item_map_task_poi);
        this.context = context;
        this.itemListener = itemListener;
    }

    /**
     * Sends a model-click event carrying poi_id and the task ids as JSON text under "custom". If
     * building the JSON object throws, only "custom" is left out; the event still goes out with
     * poi_id.
     */
    private void reportClick(Task task, String cid) {
        Map<String, Object> values = new HashMap<>();
        values.put("poi_id", task.poiId);
        try {
            JSONObject custom = new JSONObject();
            custom.put("taskid", new Gson().toJson(task.taskIds));
            values.put("custom", custom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        Statistics.getChannel("dianping_nova").
                writeModelClick(pageInfoKey, cid, values, "c_8cw69mvh");
    }

    /**
     * Micro-degrees to degrees, e.g. 39904200 becomes 39.9042.
     */
    private double toDegrees(long mircoDegree) {
        return  (double)mircoDegree / 1e6;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        mainLayout = (RelativeLayout) findViewById(R.id.item_map_taskmain_rt);
        labelLayout = (LinearLayout) findViewById(R.id.map_label_lt);
        taskName = (TextView) findViewById(R.id.map_task_name);
        taskMoney = (TextView) findViewById(R.id.map_task_money);
        moneyLabel = (TextView) findViewById(R.id.map_task_money_label);

        seeAddressView = (TextView) findViewById(R.id.map_see_address);
        taskAddress = (TextView) findViewById(R.id.map_task_address);
        makeTaskButton = (TextView) findViewById(R.id.map_make_task);
        getTaskButton = (TextView) findViewById(R.id.map_get_task);
        countdownView = (TextView) findViewById(R.id.map_countdown);
    }

    /**
     * expiredTime is an absolute time in epoch milliseconds; zero or negative returns at once
     * without touching the current timer. Example: a deadline 90 s ahead gives leftTime 90000, a
     * timer that ticks every 1000 ms.
     */
    public void startCountDown(long expiredTime) {
        if (expiredTime > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // A deadline already in the past gives leftTime <= 0, and no new timer is started.
            long leftTime = expiredTime - System.currentTimeMillis();
            if (leftTime > 0) {
                countDownTimer = new CountDownTimer(leftTime, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownView.setText("剩余" + PoiTimerUtils.getLeftTimeStr(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // When the time runs out, the row swaps the countdown for the claim button
                        // again.
                        getTaskButton.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                        countDownTimer.cancel();
                    }
                };
                countDownTimer.start();
                // Also stored in the shared map, keyed by its hash code, so code outside this
                // holder can reach the running timer.
                PoiTimerUtils.countMapDownMap.put(countDownTimer.hashCode(), countDownTimer);
            }
        }
    }

    /**
     * Coordinates are stored on the task as micro-degrees and converted to degrees before being
     * passed in a Location extra. The point name goes along as the title. Nothing happens if
     * context or task is null.
     */
    public void openLocationMap(Task task) {
        if (context != null && task != null) {
            reportClick(task, "b_p8m7lbks");
            Location location = new Location("");
            location.setAccuracy(-1f);
            location.setLatitude(toDegrees(task.lat));
            location.setLongitude(toDegrees(task.lng));
            Intent intent = new Intent(context, LookLocMapActivity.class);
            intent.putExtra("Location", location);
            intent.putExtra("title", task.pointName);
            context.startActivity(intent);
        }
    }

    /**
     * super.setData is the base-class method, not the override below, so there is no recursion:
     * the adapter calls setData, which comes here, which stores the item through the base class.
     * hasTask starts true and becomes false only in the branch without tags; that decides whether
     * the countdown and the click listeners are set.
     */
    public void bindTaskAt(final Task task, final int position, int itemCount) {
        super.setData(task, position, itemCount);
        boolean hasTask = true;
        // Cancels any countdown left from the task previously bound to this recycled holder,
        // before the new task is examined.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // A null task leaves the row as it was. Non-empty tags mean the POI has tasks: one label
        // per tag, and all action views are made visible.
        if (task != null) {
            // 标签
            if (task.tags != null && task.tags.length > 0) {
                // 有任务
                labelLayout.removeAllViews();
                labelLayout.setVisibility(View.VISIBLE);
                int len = task.tags.length;
                int i = 0;
                while (i < len) {
                    View item = LayoutInflater.from(context).inflate(R.layout.view_label, null);
                    TextView tv = item.findViewById(R.id.label_tv);
                    tv.setText(task.tags[i].name);
                    // label之间的间距
                    if (labelLayoutParams == null) {
                        // Created once and shared, so every later label in either branch reuses
                        // the same params object.
                        labelLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        labelLayoutParams.rightMargin = DipAndPxUtils.dip2px(context, 7f);
                    }
                    item.setLayoutParams(labelLayoutParams);
                    labelLayout.addView(item);
                    i ++;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelLayout.getLayoutParams();
                if (layoutParams != null) {
                    // With tasks, the label row's bottom margin is 0; the branch without tasks
                    // uses 14.5dp instead.
                    layoutParams.setMargins(DipAndPxUtils.dip2px(context, 10f), DipAndPxUtils.dip2px(context, 8f),
                            DipAndPxUtils.dip2px(context, 8f), 0);
                    labelLayout.setLayoutParams(layoutParams);
                }
                getTaskButton.setVisibility(View.VISIBLE);
                makeTaskButton.setVisibility(View.VISIBLE);
                seeAddressView.setVisibility(View.VISIBLE);
                // The countdown is made visible here, and the expiry check further down may hide
                // it again.
                countdownView.setVisibility(View.VISIBLE);
            } else {
                // 没有任务
                hasTask = false;
                // Without tags, a single placeholder label replaces any old labels and every
                // action view is hidden. hasTask is false, so the countdown and the click
                // listeners below are skipped.
                labelLayout.removeAllViews();
                View labelView = LayoutInflater.from(context).inflate(R.layout.view_label, null);
                TextView tv = labelView.findViewById(R.id.label_tv);
                tv.setText("当前门店暂无任务");
                if (labelLayoutParams == null) {
                    labelLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelLayoutParams.rightMargin = DipAndPxUtils.dip2px(context, 7f);
                }
                labelView.setLayoutParams(labelLayoutParams);
                labelLayout.addView(labelView);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(DipAndPxUtils.dip2px(context, 10f), DipAndPxUtils.dip2px(context, 8f),
                            DipAndPxUtils.dip2px(context, 8f), DipAndPxUtils.dip2px(context, 14.5f));
                    labelLayout.setLayoutParams(layoutParams);
                }

                getTaskButton.setVisibility(View.GONE);
                makeTaskButton.setVisibility(View.GONE);
                seeAddressView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
            }
            // 根据位置设置不同背景
            if (position == 0) {
                // Background follows position: the first row gets the top shadow, the last row the
                // bottom shadow, and the rest the middle. A one-item list (position 0, count 1)
                // gets the top shape, because position 0 is checked first.
                mainLayout.setBackgroundResource(R.drawable.shape_top_shadow);
            } else if (itemCount == (position + 1)) {
                mainLayout.setBackgroundResource(R.drawable.shape_bottom_shadow);
            } else {
                mainLayout.setBackgroundResource(R.drawable.shape_middle_shadow);
            }

            // 名称
            taskName.setText(task.pointName);

            // 价格, 有任务有价格
            if (TextUtils.isEmpty(task.maxPrice) || task.tags == null || task.tags.length == 0) {
                // A price shows only when maxPrice is non-empty and tags exist. Otherwise the unit
                // label goes INVISIBLE, so it keeps its space in the layout.
                taskMoney.setText("");
                moneyLabel.setText("");
                moneyLabel.setVisibility(View.INVISIBLE);
            } else {
                taskMoney.setText("" + task.maxPrice);
                moneyLabel.setText("元");
                moneyLabel.setVisibility(View.VISIBLE);
            }

            // 地址
            taskAddress.setText("距您" + StringUtils.getDis(task.distance) + "  " + task.address);

            // 任务倒计时
            if (task.expiredTime == 0 && task.bookingTimeRemain > 0) {
                // A booking known only as seconds remaining becomes an absolute deadline once.
                // Example: bookingTimeRemain 600 at time T gives expiredTime T + 600000. Writing
                // it back onto the task keeps the deadline fixed when the row is bound again,
                // instead of restarting it.
                task.expiredTime = System.currentTimeMillis() + task.bookingTimeRemain * 1000;
            }

            // isExpired holds while now is before expiredTime: the countdown shows and the claim
            // button hides. A zero or past deadline makes it false, so the claim button shows.
            boolean isExpired = hasTask && (System.currentTimeMillis() < task.expiredTime);
            if (hasTask) {
                getTaskButton.setVisibility(isExpired ? View.GONE : View.VISIBLE);
                countdownView.setVisibility(isExpired ? View.VISIBLE : View.GONE);
                // The remaining time is written now; the timer's ticks update it from then on.
                countdownView.setText(isExpired ? "剩余" + PoiTimerUtils.getLeftTimeStr(task.expiredTime - System.currentTimeMillis()) : "");
                // Called even when the deadline is zero or past; startCountDown then starts no
                // timer.
                startCountDown(task.expiredTime);

                // 领取任务 b_eweo5hnq
                getTaskButton.setOnClickListener(new View.OnClickListener() {
                    // The claim click is ignored when there is no listener; otherwise it reports
                    // the event and passes the task and its bound position.
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            reportClick(task, "b_eweo5hnq");
                            itemListener.onItemClick(task, position);
                        }
                    }
                });

                // 创建任务 b_gzm9v1fr
                makeTaskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            reportClick(task, "b_gzm9v1fr");
                            // Create-task hands the listener a GetTaskData that bundles the poi
                            // id, the task and the position.
                            GetTaskData data = new GetTaskData();
                            data.setId(task.poiId);
                            data.setmTask(task);
                            data.setPos(position);
                            itemListener.onTaskLoaded(data);
                        }
                    }
                });

                // 查看地图 b_p8m7lbks
                seeAddressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLocationMap(task);
                    }
                });
            }
        }
    }

    /**
     * Casts to Task, so any other item type throws ClassCastException.
     */
    public void bindItem(Object item) {
        // Only stores the item; task fields are filled in only through setData.
        bindTask((Task) item);
    }

    /**
     * Adapter entry point; every bind goes through bindTaskAt, which needs the item to be a Task
     * or null.
     */
    @Override
    public void setData(Object item, int position, int itemCount) {
        bindTaskAt((Task) item, position, itemCount);
    }

    /**
     * Stores the task only in the base holder's data field and updates no views.
     */
    public void bindTask(Task task) {
        this.data = task;
    }
}
