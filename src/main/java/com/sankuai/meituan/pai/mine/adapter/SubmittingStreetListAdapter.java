/*
 * Backs a RecyclerView of unsubmitted street-snap tasks, using the POI list's row layout with the
 * tag hidden and an edit-photo button added. A row's mode comes from isExpired, from a
 * ProgressEntity looked up by userTaskId as a string in the map set through setProgressEntities,
 * and from a per-position checkStates flag that gates the submit button. checkStates is keyed by
 * list index, so it must stay aligned with snapDetails. initCheckStates resets it on construction
 * and append, removeItem shifts it down, and setCheckStates replaces it and refreshes every row.
 * The caller updates progress and calls refreshPoiItem to rebind one row.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.CircleProgressBar;
import com.sankuai.meituan.pai.mine.loader.SubmittingStreetListListener;
import com.sankuai.meituan.pai.mine.loader.task.ProgressEntity;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.util.StringUtils;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubmittingStreetListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; clear, removeItem and appendItems change the caller's list.
     */
    private ArrayList<NonSubmitStreetSnapDetail> snapDetails;
    private Context context;
    private SubmittingStreetListListener<NonSubmitStreetSnapDetail> listener;
    /**
     * Keyed by userTaskId as a decimal string; null until setProgressEntities is called.
     */
    private HashMap<String,ProgressEntity> progressEntities;
    /**
     * Index-keyed flags. A missing key returns null, and unboxing it in bindItem throws, so every
     * shown position needs an entry.
     */
    private HashMap<Integer,Boolean> checkStates;

    public SubmittingStreetListAdapter(Context context, ArrayList<NonSubmitStreetSnapDetail> snapDetails
            , SubmittingStreetListListener<NonSubmitStreetSnapDetail> listener){
        this.snapDetails=snapDetails;
        this.context=context;
        this.listener=listener;
        initCheckStates();
    }


    /**
     * Same 300 ms single animation as in the POI list, started on every bind of an uploading row.
     */
    private void animateProgress(final ViewHolder holder,int begin,int end){
        ValueAnimator progressAnimator = ValueAnimator.ofInt(begin,end);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int progressValue = (int) valueAnimator.getAnimatedValue();
                holder.progressBar.setProgress(progressValue);
            }
        });
        progressAnimator.setRepeatCount(0);
        progressAnimator.setDuration(300);
        progressAnimator.start();
    }

    /**
     * Returns the first index whose userTaskId, as a string, equals taskId, or -1 if there is
     * none.
     */
    private int findPositionByTaskId(String taskId) {
        int position=-1;
        for (int i=0;i<snapDetails.size();i++){
            if((snapDetails.get(i).userTaskId+"").equals(taskId)){
                position=i;
                break;
            }
        }
        return position;
    }

    /**
     * Builds a new map with false for every index 0..size-1, which discards earlier flags,
     * including any set through setCheckStates.
     */
    private void initCheckStates(){
        checkStates = new HashMap<>();
        for (int i=0;i<snapDetails.size();i++) {
            checkStates.put(i,false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_wait_submited,parent,false);
        return new SubmittingStreetListAdapter.ViewHolder(view);
    }

    /**
     * Clears only the list; checkStates keeps its old entries and no notification is sent.
     */
    public void clear(){
        snapDetails.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubmittingStreetListAdapter.ViewHolder)holder,position);
    }

    public void bindItem(final SubmittingStreetListAdapter.ViewHolder holder,final int position){
        if(snapDetails!=null && snapDetails.get(position)!=null){
            final NonSubmitStreetSnapDetail snapDetail =snapDetails.get(position);
            holder.nameView.setText(snapDetail.taskName);
            holder.priceView.setText("预估 "+ StringUtils.valueOfPrice(snapDetail.price)+"元");
            holder.timeoutView.setText("过期时间："+TimeUtils.getMonthAndDay(snapDetail.expireTime*1000L));
            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at click time and passed on unchanged, even when it is
                    // NO_POSITION.
                    listener.onItemLongClick(holder.getAdapterPosition());
                    return false;
                }
            });
            // The tag view is part of the shared layout but is hidden for street tasks.
            holder.tagView.setVisibility(View.GONE);
            holder.editPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit-photo button always calls deleteTask, whatever its label says.
                    listener.deleteTask(snapDetail);
                }
            });
            holder.commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.commitView.isEnabled() && holder.commitView.getText().toString().equals("提交")){
                        listener.submitTask(snapDetail);
                    }else if(holder.commitView.isEnabled() && holder.commitView.getText().toString().equals("重试")){
                        listener.retryTask(snapDetail);
                    }
                }
            });

            if(snapDetail.isExpired){
                holder.commitView.setEnabled(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                // This overrides the VISIBLE set just above: the disabled submit button shows only
                // when this position's flag is true.
                holder.commitView.setVisibility(checkStates.get(position)?View.VISIBLE:View.GONE);
                holder.commitView.setText("提交");
                holder.editPhotoView.setVisibility(View.GONE);
            }else{
                holder.commitView.setEnabled(true);
                // A missing entry falls through to the else branch, which shows a fresh task.
                ProgressEntity progressEntity=progressEntities.get(snapDetail.userTaskId+"");
                if(progressEntity!=null){
                    if(progressEntity.state==1){//正在准备任务
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                        holder.editPhotoView.setVisibility(View.GONE);
                    }else if(progressEntity.state==2 || progressEntity.state==3){//正在上传中
                        // Integer step as in the POI list: with totalCount 4 and 3 finished, the
                        // bar animates from 50 to 75.
                        int step=100/progressEntity.totalCount;
                        int nowProgressVlue=progressEntity.successCount + progressEntity.failCount;
                        int toAniProgress;
                        int beginAniProgress;
                        if(nowProgressVlue>0){
                            toAniProgress=nowProgressVlue*step;
                            beginAniProgress=(nowProgressVlue-1)*step;
                        }else{
                            beginAniProgress=toAniProgress=0;
                        }
                        Log.w("progress","adapter"+progressEntity.totalCount+" "+progressEntity.failCount+"  "+progressEntity.successCount+"  "+progressEntity.state);
                        animateProgress(holder,beginAniProgress,toAniProgress);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                        holder.editPhotoView.setVisibility(View.GONE);
                    }else if(progressEntity.state==4 || progressEntity.state==-101 || progressEntity.state==5){//上传失败，可重试
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("重试");
                        holder.editPhotoView.setText("编辑照片");
                        holder.editPhotoView.setVisibility(View.VISIBLE);
                    }else if(progressEntity.state==-100){//照片缺失
                        holder.editPhotoView.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("图片缺失");
                        holder.commitView.setEnabled(false);
                    }
                }else{
                    // A fresh task always offers editing. When its flag is false, the label gets
                    // the "(未编辑)" suffix and the submit button is hidden.
                    holder.editPhotoView.setVisibility(View.VISIBLE);
                    holder.editPhotoView.setText("编辑照片"+(checkStates.get(position)?"":"(未编辑)"));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.commitView.setVisibility(View.VISIBLE);
                    holder.commitView.setText("提交");
                    holder.commitView.setVisibility(checkStates.get(position)?View.VISIBLE:View.GONE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return snapDetails.size();
    }

    /**
     * Caches the row's child views, including the edit-photo button that the POI list never uses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mainLayout;
        private TextView nameView;
        private TextView timeoutView;
        private TextView priceView;
        private TextView commitView;
        private TextView editPhotoView;
        private CircleProgressBar progressBar;
        private TextView tagView;

        public ViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.stv_pd_tag_submitting_task);
            mainLayout = itemView.findViewById(R.id.item_wait_main_rl);
            nameView = (TextView) itemView.findViewById(R.id.item_wait_name_tv);
            timeoutView = (TextView) itemView.findViewById(R.id.timeout_tv);
            priceView = (TextView) itemView.findViewById(R.id.price_tv);
            commitView=(TextView) itemView.findViewById(R.id.wait_commit_tv);
            progressBar= (CircleProgressBar) itemView.findViewById(R.id.mProgress);
            editPhotoView=(TextView) itemView.findViewById(R.id.wait_commit_edit_photo_tv);
        }
    }

    /**
     * The instanceof test only fails for null, which leaves removeId 0. Only the first row with a
     * matching userTaskId is removed, and later checkStates entries shift down one position.
     */
    public void removeItem(NonSubmitStreetSnapDetail removeDetail) {
        int position = -1;
        int removeId = 0;
        if (removeDetail instanceof NonSubmitStreetSnapDetail) {
            removeId = removeDetail.userTaskId;
        };
        if (snapDetails != null) {
            for (int i = 0; i < snapDetails.size(); i++) {
                NonSubmitStreetSnapDetail item = snapDetails.get(i);
                if (item.userTaskId==removeId) {
                    // After row i is removed, each later flag moves down one index and the freed
                    // last key is dropped. With 4 rows, removing row 1 copies key 2 to 1 and key 3
                    // to 2, then removes key 3.
                    snapDetails.remove(i);
                    for (int j = i; j < snapDetails.size(); j++) {
                        checkStates.put(j, checkStates.get(j + 1));
                    }
                    checkStates.remove(snapDetails.size());
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            notifyItemRemoved(position);
        }
    }

    /**
     * Despite its name, this matches on userTaskId in string form and rebinds only that row.
     */
    public void refreshPoiItem(String taskId) {
        int position=findPositionByTaskId(taskId);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Stored by reference, so the caller's later puts show on the next bind.
     */
    public void setProgressEntities(HashMap<String,ProgressEntity> progressEntities){
        this.progressEntities=progressEntities;
    }

    /**
     * Sends no notification, and re-running initCheckStates sets every existing flag back to
     * false, not just the flags for the new rows.
     */
    public void appendItems(List items) {
        if(items!=null){
            snapDetails.addAll(items);
            initCheckStates();
        }
    }

    public HashMap<String,ProgressEntity> getProgressEntities(){
        return progressEntities;
    }

    /**
     * Replaces the map by reference and rebinds all rows; its keys must cover every current index.
     */
    public void setCheckStates(HashMap<Integer,Boolean> checkStates){
        this.checkStates =checkStates;
        notifyDataSetChanged();
    }

}
