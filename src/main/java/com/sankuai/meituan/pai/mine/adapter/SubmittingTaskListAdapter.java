/*
 * Shows pending tasks as rows with name, estimated price, expiry date, a colored tag, and either a
 * progress ring or an action button. The button's label and enabled state come from the task's
 * expiry flag and from a ProgressEntity looked up in the progress map by the task id as a string.
 * Taps go to the listener as submit, retry or long press. Callers update a map entry and then call
 * refreshTask with the same id, which rebinds that row.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.CircleProgressBar;
import com.sankuai.meituan.pai.mine.loader.SubmittingBaseListListener;
import com.sankuai.meituan.pai.mine.loader.task.ProgressEntity;
import com.sankuai.meituan.pai.model.NonSubmitDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.util.StringUtils;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看待提交任务的所有种类
 */

public class SubmittingTaskListAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * This is the caller's own list, since the constructor keeps the reference, so removeTask,
     * addTasks and clearTasks change the caller's data too.
     */
    private ArrayList<NonSubmitTaskDetail> tasks;
    /**
     * Keyed by userTaskId as a decimal string. The constructor leaves it null, so setProgressMap
     * must be called before any non-expired row is bound.
     */
    private HashMap<String,ProgressEntity> progressMap;
    private SubmittingBaseListListener<NonSubmitTaskDetail> listener;

    public SubmittingTaskListAdapter(Context context, ArrayList<NonSubmitTaskDetail> tasks,
                                     SubmittingBaseListListener<NonSubmitTaskDetail> listener){
        this.tasks = tasks;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Runs once over 300 ms and pushes each frame's integer value into the row's progress ring.
     */
    private void animateProgress(final ViewHolder holder, int origin, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(origin, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int progress = (Integer) valueAnimator.getAnimatedValue();
                holder.progressBar.setProgress(progress);
            }
        });
        animator.setRepeatCount(0);
        animator.setDuration(300);
        animator.start();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        bindItem((ViewHolder) holder1, position);
    }

    /**
     * Returns early for a null list or null entry, and a recycled row then keeps its old content.
     */
    public void bindItem(final ViewHolder holder, final int position){
        if(tasks == null || tasks.get(position) == null) return;
        final NonSubmitTaskDetail task = tasks.get(position);
        holder.nameView.setText(task.poiName);
        holder.priceView.setText("预估 "+ StringUtils.valueOfPrice(task.price) + "元");
        // expireTime is treated as seconds and converted to milliseconds; the long literal keeps
        // the product in long arithmetic.
        holder.timeoutView.setText("过期时间："+ TimeUtils.getMonthAndDay(task.expireTime * 1000L));
        /**
         * 长按不受任务状态限制
         */
        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the position at press time, because the bound position can be stale after
                // removals, and NO_POSITION means the row is leaving. Returning false leaves the
                // press unconsumed.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(pos);
                }
                return false;
            }
        });
        holder.tagView.setText(task.tag.name);
        int strToColor = -1;
        try {
            // Expects six hex digits and adds an opaque alpha prefix; any parse failure uses the
            // fixed fallback color.
            String colorStr = "#FF" + task.tag.color;
            strToColor = Color.parseColor(colorStr);
        }catch (Exception e) {
            e.printStackTrace();
            strToColor = Color.parseColor("#FF2F7EFF");
        }finally {
            // Runs in both cases and applies the color to the text and to a 1-pixel stroke. The
            // tag background must be a GradientDrawable, or the cast throws.
            holder.tagView.setTextColor(strToColor);
            GradientDrawable myGrad = (GradientDrawable)holder.tagView.getBackground();
            myGrad.setStroke(1, strToColor);
        }

        holder.commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dispatch depends on the label set below at bind time, so a disabled button
                // or any other label does nothing. The task is the one bound to this row.
                if(holder.commitView.isEnabled()
                        && holder.commitView.getText().toString().equals("提交")){
                    listener.submitTask(task);
                }else if(holder.commitView.isEnabled()
                        && holder.commitView.getText().toString().equals("重试")){
                    listener.retryTask(task);
                }
            }
        });
        /**
         * 如果任务过期
         */
        if(task.isExpired){
            // Expired tasks show the submit label but disabled, so taps are ignored.
            holder.commitView.setEnabled(false);
            holder.progressBar.setVisibility(View.GONE);
            holder.commitView.setVisibility(View.VISIBLE);
            holder.commitView.setText("提交");

        }else{
            holder.commitView.setEnabled(true);
            // No entry means no upload has begun, and state 1 shows the ring without animation.
            ProgressEntity entity = progressMap.get(""+task.userTaskId);
            if(entity == null){
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                holder.commitView.setText("提交");
            }else if(entity.state == 1){
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.commitView.setVisibility(View.GONE);
            }else if(entity.state == 2 ||
                    entity.state == 3){
                // totalCount must be nonzero. Example: with totalCount 3 the gap is 33; one
                // success and one failure animate the ring from 33 to 66, and after all three it
                // ends at 99.
                int gap = 100 / entity.totalCount;
                int origin = entity.successCount + entity.failCount > 0 ? (entity.successCount + entity.failCount - 1) * gap : 0;
                int end = entity.successCount + entity.failCount > 0 ? (entity.successCount + entity.failCount) * gap : 0;
                Log.w("progress","adapter"+entity.totalCount+" "+ entity.failCount + "  "+entity.successCount+"  "+entity.state);
                animateProgress(holder,origin,end);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.commitView.setVisibility(View.GONE);

            }else if(entity.state == 4 ||
                    entity.state == -101 ||
                    entity.state == 5){
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                holder.commitView.setText("重试");
            }else if(entity.state == -100){
                // State -100 disables the button. Any state not listed changes neither view, so a
                // recycled row keeps its previous look.
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                holder.commitView.setText("图片缺失");
                holder.commitView.setEnabled(false);
            }


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public ViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_wait_submited, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder {

        private View mainLayout;
        private TextView nameView;
        private TextView priceView;
        private TextView timeoutView;
        private TextView commitView;
        private CircleProgressBar progressBar;
        /**
         * Field initializers run after super(v), so itemView is already set here.
         */
        private TextView tagView = (TextView) itemView.findViewById(R.id.stv_pd_tag_submitting_task);


        public ViewHolder(View v) {
            super(v);

            mainLayout = v.findViewById(R.id.item_wait_main_rl);
            nameView = (TextView) v.findViewById(R.id.item_wait_name_tv);
            timeoutView = (TextView) v.findViewById(R.id.timeout_tv);
            priceView = (TextView) v.findViewById(R.id.price_tv);
            commitView = (TextView) v.findViewById(R.id.wait_commit_tv);
            progressBar = (CircleProgressBar) v.findViewById(R.id.mProgress);
        }
    }

    /**
     * Removes only the first task with a matching id. Any other item type searches for id 0.
     * Setting i to the size ends the loop, and the adapter is notified only when a task was
     * removed.
     */
    public void removeTask(NonSubmitDetail item){
        int id = 0;
        if(item instanceof NonSubmitTaskDetail)
            id = ((NonSubmitTaskDetail) item).userTaskId;
        int index = -1;
        if(tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                if(tasks.get(i).userTaskId == id){
                    index = i;
                    tasks.remove(i);
                    i = tasks.size();
                }
            }
        }
        if(index != -1)
            notifyItemRemoved(index);
    }

    /**
     * Rebinds a single row so it reads its map entry again; unknown ids do nothing.
     */
    public void refreshTask(String id){
        int index = indexOfTaskId(id);
        if(index != -1)
            notifyItemChanged(index);
    }

    /**
     * Compares the string form of the id, which matches how progressMap is keyed, and returns -1
     * when the id is absent.
     */
    private int indexOfTaskId(String id){
        for(int i = 0 ; i < tasks.size() ; i++){
            if((""+tasks.get(i).userTaskId).equals(id)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends no notify call, so the view changes only when the caller notifies.
     */
    public void clearTasks(){
        tasks.clear();
    }

    public void setProgressMap(HashMap<String, ProgressEntity> progressMap) {
        this.progressMap = progressMap;
    }

    public HashMap<String, ProgressEntity> getProgressMap() {
        return progressMap;
    }

    /**
     * Appends the raw list unchecked and redraws every row; null is ignored.
     */
    public void addTasks(List mData) {
        if (mData != null) {
            tasks.addAll(mData);
            notifyDataSetChanged();
        }
    }
}
