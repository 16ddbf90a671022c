/*
 * A plain Android View that holds page statistics fields, so StatisticsModel can read them from
 * the view itself. It adds no drawing or layout behaviour. Every ICollection method forwards to
 * one private ICollectionImpl owned by this view. Each setter returns whatever that instance's
 * setter returns, which lets callers chain calls.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.yoda.model.StatisticsModel;

public class BaseView extends View implements StatisticsModel.ICollection {
    /**
     * Created per view, so two BaseView instances never share statistics values.
     */
    private StatisticsModel.ICollectionImpl statistics = new StatisticsModel.ICollectionImpl();

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument form is only available from API 21, matching the View constructor it
     * calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Setters write straight through to the delegate with no checks here; null strings and any
     * numeric value are passed on unchanged.
     */
    @Override
    public StatisticsModel.ICollection setPageDuration(long pageDuration) {
        return statistics.setPageDuration(pageDuration);
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
        return statistics.setConfirmType(confirmType);
    }

    @Override
    public StatisticsModel.ICollection setBid(String bid) {
        return statistics.setBid(bid);
    }

    @Override
    public StatisticsModel.ICollection setPageCid(String cid) {
        return statistics.setPageCid(cid);
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String bizKey) {
        return statistics.setPageInfoKey(bizKey);
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String requestCode) {
        return statistics.setRequestCode(requestCode);
    }

    @Override
    public StatisticsModel.ICollection setAction(String action) {
        return statistics.setAction(action);
    }

    /**
     * Getters read back the last value stored through the matching setter, or the delegate's own
     * initial value if none was set.
     */
    @Override
    public String getAction() {
        return statistics.getAction();
    }

    @Override
    public String getBid() {
        return statistics.getBid();
    }

    @Override
    public int getConfirmType() {
        return statistics.getConfirmType();
    }

    @Override
    public String getPageCid() {
        return statistics.getPageCid();
    }

    @Override
    public long getPageDuration() {
        return statistics.getPageDuration();
    }

    @Override
    public String getPageInfoKey() {
        return statistics.getPageInfoKey();
    }

    @Override
    public String getRequestCode() {
        return statistics.getRequestCode();
    }
}
