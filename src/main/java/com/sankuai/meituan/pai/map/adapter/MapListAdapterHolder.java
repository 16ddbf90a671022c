/*
 * Binds one Task to a map list row. Tags become label chips, the row background depends on its
 * place in the list, and the name, price, distance and address are filled in. A countdown runs
 * until expiredTime, and when it ends the get-task button replaces it. The get, make and
 * see-address buttons each log a click through trackClick. They then call onItemClick, call
 * onTaskLoaded with a GetTaskData, or open LookLocMapActivity at the task's coordinates. The
 * three-argument setData is the binding entry point and leads to bindTaskItem, while the
 * one-argument form binds only the base data.
 */
package com.sankuai.meituan.pai.map.adapter;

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

public class MapListAdapterHolder extends BaseViewHolder {

    private Context context;
    private ItemInterface itemListener;
    private TextView nameText;
    private TextView moneyText;
    private TextView moneyLabel;
    private TextView seeAddressText;
    private TextView addressText;
    private TextView makeTaskButton;
    private TextView getTaskButton;
    private TextView countdownText;
    private CountDownTimer countDownTimer;
    private RelativeLayout mainLayout;
    private LinearLayout.LayoutParams labelLayoutParams;
    private LinearLayout labelLayout;

    public MapListAdapterHolder(ViewGroup parent, Context context, ItemInterface itemListener) {
        super(parent, R.layout.item_map_task_poi);
        this.context = context;
        this.itemListener = itemListener;
    }

    private static long countdownDuration = 1800;

    /**
     * The custom field holds taskIds serialised by Gson into a JSON string, so ids 1 and 2 become
     * the string "[1,2]". If building that JSON throws, the event is still written, but without
     * the custom entry.
     */
    private void trackClick(Task task, String ModelCid) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("poi_id", task.poiId);
        try {
            JSONObject with = new JSONObject();
            with.put("taskid", new Gson().toJson(task.taskIds));
            values.put("custom", with);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pageinfokey = AppUtil.generatePageInfoKey(context);
        Statistics.getChannel("dianping_nova").writeModelClick(pageinfokey, ModelCid, values, "c_8cw69mvh");
    }

    /**
     * Divides by one million as a double. For example, 39904200 gives 39.9042. It is used here to
     * turn the task's stored lat and lng into degrees.
     */
    private double toYuan(long fen) {
        return fen / 1E06;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        mainLayout = (RelativeLayout) findViewById(R.id.item_map_taskmain_rt);
        labelLayout = (LinearLayout) findViewById(R.id.map_label_lt);
        nameText = (TextView) findViewById(R.id.map_task_name);
        moneyText = (TextView) findViewById(R.id.map_task_money);
        moneyLabel = (TextView) findViewById(R.id.map_task_money_label);
        seeAddressText = (TextView) findViewById(R.id.map_see_address);
        addressText = (TextView) findViewById(R.id.map_task_address);
        makeTaskButton = (TextView) findViewById(R.id.map_make_task);
        getTaskButton = (TextView) findViewById(R.id.map_get_task);
        countdownText = (TextView) findViewById(R.id.map_countdown);
    }

