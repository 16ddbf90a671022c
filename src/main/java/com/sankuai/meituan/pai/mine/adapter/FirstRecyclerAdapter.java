/*
 * Binds a two-level list of submitted tasks for SecondaryListAdapter. Each SubmittedTaskModel
 * becomes a group row showing its month and four counts. Each entry of its submittedTaskList
 * becomes a child row with a coloured tag, the name, a coloured status, the time, the price and an
 * optional reason. setData keeps the list in submittedTasks2 and passes the same list to the base
 * class through updateItems, so the bind methods and the base class's row arithmetic read one
 * list. Clicking a child with a non-empty linkUrl sends the link to the OnJumpItemDetailListener,
 * and group clicks do nothing.
 */
package com.sankuai.meituan.pai.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.custommodel.SubmittedTaskModel;
import com.sankuai.meituan.pai.mine.OnJumpItemDetailListener;

import java.util.ArrayList;

/**
 * Extends the raw SecondaryListAdapter type, so the click callbacks take plain ViewHolder and
 * Object parameters and cast them here.
 */
public class FirstRecyclerAdapter extends SecondaryListAdapter {
    private Context context;
    private OnJumpItemDetailListener jumpListener;
    /**
     * The same list object the base class counts rows from; it is null until setData is called.
     */
    private ArrayList<SubmittedTaskModel> submittedTasks2;

    public FirstRecyclerAdapter(Context context, OnJumpItemDetailListener jupmListener) {
        this.context = context;
        this.jumpListener = jupmListener;
    }

    /**
     * Holds the views of one child row, looked up once for each inflated item_commited_child
     * layout.
     */
    public static class SubItemViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;
        TextView nameView;
        TextView statusView;
        TextView timeView;
        TextView priceView;
        TextView reasonView;
        RelativeLayout labelLayout;

