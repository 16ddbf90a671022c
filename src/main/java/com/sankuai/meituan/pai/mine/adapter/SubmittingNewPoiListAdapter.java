/*
 * Backs a RecyclerView of unsubmitted POI tasks. Each row shows a name, an estimated price, an
 * expiry date and a colored tag, plus either a commit button or a circular progress bar. The row's
 * mode comes from the item's isExpired flag and from a ProgressEntity looked up in a shared map
 * keyed by rawPoiId as a string. The caller installs that map with setProgressEntities before any
 * unexpired row is bound. Clicks and long-clicks go to the listener, and after a progress change
 * the caller calls refreshPoiItem so only that row rebinds.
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
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.util.StringUtils;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubmittingNewPoiListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so clear, removeItem and appendItems change the caller's own
     * list.
     */
    private ArrayList<NonSubmitPoiDetail> poiDetails;
    private Context context;
    private SubmittingBaseListListener<NonSubmitPoiDetail> listener;
    /**
     * Maps rawPoiId as a decimal string to upload progress; it is null until setProgressEntities
     * is called.
     */
    private HashMap<String,ProgressEntity> progressEntities;

    public SubmittingNewPoiListAdapter(Context context, ArrayList<NonSubmitPoiDetail> poiDetails
            , SubmittingBaseListListener<NonSubmitPoiDetail> listener){
        this.poiDetails=poiDetails;
        this.context=context;
        this.listener=listener;
    }


    /**
     * Plays one 300 ms run from begin to end. A new animator starts on every bind of an uploading
     * row, so each rebind animates the latest step instead of jumping to it.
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
     * Linear scan comparing the string form of each rawPoiId with poiId; returns the first
     * matching index, or -1 when nothing matches or the list is empty.
     */
    private int findPositionByPoiId(String poiId) {
        int position=-1;
        for (int i=0;i<poiDetails.size();i++){
            if((poiDetails.get(i).rawPoiId+"").equals(poiId)){
                position=i;
                break;
            }
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to parent itself.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_wait_submited,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Sends no change notification of its own.
     */
    public void clear(){
        poiDetails.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder,position);
    }

    /**
     * Every view is set on each bind because holders are recycled, and a view left untouched would
     * keep another item's state.
     */
    public void bindItem(final ViewHolder holder,final int position){
        if(poiDetails!=null && poiDetails.get(position)!=null){
            final NonSubmitPoiDetail poiDetail=poiDetails.get(position);

            holder.nameView.setText(poiDetail.poiName);
            holder.priceView.setText("预估 "+ StringUtils.valueOfPrice(poiDetail.price)+"元");
            holder.timeoutView.setText("过期时间："+TimeUtils.getMonthAndDay(poiDetail.expireTime*1000L));
            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is re-read at click time because the bound position goes stale
                    // once removeItem shifts rows; NO_POSITION means the holder is no longer in
                    // the data.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        listener.onItemLongClick(currentPosition);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            holder.tagView.setText(poiDetail.tag.name);
            int color=-1;
            try{
                 // The tag color is a hex string with no alpha, prefixed with full opacity, so
                 // "00AA00" becomes "#FF00AA00". A null or malformed value makes parseColor throw,
                 // and the fixed fallback color is used instead.
                 color=Color.parseColor("#FF"+poiDetail.tag.color);
            }catch (Exception e){
                e.printStackTrace();
                color=Color.parseColor("#FF2F7EFF");
            }finally {
                holder.tagView.setTextColor(color);
                GradientDrawable bgDrawable = (GradientDrawable) holder.tagView.getBackground();
                bgDrawable.setStroke(1,color);
            }

            // The action is picked from the button's current label, so the label acts as state:
            // "提交" submits, "重试" retries, and any other label or a disabled button does nothing.
            holder.commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.commitView.isEnabled() && holder.commitView.getText().toString().equals("提交")){
                        listener.submitTask(poiDetail);
                    }else if(holder.commitView.isEnabled() && holder.commitView.getText().toString().equals("重试")){
                        listener.retryTask(poiDetail);
                    }
                }
            });

            // An expired item shows a disabled submit button and ignores any progress entry.
            if(poiDetail.isExpired){
                holder.commitView.setEnabled(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                holder.commitView.setText("提交");
            }else{
                holder.commitView.setEnabled(true);
                // With no entry, the else branch below shows a plain submit button.
                ProgressEntity progressEntity=progressEntities.get(poiDetail.rawPoiId+"");
                if(progressEntity!=null){
                    if(progressEntity.state==1){//正在准备任务
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                    }else if(progressEntity.state==2 || progressEntity.state==3){//正在上传中
                        // Successes and failures both count toward progress, and the step is
                        // floored. With totalCount 3 the step is 33, so 2 finished photos animate
                        // from 33 to 66, and a full run ends at 99.
                        int step=100/progressEntity.totalCount;
                        int nowProgressVlue=progressEntity.successCount + progressEntity.failCount;
                        int toAniProgress;
                        int beginAniProgress;
                        // With nothing finished both ends are 0; otherwise the bar animates from
                        // the previous step to the current one.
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
                    }else if(progressEntity.state==4 || progressEntity.state==-101 || progressEntity.state==5){//上传失败，可重试
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("重试");
                    }else if(progressEntity.state==-100){//照片缺失
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("图片缺失");
                        holder.commitView.setEnabled(false);
                    }
                }else{
                    holder.progressBar.setVisibility(View.GONE);
                    holder.commitView.setVisibility(View.VISIBLE);
                    holder.commitView.setText("提交");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return poiDetails.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding needs no repeated
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mainLayout;
        private TextView nameView;
        private TextView timeoutView;
        private TextView priceView;
        private TextView commitView;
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
        }
    }

    /**
     * Only a NonSubmitPoiDetail supplies an id. Any other type keeps removeId 0. The id is
     * matched against rawPoiId, only the first match is removed, and the notify fires only when a
     * row was found.
     */
    public void removeItem(NonSubmitDetail removeDetail) {
        int position = -1;
        int removeId = 0;
        if (removeDetail instanceof NonSubmitPoiDetail) {
            removeId = ((NonSubmitPoiDetail)removeDetail).rawPoiId;
        };
        if (poiDetails != null) {
            for (int i = 0; i < poiDetails.size(); i++) {
                NonSubmitPoiDetail item = poiDetails.get(i);
                if (item.rawPoiId==removeId) {
                    // Breaking right after remove(i) keeps the loop off the shifted elements, and
                    // the index is kept for the removal animation.
                    poiDetails.remove(i);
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
     * Takes rawPoiId in string form, the same key the progress map uses, and rebinds only that row
     * so its progress entry is read again.
     */
    public void refreshPoiItem(String rawPoiId) {
        int position=findPositionByPoiId(rawPoiId);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Stored by reference, so the caller's later puts are seen on the next bind without calling
     * this again.
     */
    public void setProgressEntities(HashMap<String,ProgressEntity> progressEntities){
        this.progressEntities=progressEntities;
    }

    /**
     * The raw List is added unchecked, and its elements are cast to NonSubmitPoiDetail when
     * bindItem reads them; a full refresh follows.
     */
    public void appendItems(List items) {
        if(items!=null){
            poiDetails.addAll(items);
            notifyDataSetChanged();
        }
    }

    public HashMap<String,ProgressEntity> getProgressEntities(){
        return progressEntities;
    }
}
