/*
 * Binds street-snap tasks not yet submitted to the same row layout as the poi list, adding an
 * edit-photo button and a per-position selection flag. bindItem looks up each task's upload state
 * by userTaskId in a progress map set from outside. From that state it decides which of the
 * progress bar, commit button and edit-photo button to show; when a task has no state, its row's
 * selection flag decides whether the commit button appears. The selection map is keyed by list
 * position. The constructor and setStreetList rebuild it all false, setSelectionMap replaces it,
 * and removeItem shifts it so its keys keep matching positions. Clicks on both buttons and long
 * presses are forwarded with the task to the constructor's listeners.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.CircleProgressBar;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapDetail;
import com.sankuai.meituan.pai.util.ProgressEntity;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WaitSubmittedStreetAdapter extends RecyclerView.Adapter
{
    private Context context;
    /**
     * Held by reference, so setStreetList and removeItem act on the caller's list itself.
     */
    public ArrayList<NonSubmitStreetSnapDetail> streetList;
    private ItemOnClickInterface itemClickListener;
    private ObjectItemInterface objectItemListener;

    /**
     * 存放进度的状态
     */
    private HashMap<Integer, ProgressEntity> progressMap;
    /**
     * Maps each list position to a flag: true shows the commit button and a plain 编辑照片 (edit
     * photo) label, false hides the commit button and appends (未编辑) (not edited). Every bound
     * position needs an entry, because bindItem unboxes the lookup.
     */
    private HashMap<Integer, Boolean> selectionMap = null;

    /**
     * streetList must be non-null here, since initSelectionMap reads its size.
     */
    public WaitSubmittedStreetAdapter(Context context, ArrayList<NonSubmitStreetSnapDetail> streetList, ItemOnClickInterface listener, ObjectItemInterface objectItemListener)
    {
        this.context = context;
        this.streetList = streetList;
        this.itemClickListener = listener;
        this.objectItemListener = objectItemListener;
        initSelectionMap();
    }

    @Override
    public int getItemCount()
    {
        return streetList != null ? streetList.size() : 0;
    }

    /**
     * Returns null for positions outside the list, and bindItem then leaves the row as the
     * recycled holder had it.
     */
    private NonSubmitStreetSnapDetail getItem(int position)
    {
        if (streetList != null && streetList.size() > 0 && streetList.size() > position)
        {
            return streetList.get(position);
        }
        else
        {
            return null;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {

        View mainLayout;
        TextView tagView, nameView, timeoutView, priceView, editPhotoView;
        TextView commitView;
        RelativeLayout labelView;
        CircleProgressBar progressBar;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.item_wait_main_rl);
            tagView = (TextView) itemView.findViewById(R.id.item_wait_tag_tv);
            labelView = (RelativeLayout) itemView.findViewById(R.id.item_wait_label_rt);
            // Hidden once when the holder is created; bindItem never shows it, so street rows
            // carry no tag.
            labelView.setVisibility(View.GONE);
            nameView = (TextView) itemView.findViewById(R.id.item_wait_name_tv);
            timeoutView = (TextView) itemView.findViewById(R.id.timeout_tv);
            priceView = (TextView) itemView.findViewById(R.id.price_tv);
            commitView = (TextView) itemView.findViewById(R.id.wait_commit_tv);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.mProgress);
            editPhotoView = (TextView) itemView.findViewById(R.id.wait_commit_edit_photo_tv);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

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

    public void bindItem(final MyViewHolder holder, final int position)
    {
        final NonSubmitStreetSnapDetail item = getItem(position);
        if (item != null)
        {
            ProgressEntity entity = null;
            // Upload states are keyed by userTaskId here, while removeItem matches rows by taskId.
            if (progressMap != null && progressMap.size() > 0)
            {
                if (progressMap.containsKey(item.userTaskId))
                {
                    entity = progressMap.get(item.userTaskId);
                }
            }
            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (objectItemListener != null)
                    {
                        objectItemListener.onObjectItemReceived(item);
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
                        // Reports the row's position at click time, which can differ from the
                        // bound position after removeItem shifts rows.
                        itemClickListener.onItemClick(item, holder.getAdapterPosition());
                    }
                }
            });
            // Shown at the start of every bind. States -1, 0 and 5 and expiry hide it again below,
            // while state 4 leaves it visible with whatever text it last had.
            holder.editPhotoView.setVisibility(View.VISIBLE);
            holder.editPhotoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickListener != null)
                    {
                        // Passes a fixed -301 in place of a position; the listener receives the
                        // same item from both buttons and can tell them apart only by this
                        // argument.
                        itemClickListener.onItemClick(item, -301);
                    }
                }
            });
            holder.commitView.setEnabled(true);
            if (!item.isExpired)
            {
                holder.commitView.setEnabled(true);
                if (entity != null)
                {
                    if (entity.state == -1)
                    {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                        holder.editPhotoView.setVisibility(View.GONE);
                    }
                    else if (entity.state == 0)
                    {
                        int pStart = 0;
                        int pEnd = 0;
                        // Uses the same step split as the poi adapter: totalProgress 5 and
                        // curProgress 1 give pi 20 and animate from 0 to 20, and curProgress 0
                        // leaves both ends at 0.
                        int pi = 100 / entity.totalProgress;
                        pStart = entity.curProgress > 0 ? (entity.curProgress - 1) * pi : 0;
                        pEnd = entity.curProgress > 0 ? entity.curProgress * pi : 0;
                        // Only the first bind that finds isLoaded false animates; rebinds
                        // afterwards set pEnd directly.
                        if (!entity.isLoaded)
                            animateProgress(holder, pStart, pEnd);
                        else
                            holder.progressBar.setProgress(pEnd);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.commitView.setVisibility(View.GONE);
                        holder.editPhotoView.setVisibility(View.GONE);
                        entity.isLoaded = true;
                    }
                    else if (entity.state == 3 || entity.state == 2)
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("重试");
                        holder.editPhotoView.setText("编辑照片");
                        holder.editPhotoView.setVisibility(View.VISIBLE);
                    }
                    else if (entity.state == 4)
                    {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("图片缺失");
                        holder.commitView.setEnabled(false);
                    }
                    else if (entity.state == 5)
                    {
                        holder.editPhotoView.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.commitView.setVisibility(View.VISIBLE);
                        holder.commitView.setText("图片丢失");
                        holder.commitView.setEnabled(false);
                    }
                }
                else
                {
                    // With no upload state, the selection flag below overrides the VISIBLE just
                    // set: the commit button appears only once the position's flag is true.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.commitView.setVisibility(View.VISIBLE);
                    holder.editPhotoView.setVisibility(View.VISIBLE);
                    holder.commitView.setText("提交");
                    holder.editPhotoView.setText("编辑照片" + (selectionMap.get(position) ? "" : "(未编辑)"));
                    holder.commitView.setVisibility(selectionMap.get(position) ? View.VISIBLE : View.GONE);
                }
            }
            else
            {
                // Expired tasks keep the commit button disabled and hide editing, but the
                // selection flag still decides whether the disabled button is visible.
                holder.commitView.setEnabled(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.commitView.setVisibility(View.VISIBLE);
                holder.commitView.setVisibility(selectionMap.get(position) ? View.VISIBLE : View.GONE);
                holder.commitView.setText("提交");
                holder.editPhotoView.setVisibility(View.GONE);
            }
            //name
            holder.nameView.setText(item.taskName);
            //price
            holder.priceView.setText(item.price + "元");
            //timeout
            holder.timeoutView.setText("过期时间：" + TimeUtils.getMonthAndDay(item.expireTime * 1000L));
        }
    }

    /**
     * Removes the first task whose taskId matches and shifts the selection flags after it down one
     * position so they stay aligned with the list. Nothing is notified when no task matches or the
     * list is null.
     */
    public void removeItem(NonSubmitStreetSnapDetail street)
    {
        int itemid = street.taskId;
        int index = -1;
        if (streetList != null)
        {
            for (int i = 0; i < streetList.size(); i++)
            {
                int tmpid = streetList.get(i).taskId;
                if (tmpid == itemid)
                {
                    streetList.remove(i);
                    index = i;
                    // For example, removing index 1 from four tasks leaves three, so flags 2 and 3
                    // move to keys 1 and 2 and key 3 is removed below.
                    for (int j = i; j < streetList.size(); j++)
                    {
                        selectionMap.put(j, selectionMap.get(j + 1));
                    }
                    selectionMap.remove(streetList.size());
                    i = streetList.size();
                }
            }
        }
        if (index != -1)
            notifyItemRemoved(index);
    }

    /**
     * Accepts a raw ArrayList and stores it unchecked as the task list. A null list is ignored;
     * otherwise every selection flag resets to false and all rows rebind.
     */
    @SuppressWarnings("unchecked")
    public void setStreetList(ArrayList list)
    {
        if (list != null)
        {
            this.streetList = list;
            initSelectionMap();
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh map with false for positions 0 through size minus 1, so an empty list gives
     * an empty map.
     */
    private void initSelectionMap()
    {
        selectionMap = new HashMap<>();
        for (int i = 0; i < streetList.size(); i++)
        {
            selectionMap.put(i, false);
        }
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
     * Stores the map by reference without refreshing; the caller must notify the adapter for
     * visible rows to change.
     */
    public void setProgressMap(HashMap<Integer, ProgressEntity> map)
    {
        this.progressMap = map;
    }

    /**
     * Replaces the whole selection map and rebinds every row, so the new map must hold a flag for
     * each position.
     */
    public void setSelectionMap(HashMap<Integer, Boolean> map)
    {
        this.selectionMap = map;
        notifyDataSetChanged();
    }
}
