/*
 * Backs a RecyclerView list of tasks not yet submitted, inflating one row layout per item and
 * filling it from the shared task list plus an optional map of upload progress keyed by user task
 * id. Binding picks each row's button state from the task's expiry and its progress entry: a
 * progress bar, an enabled submit or retry button, or a disabled button. Long presses and submit
 * taps go to the two callbacks given at construction. removeTask deletes a task from the list and
 * notifies the view so the row animates out. The progress map can be swapped with
 * setProgressEntities, and rows read it only when they are next bound.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.CircleProgressBar;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.NonSubmitDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.model.TaskTag;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 待提交的列表
 */
public class WaitSubmittedTaskAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor stores the caller's list reference, and removeTask mutates it in place, so
     * changes made from outside must be followed by a notify call to keep rows in step.
     */
    public List<NonSubmitTaskDetail> tasks;
    /**
     * Stays null until setProgressEntities is called; bindItem treats a null or empty map as "no
     * progress" for every row.
     */
    private HashMap<Integer, ProgressEntity> progressEntities;
    private ItemOnClickInterface clickListener;
    private ObjectItemInterface longClickListener;

    public WaitSubmittedTaskAdapter(Context context, List<NonSubmitTaskDetail> nonSubmitList, ItemOnClickInterface clickListener, ObjectItemInterface longClickListener) {
        this.context = context;
        this.tasks = nonSubmitList;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Returns null instead of throwing when position is past the end of the list, which makes
     * bindItem leave that row as it is.
     */
    private NonSubmitDetail getTask(int position) {
        return tasks.size() > position ? tasks.get(position) : null;
    }

    /**
     * Caches the row's child views once per inflated row, so each rebind of a recycled row skips
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, timeoutText, priceText, tagText, commitText;
        CircleProgressBar progressBar;
        View mainLayout, labelView;

        public MyViewHolder(View view) {
            super(view);
            this.mainLayout = view.findViewById(R.id.item_wait_main_rl);
            this.tagText = view.findViewById(R.id.item_wait_tag_tv);
            this.labelView = view.findViewById(R.id.item_wait_label_rt);
            this.nameText = view.findViewById(R.id.item_wait_name_tv);
            this.timeoutText = view.findViewById(R.id.timeout_tv);
            this.priceText = view.findViewById(R.id.price_tv);
            this.commitText = view.findViewById(R.id.wait_commit_tv);
            this.progressBar = view.findViewById(R.id.mProgress);
        }
    }


    /**
     * 进度条从 start 动画到 end
     */
    private void animateProgress(final MyViewHolder holder, int start, int end) {

        // Runs once over 300 ms, writing each intermediate value to the bar; for example 25 to 50
        // sweeps the bar through its second quarter.
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mCurrentAngle = (int) animation.getAnimatedValue();
                holder.progressBar.setProgress(mCurrentAngle);
            }
        });

        va.setRepeatCount(0);
        va.setDuration(300);
        va.start();

    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wait_submited, parent, false));
    }

    public void bindItem(final MyViewHolder holder, final int position) {
        final NonSubmitDetail item = getTask(position);
        if (item != null) {
            final ProgressEntity entity;
            if (item instanceof NonSubmitTaskDetail) {
                final NonSubmitTaskDetail task = (NonSubmitTaskDetail) item;
                // The entry is looked up by userTaskId; a task without an entry gets null and
                // falls through to the plain submit button.
                entity = (progressEntities != null && progressEntities.size() > 0)
                        && (progressEntities.containsKey(task.userTaskId))
                        ? progressEntities.get(task.userTaskId) : null;

                //长按
                holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onObjectItemReceived(task);
                        }
                        // Returning false leaves the long press unconsumed after the callback has
                        // been told.
                        return false;
                    }
                });

                //点击提交按钮
                holder.commitText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The position is the row's current one, not the one at bind time.
                            clickListener.onItemClick(task, holder.getAdapterPosition());
                        }
                    }
                });
            } else {
                entity = null;
            }

            // The button is re-enabled on every bind because a recycled holder may still be
            // disabled from an expired or state 4 row.
            if (!item.isExpired) {
                holder.commitText.setEnabled(true);
                if (entity != null) {
                    // State -1 shows the bar without setting its progress, so the bar keeps
                    // whatever value the holder last held.
                    if (entity.state == -1) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitText.setVisibility(View.GONE);
                    } else if (entity.state == 0) {
                        // Integer steps: totalProgress 4 gives unit 25, so curProgress 2 draws
                        // from 25 to 50; totalProgress 3 gives unit 33, so the last step ends at
                        // 99. curProgress 0 keeps both ends at 0.
                        int unit = 100 / entity.totalProgress;
                        int start = entity.curProgress > 0 ? (entity.curProgress - 1) * unit : 0;
                        int end = entity.curProgress > 0 ? entity.curProgress * unit : 0;

                        // isLoaded lives on the shared entity in the map, so only the first bind
                        // while it is false animates; later rebinds, such as scrolling back to the
                        // row, jump straight to the end value.
                        if (!entity.isLoaded) {
                            animateProgress(holder, start, end);
                        } else {
                            holder.progressBar.setProgress(end);
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitText.setVisibility(View.GONE);

                        entity.isLoaded = true;
                    } else if (entity.state == 3 || entity.state == 2) {
                        // States 2 and 3 hide the bar and relabel the button for a retry; the
                        // button stays enabled.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitText.setVisibility(View.VISIBLE);
                        holder.commitText.setText("重试");
                    } else if (entity.state == 4) {
                        // State 4 shows a disabled button with its own label, so the row cannot be
                        // submitted.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitText.setVisibility(View.VISIBLE);
                        holder.commitText.setText("图片缺失");
                        holder.commitText.setEnabled(false);
                    }
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.commitText.setVisibility(View.VISIBLE);
                    holder.commitText.setText("提交");
                }
            } else {
                // Expired rows ignore any progress entry and always show the disabled submit
                // button.
                holder.commitText.setEnabled(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.commitText.setVisibility(View.VISIBLE);
                holder.commitText.setText("提交");
            }


            //若有标签，设置之
            final TaskTag tag = item.tag;
            if (tag != null) {
                holder.labelView.setVisibility(View.VISIBLE);
                // The same prefixed string serves as both stroke and text colour; a value that
                // fails to parse falls back inside applyTagStyle.
                String key = "#" + tag.color;
                String color = "#" + tag.color;
                applyTagStyle(key, color, tag.name, holder.tagText, holder.labelView);
            } else {
                holder.labelView.setVisibility(View.GONE);
            }

            holder.nameText.setText(item.poiName);
            holder.priceText.setText(item.price + "元");
            // expireTime holds seconds; multiplying by 1000L turns it into milliseconds and makes
            // the product a long, so large values do not overflow int.
            holder.timeoutText.setText("过期时间：" + TimeUtils.getMonthAndDay(item.expireTime * 1000L));
        }
    }

    /**
     * Matches by userTaskId; any argument that is not a NonSubmitTaskDetail is looked up with id
     * 0.
     */
    public void removeTask(NonSubmitDetail task) {
        int id = 0;
        if (task instanceof NonSubmitTaskDetail) {
            NonSubmitTaskDetail nonTask = (NonSubmitTaskDetail) task;
            id = nonTask.userTaskId;
        }

        int index = -1;
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                NonSubmitTaskDetail temp =
                        tasks.get(i);
                if (temp.userTaskId == id) {
                    index = i;
                    tasks.remove(i);
                    // Setting i to the size ends the loop after the first match, so at most one
                    // task is removed and index keeps that task's position.
                    i = tasks.size();
                }
            }
        }

        if (index != -1) {
            // Only this row is notified, so RecyclerView animates its removal and shifts the rows
            // below it.
            notifyItemRemoved(index);
        }
    }


    /**
     * Draws the label as a white rounded rectangle with a 2 px outline. If either colour string
     * fails Color.parseColor, both colours fall back to the fixed blue.
     */
    private void applyTagStyle(String colorKey, String colorValue, String tagText, TextView textView, View view) {

        int strokeColor;
        int textColor;
        try {
            strokeColor = Color.parseColor(colorKey);
            textColor = Color.parseColor(colorValue);
        } catch (Exception e) {
            strokeColor = Color.parseColor("#29A0E6");
            textColor = Color.parseColor("#29A0E6");

        }
        int whiteColor = Color.parseColor("#ffffff");

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(whiteColor);
        gd.setCornerRadius(2);
        gd.setStroke(2, strokeColor);
        gd.setGradientType(GradientDrawable.RECTANGLE);
        view.setBackgroundDrawable(gd);
        textView.setTextColor(textColor);
        textView.setText(tagText);
    }

    /**
     * Does not refresh any rows; the new map is read only as rows are next bound.
     */
    public void setProgressEntities(HashMap<Integer, ProgressEntity> progressEntities) {
        this.progressEntities = progressEntities;
    }

    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int i) {
        MyViewHolder viewHolder = (MyViewHolder) myViewHolder;
        bindItem(viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
       return   createItemViewHolder(viewGroup, i);
    }


}