    /**
     * A timestamp of 0 or less does nothing and leaves any running timer alone. Otherwise the
     * holder's previous timer is cancelled first, so a reused row never has two timers writing
     * into countdownText. If the end time has already passed, no new timer is created.
     */
    public void startCountdown(final long endTimestamp) {

        if (endTimestamp > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            final long duration = endTimestamp - System.currentTimeMillis();
            if (duration > 0) {
                // Ticks once per second. Each tick writes the remaining time, formatted by
                // PoiTimerUtils, after the "剩余" prefix.
                countDownTimer = new CountDownTimer(duration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownText.setText("剩余" + PoiTimerUtils.getLeftTimeStr
                                (millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // On expiry the row switches to its expired state: the get-task button
                        // appears and the countdown text is hidden.
                        getTaskButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                        countDownTimer.cancel();
                    }
                };
                countDownTimer.start();
                // The timer is also recorded in PoiTimerUtils.countMapDownMap, keyed by its hash
                // code.
                PoiTimerUtils.countMapDownMap.put(countDownTimer.hashCode(), countDownTimer);
            }
        }
    }

    /**
     * Does nothing if context or task is null. The Location is built with an empty provider name
     * and an accuracy of -1. Its coordinates are scaled down by toYuan, and it is passed along
     * with the task name under the "Location" and "title" extras.
     */
    public void openLocationMap(Task task) {
        if (context == null || task == null) {
            return;
        }
        trackClick(task, "b_p8m7lbks");
        Location directLocation = new Location("");
        directLocation.setAccuracy(-1.0f);
        directLocation.setLatitude(toYuan(task.lat));
        directLocation.setLongitude(toYuan(task.lng));
        Intent intent = new Intent(context, LookLocMapActivity.class);
        intent.putExtra("Location", directLocation);
        intent.putExtra("title", task.pointName);
        context.startActivity(intent);
    }


    public void bindTaskItem(final Task task, final int position, int itemCount) {
        // The base holder receives the data before the null check, so it stays in step even for a
        // null task.
        super.setData(task, position, itemCount);
        if (task == null) {
            return;
        }
        // Old chips are cleared only when new tags exist. Without tags, the whole label row is
        // simply hidden.
        if (task.tags != null && task.tags.length > 0) {
            labelLayout.removeAllViews();
            labelLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < task.tags.length; i++) {
                View tv = LayoutInflater.from(context).inflate(R.layout.view_label, null);
                ((TextView) tv.findViewById(R.id.label_tv)).setText(task.tags[i].name);
                // One LayoutParams object with a 7dp right margin is created on first use and then
                // shared by every chip this holder adds.
                if (labelLayoutParams == null) {
                    labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    labelLayoutParams.rightMargin = DipAndPxUtils.dip2px(context, 7);
                }

                tv.setLayoutParams(labelLayoutParams);
                labelLayout.addView(tv);
            }
        } else {
            labelLayout.setVisibility(View.GONE);
        }


        // The first row gets the top shadow and the last row the bottom shadow. A single-row list
        // (position 0, count 1) gets the top shadow, because that check is made first.
        if (position == 0) {
            mainLayout.setBackgroundResource(R.drawable.shape_top_shadow);
        } else if (itemCount == position + 1) {
            mainLayout.setBackgroundResource(R.drawable.shape_bottom_shadow);
        } else {
            mainLayout.setBackgroundResource(R.drawable.shape_middle_shadow);

        }
        nameText.setText(task.pointName);
        // With no price, the label becomes INVISIBLE rather than GONE, so it still keeps its space
        // in the layout.
        if (TextUtils.isEmpty(task.maxPrice)) {
            moneyText.setText("");
            moneyLabel.setText("");
            moneyLabel.setVisibility(View.INVISIBLE);
        } else {
            moneyText.setText(task.maxPrice + "");
            moneyLabel.setText("元");
            moneyLabel.setVisibility(View.VISIBLE);
        }
        addressText.setText("距您" + StringUtils.getDis(task.distance) + "  " + task.address);

        // isGone is true while the current time is before expiredTime. In that state the get
        // button is hidden and the countdown is shown, with its text filled in right away from the
        // remaining milliseconds.
        boolean isGone = System.currentTimeMillis() < task.expiredTime;
        getTaskButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
        countdownText.setVisibility(isGone ? View.VISIBLE : View.GONE);
        countdownText.setText(isGone ? "剩余" + PoiTimerUtils
                .getLeftTimeStr(task.expiredTime - System.currentTimeMillis()) : "");
        // For an expiredTime of 0, or one already in the past, no timer starts, so the row stays
        // in the expired state that was just set.
        startCountdown(task.expiredTime);

        // The listeners are replaced on every bind, so each one captures the task and position
        // currently shown.
        getTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    trackClick(task, "b_eweo5hnq");
                    itemListener.onItemClick(task, position);
                }
            }
        });
        makeTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    trackClick(task, "b_gzm9v1fr");
                    GetTaskData data = new GetTaskData();
                    data.setId(task.poiId);
                    data.setmTask(task);
                    data.setPos(position);
                    itemListener.onTaskLoaded(data);
                }
            }
        });
        seeAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationMap(task);
            }
        });
    }

    public void setData(Object contents) {
        // The argument must be a Task, because of the cast. This path fills no views.
        bindTask((Task) contents);
    }

    @Override
    public void setData(Object contents, int position, int itemCount) {
        // bindTaskItem calls super.setData, not this override, which avoids recursion.
        bindTaskItem((Task) contents, position, itemCount);
    }

    /**
     * Sets the base data with position 0 and item count 0, and binds none of the row's views.
     */
    public void bindTask(Task task) {
        super.setData(task, 0, 0);

    }

}
