/*
 * Fills one row of a booking-task list from a BookingData item: tag labels, name, price, distance
 * and address, plus a live countdown to the item's expiry. bindItem sets the text and button
 * states from the item, then calls startCountdown, which runs a one-second CountDownTimer whose
 * finish switches the row to its expired look. A long press on the row, the address button and the
 * do-task button each log an analytics event through trackClick, then open a map screen or call
 * back into the ItemNewInterface listener. The current timer is kept in a field so that a rebind
 * can cancel it before starting another.
 */
package com.sankuai.meituan.pai.home.adapter;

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

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;
import com.sankuai.meituan.pai.interfacepack.ItemNewInterface;
import com.sankuai.meituan.pai.map.LookLocMapActivity;
import com.sankuai.meituan.pai.model.BookingData;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.PoiTimerUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预定任务列表
 */
public class BookTaskHolder extends BaseViewHolder {
    private static long timeoutMillis = 1800L; //任务超时时间，30分钟

    private RelativeLayout mainLayout;
    private LinearLayout labelLayout;
    private TextView taskName;
    private TextView money;
    private TextView moneyLabel; // 金额
    private TextView addressView; // 地址
    private TextView seeAddressButton; // 查看任务地址
    private TextView makeTaskButton; // 做任务
    private TextView getTaskButton; // 领任务
    private TextView countdownView; // 任务超时倒计时
    /**
     * Timer for the bound item; every startCountdown call cancels it first, so a recycled row
     * stops counting down for its previous item.
     */
    private CountDownTimer countDownTimer;

    private Context context;
    private ItemNewInterface itemListener;
    /**
     * One params object is shared by every label view this holder inflates; it is built on first
     * use and reused on later binds.
     */
    private LinearLayout.LayoutParams labelParams;

    /**
     * The context is used to inflate labels, convert dp to px and start the map activity; the
     * listener receives the long-press and do-task events.
     */
    public BookTaskHolder(ViewGroup parent, Context context, ItemNewInterface itemListener) {
        super(parent, R.layout.item_booking_task);
        this.context = context;
        this.itemListener = itemListener;
    }

