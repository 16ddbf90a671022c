/*
 * Shows one message category in the message center and opens that category's message list when the
 * row is tapped. setData fills the title, summary, time, unread dot and icon. onItemViewClick
 * starts MessageImpActivity from the adapter's context, with the category id and title as extras.
 */
package com.sankuai.meituan.pai.personcenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.model.NoticeNavigation;
import com.sankuai.meituan.pai.personcenter.MessageImpActivity;

public class MessageCenterHolder extends BaseViewHolder<NoticeNavigation> {

    private ImageView iconView;
    private ImageView redPointView;
    private Context context;

    private TextView titleText;
    private TextView infoText;
    private TextView timeText;

    public MessageCenterHolder(Context context, ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_message_center);
        this.context = context;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        iconView = (ImageView)findViewById(R.id.message_icon);
        redPointView = (ImageView)findViewById(R.id.message_red_point);
        
        titleText = (TextView)findViewById(R.id.message_title);
        infoText = (TextView)findViewById(R.id.message_info);
        timeText = (TextView)findViewById(R.id.message_time);
        
    }

    @Override
    public void onItemViewClick(NoticeNavigation noticeNavigation) {
        super.onItemViewClick(noticeNavigation);
        Intent intent = new Intent(context, MessageImpActivity.class);
        intent.putExtra("msgTypeId", noticeNavigation.msgTypeId);
        intent.putExtra("MSGTITLE_TAG", noticeNavigation.title);
        context.startActivity(intent);
    }

    @Override
    public void setData(NoticeNavigation data, int position, int Num) {
        super.setData(data, position, Num);
        // Null data leaves the row as it was last bound.
        if (data != null) {
            titleText.setText(data.title);
            infoText.setText(data.content);
            timeText.setText(data.addtime);
            // The red dot shows only when unreadCnt is above zero: 3 unread shows it, 0 hides it.
            redPointView.setVisibility(data.unreadCnt > 0 ? View.VISIBLE : View.GONE);
            // With an icon URL, Glide loads it as a bitmap and shows the default icon both while
            // loading and if the load fails.
            if (!TextUtils.isEmpty(data.icon)) {
                Glide.with(context).load(data.icon).asBitmap()
                        .placeholder(R.mipmap.message_def).error(R.mipmap.message_def).into(iconView);
            } else {
                // Without a URL the default icon is set explicitly, so a recycled row does not
                // keep the previous category's image.
                iconView.setImageResource(R.mipmap.message_def);
            }
        }
    }

}
