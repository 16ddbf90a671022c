/*
 * Binds one InviteRankItem to a row of the invite list and turns a tap on its encourage button
 * into a listener callback. Views are looked up once in onInitializeView and filled in setData on
 * each bind. onClick then reads the item back from the button's tag and hands it to the listener
 * kept from construction.
 */
package com.sankuai.meituan.pai.personcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.BaseViewHolder;
import com.sankuai.meituan.pai.interfacepack.OnClickOrderListener;
import com.sankuai.meituan.pai.model.InviteRankItem;
import com.sankuai.meituan.pai.util.StringUtils;

class InviteListHolder extends BaseViewHolder<InviteRankItem> implements View.OnClickListener {
        private TextView numberText;
        private TextView inviteNameText;
        private TextView incomeText;
        private TextView encourageButton;
        private TextView introduceText;
        private Context context;
        private OnClickOrderListener<InviteRankItem> listener;

        public InviteListHolder(ViewGroup parent, OnClickOrderListener<InviteRankItem> listener) {
            super(parent, R.layout.item_invite_layout);
            this.listener = listener;
        }

        @Override
        public void onInitializeView() {
            super.onInitializeView();
            numberText = (TextView) findViewById(R.id.number_tv);
            inviteNameText = (TextView) findViewById(R.id.invite_name_tv);
            incomeText = (TextView) findViewById(R.id.income_tv);
            encourageButton = (TextView) findViewById(R.id.encourag_btn);
            introduceText = (TextView) findViewById(R.id.introduce_tv);
        }

        @Override
        public void onItemViewClick(InviteRankItem inviteRankItem) {
            super.onItemViewClick(inviteRankItem);
        }

        @Override
        public void setData(final InviteRankItem item, int position, int Num) {
            super.setData(item, position, Num);
            if (item != null) {
                inviteNameText.setText(item.inviteeName);
                incomeText.setText("到手奖金 " + StringUtils.getFormatPrice(item.income));
                introduceText.setText(item.text);
                // A buttonStatus of 0 gives an enabled white-text button whose tag carries this
                // item; any other value gives a gray, disabled button.
                if (item.buttonStatus == 0) {
                    encourageButton.setEnabled(true);
                    encourageButton.setBackgroundResource(R.color.register_entrance_text);
                    encourageButton.setTextColor(-1);
                    encourageButton.setOnClickListener(this);
                    encourageButton.setTag(item);
                } else {
                    encourageButton.setBackgroundResource(R.color.text_category_disabled);
                    encourageButton.setTextColor(0xFF4E4E4E);
                    encourageButton.setEnabled(false);
                }
                encourageButton.setText(item.buttonText);
                // Shows the holder's adapter position, not the position argument, so the row at
                // index 0 shows "0".
                numberText.setText("" + getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.encourag_btn) {
                // The tag holds the item stored by the latest enabled bind, which keeps the
                // callback tied to the row on screen.
                InviteRankItem item = (InviteRankItem) v.getTag();
                if (listener != null) {
                    listener.onOrderClick(item);
                }
            }
        }
    }
