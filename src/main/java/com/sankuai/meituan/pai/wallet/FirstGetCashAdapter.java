/*
 * Binds grouped withdrawal records to a RecyclerView: each PayDetailMapModel becomes a title row
 * showing its date, followed by child rows for its PayDetail entries. setGroups keeps the list for
 * binding and hands the same list to the inherited setData. Call setGroups whenever the groups
 * change, so the two stay in step. Child rows show the date, net amount, a pre-tax amount when it
 * differs, a status label tinted with the color from the record, and a destination line built from
 * the payment type.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.custommodel.PayDetailMapModel;
import com.sankuai.meituan.pai.model.PayDetail;

import java.util.ArrayList;

public class FirstGetCashAdapter extends SecondaryGetCashAdapter {
    private Context context;
    /**
     * This is the same list object passed to setData; the bind methods read groups from it by
     * index.
     */
    private ArrayList<PayDetailMapModel> groups2;

    public FirstGetCashAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_get_cash_record_title, parent, false);
        return new GroupItemViewHolder(view);
    }

    public ArrayList<PayDetailMapModel> getGroups() {
        return groups2;
    }

    /**
     * Takes an untyped list, but the bind methods read its entries as PayDetailMapModel.
     */
    public void setGroups(ArrayList groups) {
        this.groups2 = groups;
        setData(groups);
    }

    /**
     * Shows the date of the group at this position as the title.
     */
    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupItemViewHolder)holder).titleView.setText(groups2.get(position).date);
    }

    /**
     * position selects the group and groupIndex selects the entry inside it. For example, position
     * 1 with groupIndex 0 binds the first record of the second date group.
     */
    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int position, int groupIndex) {
        SubItemViewHolder holder = (SubItemViewHolder) viewHolder;
        PayDetail payDetail = groups2.get(position).payDetails.get(groupIndex);
        holder.dateView.setText(payDetail.date);
        holder.moneyView.setText(payDetail.netPay + "元");
        // The pre-tax line appears only when a net amount exists and differs from sum. For
        // example, netPay "90" with sum "100" shows "税前 100元"; equal values hide the line.
        if (!TextUtils.isEmpty(payDetail.netPay) && !payDetail.netPay.equals(payDetail.sum)) {
            holder.moneySumView.setVisibility(View.VISIBLE);
            holder.moneySumView.setText("税前 " + payDetail.sum + "元");
        } else {
            holder.moneySumView.setVisibility(View.GONE);
        }
        holder.statusView.setText(payDetail.statusText);
        // The color arrives as a decimal integer string. OR-ing with 0xFF000000 forces full
        // opacity, so 255 becomes 0xFF0000FF, and a value that cannot be parsed falls back to
        // opaque black.
        holder.statusView.setTextColor(0xFF000000 | parseIntOrZero(payDetail.statusTextColor));
        // The status view's background must be a GradientDrawable. It is redrawn as a 2-pixel
        // outline in the status color with a transparent fill.
        GradientDrawable gd = (GradientDrawable) holder.statusView.getBackground();
        gd.setStroke(2, 0xFF000000 | parseIntOrZero(payDetail.statusTextColor));
        gd.setColor(0x00000000);

        StringBuffer sb = new StringBuffer("提现至");
        // Type 3 appends a fixed destination name with no card digits. Type 2 and every other
        // value build bank text instead: "银行卡" is used when no bank name is set, and the last
        // digits are added in parentheses when present, so name "X" with digits "1234" gives
        // "提现至X(1234)".
        if (payDetail.payType == 3) {
            sb.append("支付宝");
            holder.bankView.setText(sb.toString());
        } else if (payDetail.payType == 2) {
            if (TextUtils.isEmpty(payDetail.bankName)) {
                // The fallback name is written back into the PayDetail, so the record keeps it
                // after binding.
                payDetail.bankName = "银行卡";
            }
            sb.append(payDetail.bankName);
            if (!TextUtils.isEmpty(payDetail.bankCardLastDigits)) {
                sb.append("(" + payDetail.bankCardLastDigits + ")");
            }
            holder.bankView.setText(sb.toString());
        } else {
            if (TextUtils.isEmpty(payDetail.bankName)) {
                payDetail.bankName = "银行卡";
            }
            sb.append(payDetail.bankName);
            if (!TextUtils.isEmpty(payDetail.bankCardLastDigits)) {
                sb.append("(" + payDetail.bankCardLastDigits + ")");
            }
            holder.bankView.setText(sb.toString());
        }
    }

    /**
     * Any parse failure, including a null string, is caught and yields 0 instead of interrupting
     * binding.
     */
    private int parseIntOrZero(String str) {
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void bindGroupItem(Boolean isExpanded, GroupItemViewHolder holder, int position) {
    }

    public void bindSubItem(SubItemViewHolder vh, int position, int groupIndex) {
    }

    /**
     * Child and group clicks are passed to bindSubItem and bindGroupItem, which have empty bodies
     * in this class.
     */
    @Override
    public void onChildClicked(final RecyclerView.ViewHolder viewHolder, int position, int groupIndex) {
        bindSubItem((SubItemViewHolder) viewHolder, position, groupIndex);
    }

    @Override
    public void onGroupClicked(Boolean isExpanded, Object viewHolder, int position) {
        bindGroupItem(isExpanded, (GroupItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_get_cash_record, parent, false);
        return new SubItemViewHolder(view);
    }

    public static class SubItemViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView statusView;
        TextView moneyView;
        TextView moneySumView;
        TextView bankView;

        public SubItemViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.get_cash_date);
            statusView = (TextView) view.findViewById(R.id.get_cash_status);
            bankView = (TextView) view.findViewById(R.id.get_cash_bank);
            moneyView = (TextView) view.findViewById(R.id.get_cash_money);
            moneySumView = (TextView) view.findViewById(R.id.get_cash_money_sum);
        }
    }

    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public GroupItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.get_cash_title);
        }
    }
}
