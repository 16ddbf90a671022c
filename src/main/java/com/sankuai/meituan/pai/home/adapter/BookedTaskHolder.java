/*
 * Binds one booked task row, covering both ordinary location tasks and refType 3 rows, which show
 * a predict marker, the bare address and no see-address action. setData stores the item in
 * bookingData, draws tags, name, price, address and a button that depends on availability, wires
 * the long press, see-address and task button to the supplied listener, and then starts a
 * one-second countdown to expiredTime. Each tick formats its text through formatLeftTime, which
 * reads bookingData, so the text follows the type of the row last bound. Each click is also logged
 * through reportClick.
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
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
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

public class BookedTaskHolder extends BaseViewHolder<BookingData> {

    /**
     * Starts as a placeholder so formatLeftTime can read refType before the first bind; setData
     * replaces it with each non-null item.
     */
    private BookingData bookingData = new BookingData(false);

    private RelativeLayout mainLayout;
    private LinearLayout labelLayout;
    private TextView taskNameView;
    private TextView predictView;
    private TextView moneyLabelView;
    private TextView moneyView;
    private TextView addressView;
    private TextView seeAddressView;
    private TextView makeTaskView;
    private TextView getTaskView;
    private TextView countdownView;

    private Context context;
    /**
     * Timer for the row currently bound; cancelled on the next bind before a new one starts.
     */
    private CountDownTimer countDownTimer;
    private BookedItemClickInterface<BookingData> itemClickListener;

    /**
     * Created on the first tag and shared by all label views, giving each a 7 dp right margin.
     */
    private LinearLayout.LayoutParams labelLayoutParams;

    public BookedTaskHolder(ViewGroup parent, Context context, BookedItemClickInterface<BookingData> listener) {
        super(parent, R.layout.item_booking_task);

        this.context = context;
        this.itemClickListener = listener;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();

        mainLayout = (RelativeLayout) findViewById(R.id.booking_item_main_rt);
        labelLayout = (LinearLayout) findViewById(R.id.booking_label_lt);
        taskNameView = (TextView) findViewById(R.id.booking_task_name);
        predictView = (TextView) findViewById(R.id.booking_task_predict);
        moneyLabelView = (TextView) findViewById(R.id.booking_task_money_label);
        moneyView = (TextView) findViewById(R.id.booking_task_money);
        addressView = (TextView) findViewById(R.id.booking_task_address);
        seeAddressView = (TextView) findViewById(R.id.booking_see_address);
        makeTaskView = (TextView) findViewById(R.id.booking_make_task);
        getTaskView = (TextView) findViewById(R.id.booking_get_task);
        countdownView = (TextView) findViewById(R.id.booking_countdown);
    }

    @Override
    public void setData(final BookingData data, final int position, int viewType) {
        super.setData(data, position, viewType);
        if (data == null) {
            return;
        }
        // Stored before the timer starts, because each tick formats its text from this field.
        this.bookingData = data;

        // bind tags
        if (data.tags != null && data.tags.length > 0) {
        	// Removes the labels of the row this recycled holder showed before.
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
		}
        else {
			labelLayout.setVisibility(View.GONE);
		}

        // Long press: notify the listener, then log; returning false leaves the event unconsumed.
        mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data, position);
                }
                reportClick(data, "b_kg282zef");
                return false;
            }
        });

        seeAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                	double rawLatitude = data.lat;
                	double rawLongitude = data.lng;
                	// coordinates out of degree range are given in millionths of a degree
                	if((data.lat > 90 || data.lat < -90) && (data.lng > 180 || data.lng < -180)) {
                		// Both values must be out of range to be rescaled: lat 39904200 and lng
                		// 116407400 become 39.9042 and 116.4074, while a single out-of-range value
                		// is passed on unchanged.
                		rawLatitude = data.lat / 1E6f;
                    	rawLongitude = data.lng / 1E6f;
					}
                	String modifiedName = data.refName;
                	// drop a trailing "(...ID...)" suffix from the name
                	if(data.refType == 2) {
                		int maxBetweenStartIndex = data.refName.lastIndexOf("(");
                		int maxBetweenStopIndex = data.refName.lastIndexOf(")");
                		int maxBetweenRFIndex = data.refName.lastIndexOf("ID");
                		// The name is cut only when the last "(" is not the first character, the
                		// last ")" ends the name and the last "ID" lies between them; for "Shop(ID
                		// 42)" these sit at 4, 10 and 5, so "Shop" is passed on.
                		if(maxBetweenStartIndex < maxBetweenStopIndex && maxBetweenStartIndex != 0 && maxBetweenStopIndex == (data.refName.length() - 1) && maxBetweenRFIndex > maxBetweenStartIndex && maxBetweenRFIndex < maxBetweenStopIndex) {
                			modifiedName = data.refName.substring(0, maxBetweenStartIndex);
                		}
                	}
                	// The listener receives the converted position and the shortened name; the
                	// click is logged only when a listener exists.
                	itemClickListener.onLocationItemClick(new LatLng(rawLatitude, rawLongitude), modifiedName);
                	reportClick(data, "b_i4q8gdpp");
                }
            }
        });

        // refType 3 rows keep the see-address slot's space with INVISIBLE and show the predict
        // view; other rows show see-address and remove the predict view.
        if(data.refType == 3) {
        	taskNameView.setText(data.refName);
            seeAddressView.setVisibility(View.INVISIBLE);
        	predictView.setVisibility(View.VISIBLE);
        } else {
        	taskNameView.setText(data.refName);
            seeAddressView.setVisibility(View.VISIBLE);
        	predictView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(data.maxPrice)) {
            moneyView.setText("");
            moneyLabelView.setVisibility(View.INVISIBLE);
            moneyLabelView.setText("");
        } else {
            moneyView.setText("" + data.maxPrice);
            moneyLabelView.setVisibility(View.VISIBLE);
            moneyLabelView.setText("元");
        }
        // refType 3 rows show the bare address; other rows put the distance formatted by
        // StringUtils.getDis in front of it.
        if(data.refType == 3) {
        	addressView.setText(data.address);
        } else {
        	addressView.setText("距您" + StringUtils.getDis(data.distance) + "  " + data.address);
        }

        boolean available = data.bookingTimeRemain > 0 ? true : false;
        getTaskView.setVisibility(View.GONE);
        getTaskView.setEnabled(false);
        countdownView.setVisibility(available ? View.VISIBLE : View.GONE);
        // For refType 3 the remaining time is converted to seconds and formatted even when the row
        // is unavailable, while the view then stays GONE; other rows format milliseconds through
        // PoiTimerUtils behind a 剩余 prefix, or show nothing.
        if(data.refType == 3) {
        	countdownView.setText(BookingTimeUtils.formatRemainingDuration((data.expiredTime - System.currentTimeMillis()) / 1000));
        } else {
        	countdownView.setText(available ? "剩余" + PoiTimerUtils.getLeftTimeStr(data.expiredTime - System.currentTimeMillis()) : "");
        }
        makeTaskView.setText(available ? "做任务" : "已失效");
        makeTaskView.setEnabled(available ? true : false);
        // Replaces any running timer with one for this row.
        startCountDown(data.expiredTime);

        makeTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportClick(data, "b_qxd465lm");
                GetNewTaskData newTaskData = new GetNewTaskData();
                newTaskData.setId(data.refId);
                newTaskData.setmTask(data);
                newTaskData.setPos(position);
                // Hands the listener the task id, the item and its position wrapped in
                // GetNewTaskData.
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
        // No timer starts for a zero or negative expiry or for one already past; the text set in
        // setData stays.
        if (expiredTime <= 0) {
            return;
        }

        long time = expiredTime - System.currentTimeMillis();
        if (time <= 0) {
            return;
        }
        // Counts down the remaining milliseconds with a tick each second; an expiry 90 000 ms away
        // runs for 90 seconds.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText(formatLeftTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Expiry puts the row into the same state setData shows when bookingTimeRemain is
                // not positive.
                getTaskView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                makeTaskView.setEnabled(false);
                makeTaskView.setText("已失效");
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
        // Registered in PoiTimerUtils's static countDownMap, keyed by hash code, so the timer can
        // be reached outside this holder.
        PoiTimerUtils.countDownMap.put(countDownTimer.hashCode(), countDownTimer);
    }

    private String formatLeftTime(long millisUntilFinished) {
    	// Matches the two formats used in setData: seconds through BookingTimeUtils for refType 3,
    	// otherwise milliseconds through PoiTimerUtils with the 剩余 prefix.
    	if(bookingData.refType == 3) {
    		return BookingTimeUtils.formatRemainingDuration(millisUntilFinished / 1000);
    	}
		return "剩余" + PoiTimerUtils.getLeftTimeStr(millisUntilFinished);
	}

    /**
     * 汇报点击事件
     */
    private void reportClick(BookingData data, String desc) {
        // Builds referid and a custom JSON object with refertype; desc names the clicked element.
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
        // The page key comes from this holder, and the event is written to the dianping_nova
        // channel with the c_h98x6pnb id.
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, desc, value,
                "c_h98x6pnb");
    }
}
