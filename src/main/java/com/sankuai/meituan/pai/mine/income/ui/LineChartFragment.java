/*
 * Draws a single hellocharts line of recent income, one point per entry; zoom and scroll are
 * turned off when the view is created. setRecentIncomes is the entry point. buildChart turns the
 * entries into points, x-axis labels and a maximum value, and updateViewport then fixes the
 * visible range from that maximum and the column count. Both methods use chartView, so
 * setRecentIncomes works only after onCreateView has run.
 */
package com.sankuai.meituan.pai.mine.income.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.datarequest.income.model.RecentIncome;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class LineChartFragment extends Fragment {

    private LineChartView chartView;
    private LineChartData chartData;


    private int firstColumn = 1;
    private int rowCount = 4;
    /**
     * Starts at 7 and becomes the entry count plus one whenever buildChart gets a non-empty list.
     * updateViewport uses it for the right edge.
     */
    private int columnCount = 7;
    float[][] randomValues = new float[rowCount][columnCount];
    private boolean showPoints = true;
    private boolean showLines = true;
    private boolean showLabels = true;
    private boolean filled = false;
    private ValueShape pointShape = ValueShape.CIRCLE;
    private boolean cubic = false;
    private boolean hasSelectedPoint = false;
    private boolean highlighted = false;
    private boolean selected = false;
    private List<RecentIncome> recentIncomes;
    /**
     * Largest income after dividing by 100, used as the top of the viewport. It starts at 0 and
     * keeps its previous value when the list is null or empty.
     */
    private float maxIncome;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_line_chart, container, false);

        chartView = (LineChartView) rootView.findViewById(R.id.chart);

        fillRandomValues();

        // Automatic viewport calculation is off so the viewports set in code are not recalculated
        // from the data.
        chartView.setViewportCalculationEnabled(false);
        chartView.setZoomEnabled(false);
        chartView.setScrollEnabled(false);


        return rootView;
    }

    private void fillRandomValues() {
        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columnCount; ++j) {
                randomValues[i][j] = (float) Math.random() * 100f;
            }
        }
    }

    private void updateViewport() {

        // With 7 entries, columnCount is 8, so x runs from 0 to 7 while the points sit at 0 to 6,
        // leaving one empty column on the right. The y range runs from 0 to maxIncome.
        Viewport chartViewport = new Viewport(chartView.getMaximumViewport());
        chartViewport.bottom = 0;
        chartViewport.top = maxIncome;
        chartViewport.left = 0;
        chartViewport.right = columnCount - 1;
        chartView.setMaximumViewport(chartViewport);
        chartView.setCurrentViewport(chartViewport);
    }


    private void buildChart() {

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<PointValue> yAxisValues = new ArrayList<PointValue>();

        // With a null or empty list, no points or labels are added, and columnCount and maxIncome
        // keep their previous values. An empty line is then drawn in the old range.
        if (recentIncomes != null && !recentIncomes.isEmpty()) {
            columnCount = recentIncomes.size() + 1;

            int index = 0;
            // Reset before each build so an earlier, larger list cannot leave a stale maximum.
            // Because it starts at 0, a list with no positive income gives a top of 0.
            maxIncome = 0f;
            for (RecentIncome entity : recentIncomes) {
                // Dividing by 100 turns the raw value into the plotted one: 12345 becomes 123.45.
                float income = entity.getRealIncome() / 100f;
                maxIncome = (income > maxIncome) ? income : maxIncome;
                // The same index is used for both the point's x position and its axis label, so
                // each label sits under its point.
                axisValues.add(new AxisValue(index).setLabel(entity.getTitle()));
                yAxisValues.add(new PointValue(index, income));
                ++index;
            }
        }

        Line line = new Line(yAxisValues);
        line.setColor(Color.parseColor("#FF818D"));
        line.setFilled(filled);


        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        chartData = new LineChartData(lines);


        chartData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        chartData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));


        chartView.setLineChartData(chartData);

        chartView.setViewportCalculationEnabled(false);


        // Lock x-axis, y-axis
        Viewport chartViewport = new Viewport(0, maxIncome, 8, 0);

        // This fixed x range of 0 to 8 is replaced by updateViewport, which setRecentIncomes calls
        // right after buildChart.
        chartView.setMaximumViewport(chartViewport);
        chartView.setCurrentViewport(chartViewport);

        // Horizontal zoom only
        chartView.setZoomType(ZoomType.HORIZONTAL);

    }


    /**
     * Order matters: buildChart must run first because updateViewport reads the columnCount and
     * maxIncome it computes.
     */
    public void setRecentIncomes(ArrayList<RecentIncome> recentIncomes) {
        this.recentIncomes = recentIncomes;
        buildChart();
        updateViewport();
    }
}
