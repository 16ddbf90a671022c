/*
 * A picker screen that returns either a single month or a start/end day range to its caller. The
 * caller passes the previous choice as a String "dateType" extra. The screen gives back result 1
 * with int dateType 1 and "dateMonth", or result 2 with int dateType 2 and "startTime"/"endTime",
 * or result 3 with no extras after a clear. One DatePicker is shared by all fields: pickerTarget
 * picks which field a scroll writes, and dayMode picks whether the day column shows. Each scroll
 * flows through onDateChanged, updateDateText, then setMonthText or setDateText, which both redraw
 * the text and store the value that finish returns.
 */
package com.sankuai.meituan.pai.mine.dateselector;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

public class DateSelectActivity extends BaseActivity {
    private TextView cancelView;
    private TextView finishView;
    private TextView modeView;
    private TextView startDayView;
    private TextView endDayView;
    private TextView monthView;
    private RelativeLayout dayContainer;
    private LinearLayout monthContainer;
    private LinearLayout startContainer;
    private LinearLayout endContainer;
    private View startDayLine;
    private View endDayLine;
    private View monthLine;
    private DatePicker datePicker;
    private ImageView clearView;
    private Calendar calendar;

    /**
     * When true, the month container shows, the picker hides its day column, and finish returns a
     * month. When false, the start/end container shows and finish returns a range.
     */
    private boolean dayMode = true;
    private int selectedColor;
    private int unselectedColor;
    /**
     * 1 is month, 2 is start, 3 is end. setDateText tests only for 3, so any other value,
     * including the initial 0, writes the start field.
     */
    private int pickerTarget;
    /**
     * Null means the field has no choice yet. The click handlers rely on this to decide whether to
     * open the picker.
     */
    private String startDate;
    private String endDate;
    private String selectedMonth;

