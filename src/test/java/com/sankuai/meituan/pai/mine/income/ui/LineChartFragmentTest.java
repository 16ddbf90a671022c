/*
 * Checks LineChartFragment.setRecentIncomes. It should plot one point per RecentIncome, converting
 * amounts from fen to yuan, so 12345 becomes 123.45. It should also label the bottom axis with
 * each income's title and fit the chart's maximum viewport to the points. The fragment is hosted
 * in a FragmentActivity with commitNow, so that its view and chart exist before any data is set.
 */
package com.sankuai.meituan.pai.mine.income.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.datarequest.income.model.RecentIncome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/** The recent income chart: a point a payment, in yuan, with the view fitted to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineChartFragmentTest {

    /**
     * realIncome is given in fen; the chart divides it by 100 for its y value.
     */
    private static RecentIncome income(String title, int fen) {
        RecentIncome income = new RecentIncome();
        income.setTitle(title);
        income.setRealIncome(fen);
        return income;
    }

    @Test
    public void thePaymentsArePlottedInYuanAndTheViewFitsThem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LineChartFragment fragment = new LineChartFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ArrayList<RecentIncome> incomes = new ArrayList<>();
        incomes.add(income("11-01", 12345));
        incomes.add(income("11-08", 500));
        // The first income, 12345 fen, is the largest, so it sets the top of the viewport.
        fragment.setRecentIncomes(incomes);

        LineChartView chart = (LineChartView) fragment.getView().findViewById(R.id.chart);
        LineChartData data = chart.getLineChartData();
        Line line = data.getLines().get(0);
        assertEquals(2, line.getValues().size());
        assertEquals(123.45f, line.getValues().get(0).getY(), 0.001f);
        assertEquals(5f, line.getValues().get(1).getY(), 0.001f);
        // The second axis value carries the second income's title.
        assertEquals("11-08", new String(data.getAxisXBottom().getValues().get(1).getLabelAsChars()));
        // x from 0 to the number of payments, y from 0 to the highest one.
        Viewport viewport = chart.getMaximumViewport();
        assertEquals(0f, viewport.left, 0f);
        assertEquals(2f, viewport.right, 0f);
        assertEquals(0f, viewport.bottom, 0f);
        assertEquals(123.45f, viewport.top, 0.001f);
    }
}
