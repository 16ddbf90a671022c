/*
 * Binds one booked package task row: its tag labels, name, price, distance and address, and a task
 * button whose state and countdown follow how long the booking stays valid. setData fills the
 * views found once in onInitializeView and then calls startCountDown. startCountDown replaces any
 * timer left from the row this recycled holder showed before and ticks once a second until the
 * expiry time. Long presses and the task button go to the listener supplied by the creator, and
 * both also log a click through reportClick.
 */
package com.sankuai.meituan.pai.home.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;
import com.sankuai.meituan.pai.interfacepack.BookedItemClickInterface;
import com.sankuai.meituan.pai.model.BookingData;
import com.sankuai.meituan.pai.pkgtaskinfo.BookingTimeUtils;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.PoiTimerUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookedPkgTaskHolder extends BaseViewHolder<BookingData> {

    private RelativeLayout mainLayout;
    private LinearLayout labelLayout;
    private TextView taskNameView;
    private TextView moneyLabelView;
    private TextView moneyView;
    private TextView addressView;
    private TextView makeTaskView;
    private TextView getTaskView;
    private TextView countdownView;

    private Context context;
    /**
     * Timer for the row currently bound, kept so the next bind can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Built on the first tag and then shared by every label view of every bind, giving each a 7 dp
     * right margin.
     */
    private LinearLayout.LayoutParams labelLayoutParams;

    private BookedItemClickInterface<BookingData> itemClickListener;

    public BookedPkgTaskHolder(ViewGroup parent, Context context, BookedItemClickInterface<BookingData> listener) {
        super(parent, R.layout.item_pkg_booking_task);
        this.context = context;
        this.itemClickListener = listener;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        mainLayout = (RelativeLayout) findViewById(R.id.booking_item_main_rt);
        labelLayout = (LinearLayout) findViewById(R.id.booking_label_lt);
        taskNameView = (TextView) findViewById(R.id.booking_task_name);
        moneyLabelView = (TextView) findViewById(R.id.booking_task_money_label);
        moneyView = (TextView) findViewById(R.id.booking_task_money);
        addressView = (TextView) findViewById(R.id.booking_task_address);
        makeTaskView = (TextView) findViewById(R.id.booking_make_task);
        getTaskView = (TextView) findViewById(R.id.booking_get_task);
        countdownView = (TextView) findViewById(R.id.booking_countdown);
    }

    @Override
    public void setData(final BookingData data, final int position, int viewType) {
        super.setData(data, position, viewType);
        // The base class still receives a null item; only the view binding is skipped.
        if (data == null) {
            return;
        }
        // bind tags
        if (data.tags != null && data.tags.length > 0) {
            // Clears the labels of the row previously shown in this recycled holder before adding
            // the new ones.
            labelLayout.removeAllViews();
            labelLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.tags.length; i++) {
                View labelView = LayoutInflater.from(context).inflate(R.layout.view_label,
                        null);
                TextView labelTv = (TextView) labelView.findViewById(R.id.label_tv);
                labelTv.setText(data.tags[i].name);
                if (labelLayoutParams == null) {
                    labelLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    labelLayoutParams.rightMargin = DipAndPxUtils.dip2px(context, 7);
                }
                labelView.setLayoutParams(labelLayoutParams);
                labelLayout.addView(labelView);
            }
        } else {
            labelLayout.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so they capture the current item and position;
        // returning false leaves the long press unconsumed.
        mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data, position);
                }
                reportClick(data, "b_kg282zef");
                return false;
            }
        });
        taskNameView.setText(data.refName);
        // An empty price hides the currency label with INVISIBLE rather than GONE, so its space in
        // the row is kept.
        if (TextUtils.isEmpty(data.maxPrice)) {
            moneyView.setText("");
            moneyLabelView.setVisibility(View.INVISIBLE);
            moneyLabelView.setText("");
        } else {
            moneyView.setText("" + data.maxPrice);
            moneyLabelView.setVisibility(View.VISIBLE);
            moneyLabelView.setText("元");
        }
        addressView.setText("距您" + StringUtils.getDis(data.distance) + "  " + data.address);
        // Availability is decided by bookingTimeRemain, while the countdown itself runs from
        // expiredTime.
        boolean available = data.bookingTimeRemain > 0 ? true : false;
        getTaskView.setVisibility(View.GONE);
        getTaskView.setEnabled(false);
        countdownView.setVisibility(available ? View.VISIBLE : View.GONE);
        countdownView.setText(available ? BookingTimeUtils.formatRemainingDuration(data.expiredTime - System.currentTimeMillis()) : "");
        makeTaskView.setText(available ? "做任务" : "已失效");
        makeTaskView.setEnabled(available ? true : false);
        startCountDown(data.expiredTime);

        makeTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportClick(data, "b_qxd465lm");
                GetNewTaskData newTaskData = new GetNewTaskData();
                newTaskData.setId(data.refId);
                newTaskData.setmTask(data);
                newTaskData.setPos(position);
                // Hands the listener a GetNewTaskData carrying the task id, the whole item and its
                // adapter position.
                itemClickListener.onNewTaskClick(newTaskData);
            }
        });
    }

    public void startCountDown(long expiredTime) {
        // Cancelling first stops a timer from an earlier bind from writing into these recycled
        // views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A non-positive expiry, or one already in the past, starts no timer and leaves the text
        // set in setData.
        if (expiredTime <= 0) {
            return;
        }

        long time = expiredTime - System.currentTimeMillis();
        if (time <= 0) {
            return;
        }
        // Runs for the remaining milliseconds with a tick each second; an expiry 90 000 ms away
        // counts down for 90 seconds before onFinish.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is converted to whole seconds before formatting.
                countdownView.setText(BookingTimeUtils.formatRemainingDuration(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry the row switches to the same expired state that setData shows when
                // bookingTimeRemain is not positive.
                getTaskView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                makeTaskView.setEnabled(false);
                makeTaskView.setText("已失效");
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
        // Also registered in PoiTimerUtils's static countDownMap, keyed by the timer's hash code,
        // so it can be reached outside this holder.
        PoiTimerUtils.countDownMap.put(countDownTimer.hashCode(), countDownTimer);
    }

    /**
     * 汇报点击事件
     */
    private void reportClick(BookingData data, String desc) {
        // Builds the click payload: referid as a string and a custom JSON object holding
        // refertype; desc names the clicked element.
        if (data == null) {
            return;
        }
        Map<String, Object> value = new HashMap<>();
        value.put("referid", String.valueOf(data.refId));
        try {
            JSONObject object = new JSONObject();
            object.put("refertype", String.valueOf(data.refType));
            value.put("custom", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page key is generated from this holder, and the event is written to the
        // dianping_nova channel with the c_h98x6pnb id.
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, desc, value,
                "c_h98x6pnb");
    }
}
