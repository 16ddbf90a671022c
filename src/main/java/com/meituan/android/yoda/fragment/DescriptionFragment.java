/*
 * Shows a static description layout and hides the soft keyboard each time it becomes visible.
 * newInstance puts the request code in the arguments and assigns the switch listener directly to
 * the instance. A top-level instance is retained across configuration changes.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.util.ViewUtil;

public class DescriptionFragment extends BaseFragment {

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            ViewUtil.hideKeyboard(getView());
        }
    }

    @Override
    int getVerifyType() {
        return Integer.MAX_VALUE - 2;
    }

    @Override
    String getPageCid() {
        return null;
    }

    @Override
    void onPrepare() {

    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    public static Fragment newInstance(String requestCode, IFragmentSwitchListener switchListener) {
        DescriptionFragment fragment = new DescriptionFragment();
        Bundle args = new Bundle();
        // The listener is set on this object rather than in the Bundle, so it is not saved with
        // the arguments and a recreated fragment will not have it.
        fragment.switchListener = switchListener;
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        if (getParentFragment() == null) {
            // Retained only when top-level, since nested fragments cannot be retained.
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_description, container, false);
    }

}