    /**
     * Set by the clear button and reset by tapping month, start or end. When set, finish returns
     * result 3.
     */
    private boolean clearRequested;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_select);

        cancelView = (TextView) findViewById(R.id.cancel);
        finishView = (TextView) findViewById(R.id.finish);
        modeView = (TextView) findViewById(R.id.mode);
        startDayView = (TextView) findViewById(R.id.start_day);
        endDayView = (TextView) findViewById(R.id.end_day);
        monthView = (TextView) findViewById(R.id.month);
        dayContainer = (RelativeLayout) findViewById(R.id.day_container);
        monthContainer = (LinearLayout) findViewById(R.id.month_container);
        startContainer = (LinearLayout) findViewById(R.id.start_container);
        endContainer = (LinearLayout) findViewById(R.id.end_container);
        startDayLine = findViewById(R.id.start_day_line);
        endDayLine = findViewById(R.id.end_day_line);
        monthLine=findViewById(R.id.month_line);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        clearView = (ImageView)findViewById(R.id.date_clear);
        calendar = Calendar.getInstance();
        // The shared calendar holds "now" in GMT+8, so the picker's default year and month come
        // from that zone's date. showDatePicker clones it rather than changing it.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Chosen fields use selectedColor for text and underline, and empty ones use
        // unselectedColor.
        selectedColor = getResources().getColor(R.color.color_29A0E6);
        unselectedColor = getResources().getColor(R.color.color_BCC6CC);
        monthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 1;
                clearRequested=false;
                // The picker is re-opened only when no month is chosen. Otherwise it keeps its
                // current date, and scrolling still updates the month.
                if(selectedMonth==null){
                    showDatePicker();
                }
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before clearSelection, which hides the picker. A later tap on any field
                // resets the flag and, since the field is now null, re-opens the picker.
                clearRequested=true;
                clearSelection();
                Statistics.getChannel("pdc").writeModelClick(AppUtil.generatePageInfoKey(DateSelectActivity.this), "b_dianping_nova_384qgwkd_mc", null, "c_dianping_nova_xnhmp6gp");
            }
        });

        modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getChannel("pdc").writeModelClick(AppUtil.generatePageInfoKey(DateSelectActivity.this), "b_dianping_nova_6n8fheo6_mc", null, "c_dianping_nova_xnhmp6gp");
                toggleMode();
            }
        });

        startContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickerTarget changes even when a start date exists, so later scrolls write the
                // start field without re-initialising the picker.
                pickerTarget = 2;
                clearRequested=false;
                if(startDate==null){
                    showDatePicker();
                }
            }
        });

        endContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As for start: target 3 routes later scrolls to the end field, and the picker is
                // re-initialised only when endDate is null.
                pickerTarget = 3;
                clearRequested=false;
                if(endDate==null){
                    showDatePicker();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getChannel("pdc").writeModelClick(AppUtil.generatePageInfoKey(DateSelectActivity.this), "b_dianping_nova_1dgys75v_mc", null, "c_dianping_nova_xnhmp6gp");
                // No setResult call here, so the caller receives Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getChannel("pdc").writeModelClick(AppUtil.generatePageInfoKey(DateSelectActivity.this), "b_dianping_nova_58voooje_mc", null, "c_dianping_nova_xnhmp6gp");
                // Checked first, so result 3 wins in either mode and carries no extras.
                if(clearRequested) {
                    setResult(3);
                    finish();
                }else if (dayMode) {
                    // In month mode a month is required. If it is empty a toast is shown and the
                    // screen stays open.
                    if (TextUtils.isEmpty(selectedMonth)) {
                        Toast.makeText(DateSelectActivity.this, "请选择时间", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("dateType", 1);
                        intent.putExtra("dateMonth", selectedMonth);
                        setResult(1, intent);
                        finish();
                    }

                } else {
                    // In range mode, start is checked before end, so only the first missing field
                    // is reported.
                    if (TextUtils.isEmpty(startDate)) {
                        Toast.makeText(DateSelectActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(endDate)) {
                        Toast.makeText(DateSelectActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("dateType", 2);
                        intent.putExtra("startTime", startDate);
                        intent.putExtra("endTime", endDate);
                        setResult(2, intent);
                        finish();
                    }

                }
            }
        });
        // Runs last because it needs the views, colours, calendar and listeners set up above.
        restoreSelectedDates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_dianping_nova_xnhmp6gp");
    }

    /**
     * dateType is read as a String, so only "1" or "2" restores a choice. Any other value, or a
     * missing extra, opens the picker in month mode at the current month. For example, dateMonth
     * "2024-3" splits into ["2024","3"] and sets the picker to (2024, 2, 1), because DatePicker
     * months are zero-based.
     */
    private void restoreSelectedDates(){
        Intent intent=getIntent();
        String type=intent.getStringExtra("dateType");
        if("1".equals(type)){
            dayMode=true;
            selectedMonth=intent.getStringExtra("dateMonth");
            if(selectedMonth!=null){
                setMonthText(selectedMonth);
                updateModeView();
                // A malformed string is caught and ignored. The field text then shows the passed
                // value while the picker keeps its default date.
                try {
                    String[] array = selectedMonth.split("-");
                    if(array.length==2){
                        initDatePicker(Integer.parseInt(array[0]), Integer.parseInt(array[1]) -1, 1);
                    }
                } catch (Exception e) {
                }
            }
        }else if("2".equals(type)){
            dayMode=false;
            startDate=intent.getStringExtra("startTime");
            if(startDate!=null){
                // pickerTarget is still 0 here, so setDateText writes the start field.
                setDateText(startDate);
                updateModeView();
                try {
                    String[] array = startDate.split("-");
                    if(array.length==3){
                        initDatePicker(Integer.parseInt(array[0]), Integer.parseInt(array[1]) -1, Integer.parseInt(array[2]));
                    }
                } catch (Exception e) {
                }
            }
            endDate=intent.getStringExtra("endTime");
            if(endDate!=null){
                // Set before setDateText so the text goes to the end field. Because the end date
                // is applied to the picker last, the picker shows it and later scrolls edit the
                // end date.
                pickerTarget=3;
                setDateText(endDate);
                try {
                    String[] array = endDate.split("-");
                    if(array.length==3){
                        initDatePicker(Integer.parseInt(array[0]), Integer.parseInt(array[1]) -1, Integer.parseInt(array[2]));
                    }
                } catch (Exception e) {
                }
            }
        }else{
            showDatePicker();
        }
    }


    /**
     * In month mode the picker opens on the 1st of the current month and the month text is set at
     * once, so a month counts as chosen without scrolling. In range mode it opens on the 1st of
     * the previous month. For example, from March 2024 the clone rolls back to February and
     * "2024-2-1" goes to the pickerTarget field. From January, Calendar rolls back to December of
     * the previous year.
     */
    private void showDatePicker() {
        datePicker.setVisibility(View.VISIBLE);
        if (dayMode) {
            initDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            updateDateText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        } else {
            Calendar previous = (Calendar) calendar.clone();
            previous.add(Calendar.MONTH, -1);
            initDatePicker(previous.get(Calendar.YEAR), previous.get(Calendar.MONTH), 1);
            updateDateText(previous.get(Calendar.YEAR), previous.get(Calendar.MONTH) + 1, 1);
        }
    }

    /**
     * Branches on the old dayMode so the shown views match the mode after the flip. The flip
     * happens before clearSelection, so the new mode's fields are cleared and the old mode's
     * values remain. showDatePicker then re-shows the picker that clearSelection hid.
     */
    private void toggleMode() {
        if (dayMode) {
            modeView.setText(getResources().getString(R.string.date_select_by_day));
            monthContainer.setVisibility(View.GONE);
            dayContainer.setVisibility(View.VISIBLE);
        } else {
            modeView.setText(getResources().getString(R.string.date_select_by_month));
            monthContainer.setVisibility(View.VISIBLE);
            dayContainer.setVisibility(View.GONE);
        }
        dayMode = !dayMode;
        clearSelection();
        showDatePicker();
    }

    /**
     * Applies the same view states as toggleMode but keyed on the current dayMode, with no flip or
     * clear. It is used when restoring a passed-in choice.
     */
    private void updateModeView() {
        if (dayMode) {
            modeView.setText(getResources().getString(R.string.date_select_by_month));
            monthContainer.setVisibility(View.VISIBLE);
            dayContainer.setVisibility(View.GONE);
        } else {
            modeView.setText(getResources().getString(R.string.date_select_by_day));
            monthContainer.setVisibility(View.GONE);
            dayContainer.setVisibility(View.VISIBLE);
        }
        datePicker.setVisibility(View.VISIBLE);
    }

    /**
     * month is 1-based here, and parts are not zero-padded. For example, (2024, 3, 5) gives
     * "2024-3" or "2024-3-5", which restoreSelectedDates can split back on "-".
     */
    private void updateDateText(int year, int month, int day) {
        if (dayMode) {
            setMonthText(year + "-" + month);
        } else {
            setDateText(year + "-" + month + "-" + day);
        }
    }

    /**
     * Besides redrawing, this stores the value that finish returns as dateMonth.
     */
    private void setMonthText(String text){
        monthView.setTextColor(selectedColor);
        monthLine.setBackgroundColor(selectedColor);
        selectedMonth=text;
        monthView.setText(text);
    }

    /**
     * Highlights the field being written and dims the other, then stores the text as endDate or
     * startDate.
     */
    private void setDateText(String text) {
        if (pickerTarget == 3) {
            endDayView.setTextColor(selectedColor);
            endDayLine.setBackgroundColor(selectedColor);
            startDayView.setTextColor(unselectedColor);
            startDayLine.setBackgroundColor(unselectedColor);
            endDate=text;
            endDayView.setText(text);
        } else {
            startDayView.setTextColor(selectedColor);
            startDayLine.setBackgroundColor(selectedColor);
            endDayView.setTextColor(unselectedColor);
            endDayLine.setBackgroundColor(unselectedColor);
            startDate=text;
            startDayView.setText(text);
        }
    }

    /**
     * Clears only the current mode's fields. INVISIBLE hides the picker while keeping its layout
     * space.
     */
    private void clearSelection(){
        if(dayMode){
            monthView.setTextColor(unselectedColor);
            monthLine.setBackgroundColor(unselectedColor);
            monthView.setText(getResources().getString(R.string.date_select_month));
            selectedMonth=null;
        }else{
            startDayView.setTextColor(unselectedColor);
            startDayLine.setBackgroundColor(unselectedColor);
            endDayView.setTextColor(unselectedColor);
            endDayLine.setBackgroundColor(unselectedColor);
            startDayView.setText(getResources().getString(R.string.date_start_time));
            endDayView.setText(getResources().getString(R.string.date_end_time));
            startDate=null;
            endDate=null;
        }
        datePicker.setVisibility(View.INVISIBLE);
    }

    /**
     * month is zero-based. Each call replaces the change listener, which adds 1 to monthOfYear
     * before formatting. The day column is then shown or hidden to match dayMode.
     */
    private void initDatePicker(int year, int month, int day) {
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateDateText(year, monthOfYear + 1, dayOfMonth);
            }
        });
        if (dayMode) {
            hideDayField();
        } else {
            showDayField();
        }
    }

    /**
     * On API 21 and up, finds the framework view with the system "day" id inside the picker. If
     * the id is 0 or no view is found, nothing is hidden. Before API 21, it looks through the
     * picker class's declared fields for one named mDayPicker or mDaySpinner and hides that view.
     */
    private void hideDayField() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        } else {
            Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerField : datePickerFields) {
                if (datePickerField.getName().equals("mDayPicker") || datePickerField.getName().equals("mDaySpinner")) {
                    datePickerField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        // Also makes the picker visible, so any initDatePicker call reveals it. The restore path
        // relies on this.
        datePicker.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of hideDayField that shows the day column for range mode.
     */
    private void showDayField() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerField : datePickerFields) {
                if (datePickerField.getName().equals("mDayPicker") || datePickerField.getName().equals("mDaySpinner")) {
                    datePickerField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.VISIBLE);
                }
            }
        }
        datePicker.setVisibility(View.VISIBLE);
    }

}
