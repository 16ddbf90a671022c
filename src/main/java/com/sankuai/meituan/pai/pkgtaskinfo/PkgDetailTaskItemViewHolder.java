/*
 * Binds one sub-task of a task package to a list row, showing its title, distance, address and
 * tags, and either a tip or an action button. The constructor looks up the views once and wires
 * the address button to the navigation listener. Because the holder is reused, bind replaces the
 * stored task and listener and resets every visibility. The action button opens a paidian scheme
 * built from the poi id, the task ids and the package serial id. setSelectedBackground switches
 * the content area between a highlight drawable and white.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.PkgTaskDetail;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.util.DipAndPxUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 任务包任务池列表子项
 */

public class PkgDetailTaskItemViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView nearestTagView;
    private TextView distanceView;
    private TextView addressView;
    private TextView seeAddressButton;
    private TextView makeTaskButton;
    private TextView submitTimeView;
    private TextView getTipView;
    private LinearLayout tagsLayout;
    private LinearLayout canTakeLine;
    private LinearLayout finishLine;
    private LinearLayout.LayoutParams tagLayoutParams;

    private NavigationInterface navigationListener;

    private String timeFormatPattern = "MM-dd HH:mm";
    /**
     * One formatter per holder is reused across binds to print finishTime as month-day
     * hour:minute.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    /**
     * Keeps one decimal place for distances shown in kilometres.
     */
    private DecimalFormat distanceFormat = new DecimalFormat("0.0");

    private Task task = new Task(false);


    public PkgDetailTaskItemViewHolder(View itemView) {
        super(itemView);

        // The row background is set once here, apart from the content area background that
        // setSelectedBackground changes.
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.color_F7F9FA));
        contentLayout = itemView.findViewById(R.id.pkg_item_content);
        titleView = itemView.findViewById(R.id.task_title);
        nearestTagView = itemView.findViewById(R.id.task_nearest_tag);
        distanceView = itemView.findViewById(R.id.task_distance);
        addressView = itemView.findViewById(R.id.task_address);
        seeAddressButton = itemView.findViewById(R.id.pkg_see_address);
        makeTaskButton = itemView.findViewById(R.id.pkg_make_task);
        submitTimeView = itemView.findViewById(R.id.task_submit_time);
        getTipView = itemView.findViewById(R.id.task_get_tip);
        tagsLayout = itemView.findViewById(R.id.pkg_task_tags);
        canTakeLine = itemView.findViewById(R.id.pkg_task_can_take_line);
        finishLine = itemView.findViewById(R.id.pkg_task_finish_line);

        seeAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when the bound task has isPresent set and a listener was
                // supplied in bind.
                if (task.isPresent && navigationListener != null) {
                    navigationListener.navigateToTask(task);
                }
            }
        });
    }

    /**
     * @param complete 是否已提交
     * @param specificStatusTab  当前所在的状态分类tab
     */
    public void bind(final PkgTaskDetail pkgTaskDetail, final Task task, boolean nearest,
                     boolean complete, boolean specificStatusTab, NavigationInterface listener) {
        titleView.setText(task.pointName);

        // The listener and the task are replaced on every bind because the address click handler
        // set up in the constructor reads these fields.
        navigationListener = listener;

        this.task = task;


        // Only a specific status tab shows the action button. Otherwise the tip shows and the
        // submitted line stays hidden, whatever complete is.
        if (specificStatusTab) {
            getTipView.setVisibility(View.GONE);
            makeTaskButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this bind's task and package, so a
            // recycled row does not open the previous task.
            makeTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到任务页面
                    StringBuilder scheme = new StringBuilder();
                    scheme.append("paidian://flutter/mtf?mtf_page=paidian_task_page&poiid=")
                            .append(task.poiId).append("&scene=pkg").append("&taskids=");

                    // Task ids are joined with commas and no trailing comma; for example, ids 11
                    // and 12 give taskids=11,12.
                    for (int i = 0; i < task.taskIds.length; i++) {
                        scheme.append(task.taskIds[i]);
                        if (i != task.taskIds.length - 1) {
                            scheme.append(",");
                        }
                    }

                    scheme.append("&serialid=").append(pkgTaskDetail.pkgTask.serialId);

                    Uri flutterUrl = Uri.parse(scheme.toString());

                    // The same scheme travels both as the Intent's data URI and as the flutterUrl
                    // extra.
                    Intent goIntent = new Intent(Intent.ACTION_VIEW, flutterUrl);
                    goIntent.putExtra("flutterUrl", scheme.toString());
                    itemView.getContext().startActivity(goIntent);

                }
            });

            if (complete) {
                canTakeLine.setVisibility(View.GONE);
                finishLine.setVisibility(View.VISIBLE);

                // The label reads 提交时间： followed by the formatted finishTime.
                String submitTime = timeFormat.format(task.finishTime);
                StringBuilder timeBuilder = new StringBuilder("提交时间：");
                submitTimeView.setText(timeBuilder.append(submitTime).toString());
            } else {
                canTakeLine.setVisibility(View.VISIBLE);
                finishLine.setVisibility(View.GONE);
            }

        } else {
            canTakeLine.setVisibility(View.VISIBLE);
            finishLine.setVisibility(View.GONE);

            getTipView.setVisibility(View.VISIBLE);
            makeTaskButton.setVisibility(View.GONE);

        }


        StringBuilder distanceBuilder = new StringBuilder("距您");
        // From 1000 up, the value is divided by 1000 and printed with one decimal, so 2345 shows
        // as 距您2.3km. Below 1000 it is appended as is, with m.
        if (task.distance >= 1000) {
            distanceBuilder.append(distanceFormat.format(task.distance / 1000.0))
                    .append("km");
        } else {
            distanceBuilder.append(task.distance)
                    .append("m");
        }

        distanceView.setText(distanceBuilder.toString());

        addressView.setText(task.address);

        // Tag views are rebuilt on each bind; removeAllViews drops the views left from the row's
        // previous task.
        if (task.tags.length > 0) {
            tagsLayout.setVisibility(View.VISIBLE);
            tagsLayout.removeAllViews();
            for (int i = 0; i < task.tags.length; i++) {
                // The view is inflated with a null parent, so layout params are assigned
                // explicitly below.
                View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_label, null);
                TextView textView = view.findViewById(R.id.label_tv);
                textView.setText(task.tags[i].name);

                // One LayoutParams with a 7dp right margin is created on first use and shared by
                // every tag view in this holder.
                if (tagLayoutParams == null) {
                    tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tagLayoutParams.rightMargin = DipAndPxUtils.dip2px(itemView.getContext(), 7);
                }
                view.setLayoutParams(tagLayoutParams);
                tagsLayout.addView(view);
            }
        } else {
            // INVISIBLE rather than GONE keeps the tag row's space in the layout.
            tagsLayout.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * This is called separately from bind. When not selected, the content area is painted opaque
     * white.
     */
    public void setSelectedBackground(boolean selected) {
        if (selected) {
            contentLayout.setBackground(contentLayout.getContext().getResources().getDrawable(R.drawable.bg_pkg_task_item_selected_bg));
        } else {
            contentLayout.setBackgroundColor(0xffffffff);
        }
    }
}
