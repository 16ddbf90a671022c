/*
 * Feeds FirstGetCashAdapter two month groups of PayDetail records inside a real RecyclerView and
 * reads the bound rows back. Each group gives a title row followed by one row per record, so
 * months holding one and two records give five positions. The checks cover the net amount, the
 * pre-tax line, the payee text built from bank name and last digits, a different payee text for
 * pay type 3, and the status colour taken from a decimal string, with a null colour shown as
 * opaque black.
 */
package com.sankuai.meituan.pai.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.custommodel.PayDetailMapModel;
import com.sankuai.meituan.pai.model.PayDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Only a bare Application is configured, so the adapter and its layouts run without the app's own
 * startup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirstGetCashAdapterTest {

    /**
     * Builds one record whose date is "05-0" followed by the pay type, for example 05-02 for type
     * 2; the last digits and status text are the same in every record.
     */
    private static PayDetail pay(String net, String sum, int payType, String bank, String color) {
        PayDetail p = new PayDetail();
        p.date = "05-0" + payType;
        p.netPay = net;
        p.sum = sum;
        p.payType = payType;
        p.bankName = bank;
        p.bankCardLastDigits = "1234";
        p.statusText = "done";
        p.statusTextColor = color;
        return p;
    }

    /**
     * Wraps the records in one month group, in the order given; the adapter lists them after the
     * group's title row.
     */
    private static PayDetailMapModel month(String date, PayDetail... details) {
        PayDetailMapModel m = new PayDetailMapModel();
        m.date = date;
        m.payDetails = new ArrayList<>();
        for (PayDetail d : details) m.payDetails.add(d);
        return m;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsShowUnderTheirMonthWithPreTaxAndPayee() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        FirstGetCashAdapter adapter = new FirstGetCashAdapter(activity);
        list.setAdapter(adapter);
        ArrayList<PayDetailMapModel> groups = new ArrayList<>();
        // 16711680 is 0xFF0000 written in decimal; the assert at the end of the first group
        // expects it shown as 0xFFFF0000, with full alpha added.
        groups.add(month("2026-05", pay("90", "100", 2, "", "16711680")));
        // The April group holds a type-3 record with null bank and colour and a type-1 record
        // named Bank, at positions 3 and 4.
        groups.add(month("2026-04", pay("50", "50", 3, null, null), pay("7", "7", 1, "Bank", "255")));
        adapter.setGroups(groups);
        // Measuring and laying out at 480 by 2000 attaches all five rows, so
        // findViewHolderForAdapterPosition finds a holder for each.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        assertEquals(5, adapter.getItemCount());
        assertEquals("2026-05", text(list, 0, R.id.get_cash_title));
        assertEquals("90元", text(list, 1, R.id.get_cash_money));
        assertEquals("税前 100元", text(list, 1, R.id.get_cash_money_sum));
        // An empty bank name with type 2 still shows the card text with the last digits 1234.
        assertEquals("提现至银行卡(1234)", text(list, 1, R.id.get_cash_bank));
        TextView status = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.get_cash_status);
        assertEquals(0xFFFF0000, status.getCurrentTextColor());

        assertEquals("2026-04", text(list, 2, R.id.get_cash_title));
        assertEquals("提现至支付宝", text(list, 3, R.id.get_cash_bank));
        // The pre-tax line is hidden for the type-3 record, whose net and sum are both 50.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.get_cash_money_sum).getVisibility());
        assertEquals("提现至Bank(1234)", text(list, 4, R.id.get_cash_bank));
        // Position 3 is the record with a null colour, so its status text must fall back to black.
        TextView black = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.get_cash_status);
        assertEquals("a missing colour is opaque black", 0xFF000000, black.getCurrentTextColor());
    }
}