    /**
     * 埋点交互
     */
    private void trackClick(BookingData bookingData, String posView) {
        // With a null item no event is written at all.
        if (bookingData != null) {
            final Map<String, Object> map = new HashMap<>();
            map.put("referid", String.valueOf(bookingData.refId));
            JSONObject obj = new JSONObject();
            // JSONObject.put declares a checked exception; if it throws, the event is still
            // written, only without the custom entry.
            try {
                obj.put("refertype", String.valueOf(bookingData.refType));
                map.put("custom", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page key is derived from this holder object, not from an activity.
            String pageInfo = AppUtil.generatePageInfoKey(this); // 获取页面信息
            Statistics.getChannel("dianping_nova").writeModelClick(pageInfo, posView, map, "c_h98x6pnb");
        }
    }

    /**
     * 请求后返回数据中给的是微度，我们在这里转换为度
     */
    private double microsToDegrees(long micros) {
        // Example: 39904200 micro-degrees gives 39.9042 degrees.
        return micros / 1E06;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();

        // Each child view is looked up once per holder; bindItem assumes these fields are already
        // set.
        mainLayout = (RelativeLayout) findViewById(R.id.booking_item_main_rt);
        labelLayout = (LinearLayout) findViewById(R.id.booking_label_lt);
        taskName = (TextView) findViewById(R.id.booking_task_name);
        moneyLabel = (TextView) findViewById(R.id.booking_task_money_label);
        money = (TextView) findViewById(R.id.booking_task_money);
        addressView = (TextView) findViewById(R.id.booking_task_address);
        seeAddressButton = (TextView) findViewById(R.id.booking_see_address);
        makeTaskButton = (TextView) findViewById(R.id.booking_make_task);
        getTaskButton = (TextView) findViewById(R.id.booking_get_task);
        countdownView = (TextView) findViewById(R.id.booking_countdown);
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(long expiredTime) {
        //如果有计时立即清除
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // An expiredTime of 0 or less starts no new timer.
        if (expiredTime > 0) {
            // Remaining time is the absolute expiry minus now. For example, an expiry 90,000 ms
            // ahead gives a 90-second timer that ticks every 1000 ms. If the expiry has already
            // passed, the method returns after the cancel above without creating a timer, and the
            // field still points at the cancelled one.
            long millisInFuture = expiredTime - System.currentTimeMillis();
            if (millisInFuture <= 0) return;
            countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setText("剩余" + PoiTimerUtils.getLeftTimeStr(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Puts the row into the same state bindItem gives an inactive booking: no
                    // get-task button, no countdown, and a disabled do-task button showing the
                    // expired text.
                    getTaskButton.setVisibility(View.GONE);
                    countdownView.setVisibility(View.GONE);
                    makeTaskButton.setEnabled(false);
                    makeTaskButton.setText("已失效");
                    countDownTimer.cancel();
                }
            };
            // After starting, the timer is also stored in PoiTimerUtils.countDownMap, keyed by its
            // hashCode.
            countDownTimer.start();

            //添加CountdownTimer到Map中
            PoiTimerUtils.countDownMap.put(countDownTimer.hashCode(), countDownTimer);
        }
    }

    /**
     * 查看位置地图
     */
    public void openLocationMap(BookingData bookingData) {
        // Does nothing without a context or an item; otherwise the click is logged before the map
        // screen opens.
        if (context != null && bookingData != null) {
            //埋点
            trackClick(bookingData, "b_i4q8gdpp");
            // The Location only carries coordinates converted from micro-degrees; it reaches
            // LookLocMapActivity under the "Location" extra, with the item name under "title".
            Location location = new Location("");
            location.setAccuracy(-1);
            location.setLatitude(microsToDegrees(bookingData.lat));
            location.setLongitude(microsToDegrees(bookingData.lng));
            Intent intent = new Intent(context, LookLocMapActivity.class);
            intent.putExtra("Location", location);
            intent.putExtra("title", bookingData.refName);
            context.startActivity(intent);
        }
    }

    /**
     * 把模型数据绑定到对应View
     */
    public void bindItem(final BookingData bookingData, final int pos, int type) {
        // The base setData runs first, even for a null item; with a null item nothing else
        // happens, so the views keep whatever the previous item set.
        super.setData(bookingData, pos, type);
        if (bookingData != null) {
            // Labels are rebuilt only when tags exist; with no tags the old label views are hidden
            // but not removed.
            if (bookingData.tags != null && bookingData.tags.length > 0) {
                labelLayout.removeAllViews();
                labelLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < bookingData.tags.length; i++) {
                    // Inflated without a parent, so the layout params are set by hand below.
                    View laderView = LayoutInflater.from(context).inflate(R.layout.view_label, null);
                    TextView labelTV = (TextView) laderView.findViewById(R.id.label_tv);
                    labelTV.setText(bookingData.tags[i].name);
                    if (null == labelParams) {
                        labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        labelParams.rightMargin = DipAndPxUtils.dip2px(context, 7);
                    }
                    laderView.setLayoutParams(labelParams);
                    labelLayout.addView(laderView);
                }
            } else {
                labelLayout.setVisibility(View.GONE);
            }

            // A long press reports the item and its bound position to the listener and then logs
            // the event; returning false marks the long press as not consumed.
            mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemClick(bookingData, pos);
                    trackClick(bookingData, "b_kg282zef");
                    return false;
                }
            });

            //查看地址
            seeAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLocationMap(bookingData);
                }
            });
            //任务名称
            taskName.setText(bookingData.refName);
            //任务金额
            if (TextUtils.isEmpty(bookingData.maxPrice)) {
                // An empty or null price clears both texts and makes the unit label INVISIBLE
                // rather than GONE, so it still keeps its space in the layout.
                money.setText("");
                moneyLabel.setVisibility(View.INVISIBLE);
                moneyLabel.setText("");
            } else {
                money.setText(bookingData.maxPrice + "");
                moneyLabel.setVisibility(View.VISIBLE);
                moneyLabel.setText("元");
            }
            //任务地址
            addressView.setText("距您" + StringUtils.getDis(bookingData.distance) + "  " + bookingData.address);
            // Button and countdown visibility come from bookingTimeRemain, while the countdown
            // text and the timer use expiredTime.
            boolean isActive = bookingData.bookingTimeRemain > 0;
            //没有获取任务按钮
            getTaskButton.setVisibility(View.GONE);
            // This row type never offers the get-task button; it stays hidden and disabled on
            // every bind.
            getTaskButton.setEnabled(false);
            //过期时间
            countdownView.setVisibility(isActive ? View.VISIBLE : View.GONE);
            // The text is filled in at bind time so the label is not blank before the timer's
            // first tick; for example, an expiredTime 60,000 ms from now shows the time string for
            // 60,000 ms.
            countdownView.setText(isActive ? "剩余" + PoiTimerUtils.getLeftTimeStr(bookingData.expiredTime - System.currentTimeMillis()) : "");
            //生成按钮
            makeTaskButton.setText(isActive ? "做任务" : "已失效"); // 开始任务或已失效
            makeTaskButton.setEnabled(isActive);
            // Called even when isActive is false; startCountdown creates no timer for a
            // non-positive or past expiry.
            startCountdown(bookingData.expiredTime);
            // 生成任务
            makeTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(bookingData, "b_qxd465lm");
                    // Packs the item's refId, the item itself and its bound position into
                    // GetNewTaskData for onNewTaskLoaded; itemListener must be non-null here.
                    GetNewTaskData getTaskData = new GetNewTaskData();
                    getTaskData.setId(bookingData.refId);
                    getTaskData.setmTask(bookingData);
                    getTaskData.setPos(pos);
                    itemListener.onNewTaskLoaded(getTaskData);
                }
            });
        }
    }

    public void bind(Object data) {
        // Binding without a position only stores the item; no views are filled.
        bindBookingData((BookingData) data);
    }

    @Override
    public void setData(Object data, int pos, int type) {
        // The cast throws ClassCastException for anything other than BookingData; a null passes
        // through to bindItem's null check.
        bindItem((BookingData) data, pos, type);
    }

    /**
     * 绑定BookingData
     */
    public void bindBookingData(final BookingData bookingData) {
        // Assigns the inherited data field directly without calling any setData.
        this.data = bookingData;
    }
}
