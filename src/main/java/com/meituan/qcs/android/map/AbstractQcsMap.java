package com.meituan.qcs.android.map;

import android.content.Context;

import com.meituan.qcs.android.map.business.PaddingHolder;
import com.meituan.qcs.android.map.interfaces.QcsMap;

/**
 * The base of an engine's QcsMap: the context the map is shown in, the padding holder of its view
 * and whether several markers may show their info windows at once.
 */
public abstract class AbstractQcsMap implements QcsMap {
    protected Context mContext;
    protected PaddingHolder mPaddingHolder;
    protected boolean mIsMultiInfoWindowEnabled;
    protected InfoWindowAdapter mInfoWindowAdapter;

    public AbstractQcsMap(PaddingHolder paddingHolder, Context context) {
        this.mPaddingHolder = paddingHolder;
        this.mContext = context;
        if (paddingHolder != null) {
            paddingHolder.setMap(this);
        }
    }

    public boolean isMultiInfoWindowEnabled() {
        return mIsMultiInfoWindowEnabled;
    }

    /**
     * The adapter last set with setInfoWindowAdapter.
     */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    /**
     * The base holds no overlays; an engine's map clears its own.
     */
    @Override
    public void clear() {
    }
}
