/*
 * A fragment that only inflates the customer-services layout and records a request code in its
 * arguments. Its visibility and preparation hooks do nothing, and it is retained across
 * configuration changes when it is not nested.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;

public final class CustomerServicesFragment extends BaseFragment {

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    int getVerifyType() {
        return Integer.MAX_VALUE - 1;
    }

    @Override
    String getPageCid() {
        // The page id is this class's fully qualified name.
        return CustomerServicesFragment.this.getClass().getName();
    }

    @Override
    void onPrepare() {

    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    /**
     * The request code travels in the arguments Bundle under "request_code", so it survives
     * fragment recreation.
     */
    public static CustomerServicesFragment newInstance(String requestCode) {
        CustomerServicesFragment fragment = new CustomerServicesFragment();
        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        if (getParentFragment() == null) {
            // Only top-level fragments are retained, since the framework rejects setRetainInstance
            // on nested fragments.
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_customerservices, container, false);
    }

}
