/*
 * Binds each invite record to one row view. A recycled row is reused when the list offers one, and
 * otherwise item_invite_record is inflated. The row then gets the user name and the formatted
 * income of the record at that position.
 */
package com.sankuai.meituan.pai.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteRecord;
import com.sankuai.meituan.pai.util.StringUtils;
import com.sankuai.meituan.pai.wallet.BaseListAdapter;

/**
 * The invite records, a row each: the invited user's name and the bonus they brought (in fen,
 * shown in yuan).
 */
class InviteRecordAdapter extends BaseListAdapter<InviteRecord.InviteInfoObj> {

    InviteRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so inflating only on null avoids
        // building a new view for every row. Passing parent with false gives the row its layout
        // params without attaching it, because the list attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_invite_record, parent, false);
        }
        InviteRecord.InviteInfoObj record = getItem(position);
        ((TextView) convertView.findViewById(R.id.invite_record_name)).setText(record.getUserName());
        ((TextView) convertView.findViewById(R.id.invite_record_income))
                .setText(context.getString(R.string.invite_record_income, StringUtils.getFormatPrice(record.getIncome())));
        return convertView;
    }
}
