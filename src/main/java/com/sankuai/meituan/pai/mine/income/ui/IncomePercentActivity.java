/*
 * Fetches the income breakdown once when the screen is created and shows each entry as a row. Each
 * row has a color swatch, its percent text, a formatted amount and an icon loaded by Glide. Every
 * successful fetch builds a new IncomeAdapter for the list. Rows reuse their child views through a
 * ViewHolder kept in the row's tag.
 */
package com.sankuai.meituan.pai.mine.income.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.mine.income.data.IncomeDistributionApi;
import com.sankuai.meituan.pai.model.datarequest.income.model.IncomeDistribution;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class IncomePercentActivity extends BaseActivity3 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_income_percent);
        setTitle("收入分布");

        final ListView listView = (ListView) findViewById(R.id.list_view);
        IncomeDistributionApi.fetch(this, getRequestTag(), new IncomeDistributionApi.IncomeDistributionCallback() {
            @Override
            public void onSuccess(List<IncomeDistribution> incomeDistributions) {

                // A null result becomes an empty list, so the adapter reports zero rows instead of
                // being built on null.
                if (incomeDistributions == null) {
                    incomeDistributions = new LinkedList<IncomeDistribution>();
                }

                listView.setAdapter(new IncomeAdapter(IncomePercentActivity.this, incomeDistributions));
            }
        });
    }

    private class IncomeAdapter extends BaseAdapter {

        private List<IncomeDistribution> incomes;
        private LayoutInflater inflater;
        private Activity activity;

        public IncomeAdapter(Activity activity, List<IncomeDistribution> incomes) {
            this.incomes = incomes;
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return incomes != null ? incomes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a fresh row inflates the layout and looks up its child views. A recycled row
            // gets the same ViewHolder back from its tag, so findViewById is not repeated on every
            // bind.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_listview_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.income_title);
                holder.money = (TextView) convertView.findViewById(R.id.income_money);
                holder.colorView = convertView.findViewById(R.id.income_color);
                holder.icon = (ImageView) convertView.findViewById(R.id.income_style_icon);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IncomeDistribution incomeDistribution = (IncomeDistribution) getItem(position);
            // OR-ing in 0xff000000 forces full opacity, so a color sent without alpha still shows:
            // 0x3366CC becomes 0xFF3366CC. A color that already carries alpha keeps its RGB, but
            // its alpha becomes 0xFF.
            holder.colorView.setBackgroundColor(0xff000000 | incomeDistribution.getColor());
            holder.title.setText(incomeDistribution.getPercentText());
            holder.money.setText("¥" + StringUtils.getFormatPriceTwo(incomeDistribution.getIncome()));
            // Runs on every bind, including recycled rows, so the reused ImageView is given this
            // row's icon. Glide replaces any earlier request for the same view.
            Glide.with(activity)
                    .load(incomeDistribution.getIconURI())
                    .centerCrop()
                    .into(holder.icon);

            return convertView;
        }
    }

    /**
     * Holds one row's child views. It is created once per inflated row and kept in that row's tag.
     */
    class ViewHolder {
        TextView title;
        TextView money;
        View colorView;
        ImageView icon;
    }
}
