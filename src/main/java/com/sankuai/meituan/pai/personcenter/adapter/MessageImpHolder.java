/*
 * Shows one notification in a category's message list: title, text, time, an unread dot, an
 * optional avatar and a detail area. setData refills these on each bind and wires the detail area
 * to report the bound item through the ObjectItemInterface listener. A tap on the row itself does
 * nothing beyond the base class.
 */
package com.sankuai.meituan.pai.personcenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.MsgNotification;

public class MessageImpHolder extends BaseViewHolder<MsgNotification> {

    private ImageView iconView;
    private ImageView redPointView;
    private Context context;

    private TextView titleText;
    private TextView infoText;
    private TextView timeText;
    private TextView seeMessageText;
    private RelativeLayout infoLayout;

    private ObjectItemInterface listener;

    public MessageImpHolder(Context context, ViewGroup viewGroup, ObjectItemInterface listener) {
        super(viewGroup, R.layout.item_message_center_imp);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        iconView = (ImageView)findViewById(R.id.message_icon);
        redPointView = (ImageView)findViewById(R.id.message_red_point);

        titleText = (TextView)findViewById(R.id.message_title);
        infoText = (TextView)findViewById(R.id.message_info);
        timeText = (TextView)findViewById(R.id.message_time);

        seeMessageText = (TextView)findViewById(R.id.see_message_info);
        infoLayout = (RelativeLayout)findViewById(R.id.message_info_rl);
    }

    @Override
    public void onItemViewClick(MsgNotification noticeMessages) {
        super.onItemViewClick(noticeMessages);

    }

    @Override
    public void setData(final MsgNotification data, int position, int Num) {
        super.setData(data, position, Num);
        if (data != null) {
            titleText.setText(data.title);
            infoText.setText(data.content);
            timeText.setText(data.addtime);

            // A status of 0 shows the red dot; any other status hides it.
            redPointView.setVisibility(data.status == 0 ? View.VISIBLE : View.GONE);
            // Unlike the category list, an empty avatar hides the icon instead of showing a
            // default image.
            if (!TextUtils.isEmpty(data.avatar)) {
                iconView.setVisibility(View.VISIBLE);
                Glide.with(context).load(data.avatar).asBitmap()
                        .placeholder(R.mipmap.message_def).error(R.mipmap.message_def).into(iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }

            // Each bind sets a new listener in place of the one from a recycled row, so a tap
            // reports the item currently shown.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onObjectItemReceived(data);
                    }
                }
            });

            // The detail area is hidden when the item has no url, so its listener can only fire
            // for items that have one.
            infoLayout.setVisibility(TextUtils.isEmpty(data.url) ? View.GONE : View.VISIBLE);

        }
    }



}
