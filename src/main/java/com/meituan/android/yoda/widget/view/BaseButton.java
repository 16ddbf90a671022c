/*
 * A button that keeps its page's statistics values for the StatisticsModel.ICollection interface.
 * It forwards every call of that interface to a holder of its own, so the values can be read back
 * from the view.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.meituan.android.yoda.model.StatisticsModel;

/**
 * A button view that carries the statistics values of its page.
 */
public class BaseButton extends AppCompatButton implements StatisticsModel.ICollection {
    /**
     * Each button gets its own holder when it is created, so no values are shared between buttons.
     * Values start as the holder's defaults.
     */
    private StatisticsModel.ICollectionImpl statistics = new StatisticsModel.ICollectionImpl();

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long pageDuration) {
        // Each setter returns whatever the holder returns, so a chained call continues on that
        // value, not necessarily on this button.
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

    @Override
    public String getAction() {
        // Each getter reads from the same holder that the setters write to, and nothing comes from
        // the view's own state.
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
