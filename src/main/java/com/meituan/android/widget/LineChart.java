/*
 * Compound view that inflates a layout holding a title TextView and a CardiogramView, then
 * forwards title, start, stop, interval and data-source calls to them.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.android.memoryleakmonitor.R;

public class LineChart extends FrameLayout {

    private TextView titleView;                             // 标题
    private CardiogramView chartView;                       // 线段图表
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int performanceType;

    public int getPerformanceType() {
        return performanceType;
    }

    public void setPerformanceType(int type) {
        performanceType = type;
    }

    public LineChart(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LineChart(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Both constructors run this, so the two child views are set before any setter is called;
        // the casts require the layout ids to have these view types, or a ClassCastException is
        // thrown.
        inflate(context, R.layout.memleak_layout_line_chart, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        chartView = (CardiogramView) findViewById(R.id.line_chart_view);

    }

    // 设置大标题
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void startChart() {
        chartView.start();
    }

    public void stopChart() {
        chartView.stop();
    }

    public void setInterval(int interval) {
        chartView.setInterval(interval);
    }

    public void setDataSource(@NonNull CardiogramView.IDataSource dataSource) {
        chartView.setDataSource(dataSource);
    }
}
