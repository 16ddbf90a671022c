/*
 * Renders each ranking entry as a row with its position number, user name and income, reusing
 * recycled rows through a Holder cached in the view tag. Both constructors load the same asset
 * font, which getView applies to the position number; items come from the BaseListAdapter base
 * through getItem.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.UserRank;

import java.util.List;

public class MyRankListAdapter extends BaseListAdapter<UserRank> {

    /**
     * Kept for inflating rows and reading resources in getView.
     */
    private Context context2;
    /**
     * Loaded once per adapter instead of once per row.
     */
    private Typeface typeface;

    public MyRankListAdapter(Context context, List<UserRank> list) {
        super(context, list);
        context2 = context;
        typeface = Typeface.createFromAsset(context2.getAssets(),"fonts/Helvetice.ttf");
    }

    public MyRankListAdapter(Context context) {
        // Starts with no list; MyRankFragment fills it later through setItems.
        super(context,null);
        context2 = context;
        typeface = Typeface.createFromAsset(context2.getAssets(),"fonts/Helvetice.ttf");
    }

    static class Holder {

        TextView rankNumber;
        TextView rankName;
        TextView rankMoney;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Holder holder;
        // Only a fresh row is inflated and given a Holder; a recycled view already carries one in
        // its tag.
        if (view == null) {

            view = ((LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.rank_item, null);
            holder = new Holder();
            holder.rankNumber = (TextView) view.findViewById(R.id.rank_number);
            holder.rankName = (TextView) view.findViewById(R.id.rank_name);
            holder.rankMoney = (TextView) view.findViewById(R.id.rank_money);

            view.setTag(holder);
        }

        UserRank data = getItem(i);
        holder = (Holder) view.getTag();
        // Colour is set in both branches because a recycled row may still hold the other colour.
        // Positions 0 to 2, the top three, get the highlight.
        if (i == 0 || i == 1 || i == 2) {
            holder.rankNumber.setTextColor(context2.getResources().getColor(R.color.color_29A0E6));
        } else {
            holder.rankNumber.setTextColor(context2.getResources().getColor(R.color.color_b9b9b9));
        }
        holder.rankNumber.setTypeface(typeface);
        // i + 1 is added as integers before the dot is appended, so position 0 reads "1.".
        holder.rankNumber.setText(i + 1 + ".");
        holder.rankName.setText(""+data.userName);
        // The currency string resource goes before the income value.
        holder.rankMoney.setText(context2.getResources().getString(R.string.yuan)+data.income);
        return view;

    }
}
