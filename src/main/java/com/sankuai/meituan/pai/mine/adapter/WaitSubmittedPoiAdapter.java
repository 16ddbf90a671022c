/*
 * Binds a list of not-yet-submitted entries to RecyclerView rows. Each row shows an optional
 * colored tag, a name, a price, an expiry date, and either a commit button or a circular upload
 * progress bar. onBindViewHolder hands each row to bindItem. bindItem looks the entry up in a
 * progress map set from outside through setProgressMap, keyed by userTaskId for task entries and
 * rawPoiId for poi entries. It then picks between the button and the bar from the entry's expiry
 * flag and its progress state. Commit clicks and long presses are forwarded, with the entry, to
 * the two listener interfaces given to the constructor, and removeItem deletes an entry from the
 * backing list and animates its row away.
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
import com.sankuai.meituan.pai.model.NonSubmitPoiDetail;
import com.sankuai.meituan.pai.model.NonSubmitTaskDetail;
import com.sankuai.meituan.pai.model.TaskTag;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.util.HashMap;
import java.util.List;

public class WaitSubmittedPoiAdapter extends RecyclerView.Adapter
{
    private Context context;
    /**
     * Held by reference rather than copied, so the owner's edits show up at the next bind or
     * notify call, and removeItem edits this same list in place.
     */
    public List<NonSubmitPoiDetail> poiList;
    private ItemOnClickInterface itemClickListener;
    private ObjectItemInterface objectItemListener;

    /**
     * 存放进度的状态
     */
    private HashMap<Integer, ProgressEntity> progressMap;


    /**
     * progressMap starts null, so every row shows its commit button until setProgressMap supplies
     * states; the button is disabled when the entry has expired.
     */
    public WaitSubmittedPoiAdapter(Context context, List<NonSubmitPoiDetail> poiList, ItemOnClickInterface listener, ObjectItemInterface objectItemListener)
    {
        this.context = context;
        this.poiList = poiList;
        this.itemClickListener = listener;
        this.objectItemListener = objectItemListener;
    }

    @Override
    public int getItemCount()
    {
        return poiList != null ? poiList.size() : 0;
    }

    /**
     * Returns null for a null or empty list and for any position at or past the end; bindItem then
     * leaves that row's views as the recycled holder had them.
     */
    private NonSubmitDetail getItem(int position)
    {
        if (poiList != null && poiList.size() > 0 && poiList.size() > position)
        {
            return poiList.get(position);
        }
        else
        {
            return null;
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created, so that binds reuse them
     * instead of searching the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {

        View mainLayout;
        TextView tagView, nameView, timeoutView, priceView;
        TextView commitView;
        View labelView;
        CircleProgressBar progressBar;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.item_wait_main_rl);
            tagView = (TextView) itemView.findViewById(R.id.item_wait_tag_tv);
            labelView = itemView.findViewById(R.id.item_wait_label_rt);
            nameView = (TextView) itemView.findViewById(R.id.item_wait_name_tv);
            timeoutView = (TextView) itemView.findViewById(R.id.timeout_tv);
            priceView = (TextView) itemView.findViewById(R.id.price_tv);
            commitView = (TextView) itemView.findViewById(R.id.wait_commit_tv);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.mProgress);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's root layout params are applied.
        View v = LayoutInflater.from(context).inflate(R.layout.item_wait_submited, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        bindItem((MyViewHolder) holder, position);
    }

    /**
     * Listeners are set again on every bind because holders are recycled. Each listener captures
     * the item current at this bind; the commit listeners report the row's current position.
     */
    public void bindItem(final MyViewHolder holder, final int position)
    {
        final NonSubmitDetail item = getItem(position);
        if (item != null)
        {
            // Stays null when there is no map or no entry for this row, which selects the plain
            // commit-button state further down.
            ProgressEntity entity = null;
            // The task type is tested before the poi type, and each branch reads the shared
            // progress map with its own id field.
            if (item instanceof NonSubmitTaskDetail)
            {
                final NonSubmitTaskDetail task = (NonSubmitTaskDetail) item;
                if (progressMap != null && progressMap.size() > 0)
                {
                    if (progressMap.containsKey(task.userTaskId))
                    {
                        entity = progressMap.get(task.userTaskId);
                    }
                }
                holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        if (objectItemListener != null)
                        {
                            objectItemListener.onObjectItemReceived(task);
                        }
                        // Returning false leaves the long press unconsumed by this listener.
                        return false;
                    }
                });

                holder.commitView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (itemClickListener != null)
                        {
                            // getAdapterPosition gives the row's position at click time, which can
                            // differ from the bound position after removeItem shifts rows; it is
                            // RecyclerView.NO_POSITION (-1) while the row is being removed.
                            itemClickListener.onItemClick(task, holder.getAdapterPosition());
                        }
                    }
                });
            }
            else if (item instanceof NonSubmitPoiDetail)
            {
                final NonSubmitPoiDetail poi = (NonSubmitPoiDetail) item;

                if (progressMap != null && progressMap.size() > 0)
                {
                    if (progressMap.containsKey(poi.rawPoiId))
                    {
                        entity = progressMap.get(poi.rawPoiId);
                    }
                }
                holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        if (objectItemListener != null)
                        {
                            objectItemListener.onObjectItemReceived(poi);
                        }
                        return false;
                    }
                });

                holder.commitView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (itemClickListener != null)
                        {
                            itemClickListener.onItemClick(poi, holder.getAdapterPosition());
                        }
                    }
                });
            }
            // Expired entries ignore any progress state and show a disabled commit button labelled
            // 提交 (submit) with the bar hidden.
            if (!item.isExpired)
            {
                // Re-enabled on every bind, since a recycled holder may still carry the disabled
                // state of an expired row or a state-4 row.
                holder.commitView.setEnabled(true);
                if (entity != null)
                {
                    // State -1 shows the bar without changing its progress value.
                    if (entity.state == -1)
                    {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                    }
                    else if (entity.state == 0)
                    {
                        int pStart = 0;
                        int pEnd = 0;
                        // Progress is split into totalProgress equal integer steps, and
                        // totalProgress must be above zero because it divides 100. For example,
                        // totalProgress 4 and curProgress 3 give pi 25, so the bar animates from
                        // 50 to 75. Truncation means totalProgress 3 gives pi 33 and tops out at
                        // 99.
                        int pi = 100 / entity.totalProgress;
                        pStart = entity.curProgress > 0 ? (entity.curProgress - 1) * pi : 0;
                        pEnd = entity.curProgress > 0 ? entity.curProgress * pi : 0;
                        // Only a bind that finds isLoaded false animates; it is set true below, so
                        // later rebinds of the same entity, such as from scrolling, jump straight
                        // to pEnd.
                        if (!entity.isLoaded)
                            animateProgress(holder, pStart, pEnd);
                        else
                            holder.progressBar.setProgress(pEnd);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                        entity.isLoaded = true;
                    }
                    else if (entity.state == 3 || entity.state == 2)
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("重试");
                    }
                    else if (entity.state == 4)
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("图片缺失");
                        holder.commitView.setEnabled(false);
                    }
                }
                else
                {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.commitView.setVisibility(View.VISIBLE);
                    holder.commitView.setText("提交");
                }
            }
            else
            {
                holder.commitView.setEnabled(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                holder.commitView.setText("提交");
            }
            //tag
            TaskTag tag = item.tag;
            if (tag != null)
            {
                holder.labelView.setVisibility(View.VISIBLE);
                // tag.color is used as hex digits without a leading '#'. The same string colors
                // both the border and the text; applyTag handles strings that fail to parse.
                String txtColorStr = "#" + tag.color;
                String borderColorStr = txtColorStr;
                String tagName = tag.name;
                applyTag(borderColorStr, txtColorStr, tagName, holder.tagView, holder.labelView);
            }
            else
            {
                holder.labelView.setVisibility(View.GONE);
            }
            //name
            holder.nameView.setText(item.poiName);
            //price
            holder.priceView.setText(item.price + "元");
            //timeout
            holder.timeoutView.setText("过期时间：" + TimeUtils.getMonthAndDay(item.expireTime * 1000L));
        }
    }

    /**
     * Removes the first entry whose rawPoiId equals the given one and animates only that row out.
     * Nothing is notified when no entry matches or the list is null. Setting i to the size ends
     * the loop right after the removal, so the shifted indexes are not rescanned.
     */
    public void removeItem(NonSubmitPoiDetail poi)
    {
        int itemid = poi.rawPoiId;
        int index = -1;
        if (poiList != null)
        {
            for (int i = 0; i < poiList.size(); i++)
            {
                int tmpid = poiList.get(i).rawPoiId;
                if (tmpid == itemid)
                {
                    poiList.remove(i);
                    index = i;
                    i = poiList.size();
                }
            }
        }
        if (index != -1)
            notifyItemRemoved(index);
    }

    /**
     * Tweens the bar once from pStart to pEnd over 300 ms, setting its progress on each animation
     * frame.
     */
    private void animateProgress(final MyViewHolder holder, int pStart, int pEnd)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(pStart, pEnd);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (Integer) animation.getAnimatedValue();
                holder.progressBar.setProgress(value);
            }
        });
        valueAnimator.setRepeatCount(0);
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Stores the map by reference without refreshing anything. The caller must notify the adapter
     * for visible rows to show new states, while entries changed in place are read at the next
     * bind.
     */
    public void setProgressMap(HashMap<Integer, ProgressEntity> map)
    {
        this.progressMap = map;
    }

    /**
     * Gives the label a white rounded rectangle with a 2-pixel border in the tag color as its
     * background. If either string fails Color.parseColor, both colors fall back to #29A0E6, so a
     * malformed tag color still renders.
     */
    private void applyTag(String borderColorStr, String txtColorStr, String tagName, TextView tagView, View labelView)
    {
        int txtColor;
        int borderColor;
        try
        {
            borderColor = Color.parseColor(borderColorStr);
            txtColor = Color.parseColor(txtColorStr);
        }
        catch (Exception e)
        {
            borderColor = Color.parseColor("#29A0E6");
            txtColor = Color.parseColor("#29A0E6");
        }
        int solidColor = Color.parseColor("#ffffff");
        GradientDrawable gd = new GradientDrawable();  // 创建drawable
        gd.setColor(solidColor);
        gd.setCornerRadius(2);
        gd.setStroke(2, borderColor);
        gd.setGradientType(GradientDrawable.RECTANGLE);
        labelView.setBackgroundDrawable(gd);
        tagView.setTextColor(txtColor);
        tagView.setText(tagName);
    }
}