        public SubItemViewHolder(View itemView) {
            super(itemView);
            labelLayout = (RelativeLayout) itemView.findViewById(R.id.item_commited_label_rt);
            tagView = (TextView) itemView.findViewById(R.id.commited_tag_tv);//标签;
            nameView = (TextView) itemView.findViewById(R.id.commited_name_tv);//真实商户名字
            statusView = (TextView) itemView.findViewById(R.id.audit_status_tv);//审核状态
            timeView = (TextView) itemView.findViewById(R.id.commited_time_tv);//提交时间
            priceView = (TextView) itemView.findViewById(R.id.commited_price_tv);//单价
            reasonView = (TextView) itemView.findViewById(R.id.commited_reason_tv);//不通过原因
        }
    }

    /**
     * Holds the views of one group row from item_commited_parents.
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {

        TextView monthView;
        TextView yearView;
        TextView examineView;
        TextView passView;
        TextView partPassView;
        TextView noPassView;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            monthView = (TextView) itemView.findViewById(R.id.commited_month_tv);//创建日期
            yearView = (TextView) itemView.findViewById(R.id.commit_year_tv);//创建日期
            noPassView = (TextView) itemView.findViewById(R.id.commited_no_pase_tv);//不合格数
            partPassView = (TextView) itemView.findViewById(R.id.commited_part_pase_tv);//部分合格数
            passView = (TextView) itemView.findViewById(R.id.commited_pase_tv);//合格数
            examineView = (TextView) itemView.findViewById(R.id.commited_examine_tv);//待审核数字
        }
    }

    /**
     * Draws a white rectangle with rounded corners and a 2-unit stroke in the label colour behind
     * the tag, then colours the tag text. If either colour string fails to parse, both colours
     * fall back to one fixed colour.
     */
    private void bindTagLabel(String str_tag_label_color, String str_tag_text_color, String str_tag_text, TextView tv_tag, RelativeLayout rl_label) {
        int tag_label_color;
        int tag_text_color;
        try {
            tag_label_color = Color.parseColor(str_tag_label_color);
            tag_text_color = Color.parseColor(str_tag_text_color);
        } catch (Exception e) {
            tag_label_color = Color.parseColor("#29A0E6");
            tag_text_color = Color.parseColor("#29A0E6");
        }
        int label_bg_color = Color.parseColor("#ffffff");
        GradientDrawable labelDrawable = new GradientDrawable();
        labelDrawable.setColor(label_bg_color);
        labelDrawable.setCornerRadius(2);
        labelDrawable.setStroke(2, tag_label_color);
        labelDrawable.setGradientType(GradientDrawable.RECTANGLE);
        rl_label.setBackgroundDrawable(labelDrawable);
        tv_tag.setTextColor(tag_text_color);
        tv_tag.setText(str_tag_text);
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commited_parents, parent, false);
        return new FirstRecyclerAdapter.GroupItemViewHolder(view);
    }

    public ArrayList<SubmittedTaskModel> getSubmittedTasks() {
        return this.submittedTasks2;
    }

    @Override
    public void bindGroupView(RecyclerView.ViewHolder holder, int groupPosition) {
        // The month string is split on '/'. The first piece goes to monthView, and the second
        // piece goes to yearView with '/' put back in front. With no '/', only monthView is set,
        // so yearView keeps the text of the row this holder last showed.
        String[] monthAndYear = submittedTasks2.get(groupPosition).month.split("/");
        if (monthAndYear != null && monthAndYear.length > 0) {
            ((GroupItemViewHolder) holder).monthView.setText(monthAndYear[0]);
        }
        if (monthAndYear != null && monthAndYear.length > 1) {
            ((GroupItemViewHolder) holder).yearView.setText("/" + monthAndYear[1]);
        }
        ((GroupItemViewHolder) holder).examineView.setText(String.valueOf(submittedTasks2.get(groupPosition).pendingCount));
        ((GroupItemViewHolder) holder).passView.setText(String.valueOf(submittedTasks2.get(groupPosition).passCount));
        ((GroupItemViewHolder) holder).partPassView.setText(String.valueOf(submittedTasks2.get(groupPosition).partialPassCount));
        ((GroupItemViewHolder) holder).noPassView.setText(String.valueOf(submittedTasks2.get(groupPosition).unpassCount));

    }

    /**
     * Every value is read from submittedTasks2[groupPosition].submittedTaskList[childPosition],
     * using the indexes the base class worked out from the row position.
     */
    @Override
    public void bindChildView(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        String str_tag_color = submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).tag.color;
        String str_label_text = submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).tag.name;
        // The tag's colour string, with '#' added in front, is used for both the stroke and the
        // text. A colour that won't parse takes the fallback in bindTagLabel.
        bindTagLabel("#" + str_tag_color, "#" + str_tag_color, str_label_text, ((SubItemViewHolder) holder).tagView, ((SubItemViewHolder) holder).labelLayout);
        ((SubItemViewHolder) holder).nameView.setText(submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).poiName);//真实商户名字
        ((SubItemViewHolder) holder).statusView.setText(submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).status);//审核状态
        // The status colour also gets '#' added in front and falls back to the same fixed colour
        // if it fails to parse.
        int colorInt = 0;
        try {
            colorInt = Color.parseColor("#" + submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).statusColor);
        } catch (Exception e) {
            colorInt = Color.parseColor("#29A0E6");
        }
        ((SubItemViewHolder) holder).statusView.setTextColor(colorInt);//审核状态颜色
        ((SubItemViewHolder) holder).timeView.setText(submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).submitTime);//提交时间
        ((SubItemViewHolder) holder).priceView.setText(submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).price + "元");//单价
        // A null or empty comment hides the reason line. Holders are reused, so the visibility is
        // set in both branches.
        if (TextUtils.isEmpty(submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).comment)) {
            ((SubItemViewHolder) holder).reasonView.setVisibility(View.GONE);
        } else {
            ((SubItemViewHolder) holder).reasonView.setVisibility(View.VISIBLE);
            ((SubItemViewHolder) holder).reasonView.setText(submittedTasks2.get(groupPosition).submittedTaskList.get(childPosition).comment);//不通过原因
        }
    }


    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commited_child, parent, false);
        return new SubItemViewHolder(view);
    }

    /**
     * Child rows are built by createChildViewHolder, so the cast to SubItemViewHolder matches.
     */
    @Override
    public void onChildItemClick(RecyclerView.ViewHolder holder, int groupIndex, int itemIndex) {
        openItemDetail((SubItemViewHolder) holder, groupIndex, itemIndex);
    }

    /**
     * Does nothing when the entry has no linkUrl. The holder argument is not used.
     */
    public void openItemDetail(SubItemViewHolder item, int groupIndex, int childIndex) {
        String linkUrl = submittedTasks2.get(groupIndex).submittedTaskList.get(childIndex).linkUrl;
        if (!TextUtils.isEmpty(linkUrl)) {
            jumpListener.onJumpItemDetail(linkUrl);
        }
    }

    /**
     * Empty, so clicking a group has no effect.
     */
    public void onGroupItemClick(Boolean isGroup, GroupItemViewHolder holder, int position) {

    }

    /**
     * Connects the raw base signature to the typed overload above.
     */
    @Override
    public void onGroupItemClick(Boolean isGroup, Object holder, int position) {
        onGroupItemClick(isGroup, (GroupItemViewHolder) holder, position);
    }

    /**
     * The raw list is stored as given, so it has to hold SubmittedTaskModel entries for the binds
     * to work. updateItems then redraws every row.
     */
    public void setData(ArrayList list) {
        submittedTasks2 = list;
        updateItems(list);
    }
}
