/*
 * Index screen that embeds an InputMobileFragment in a child container, passing on its own
 * arguments, and shows an "other login" entry. Tapping the entry calls openOtherLogin. The entry
 * is hidden when ConfigUtils disables other login, and it is wired through the bindClickListeners
 * and onClick overrides of IndexFragment.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("WeakerAccess")
public class MobileIndexFragment extends IndexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_mobileindex, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final View otherView = view.findViewById(R.id.passport_index_other);
        otherView.setVisibility(View.VISIBLE);
        final Bundle arg = getArguments();
        final InputMobileFragment fragment = new InputMobileFragment();
        fragment.setArguments(arg);
        // Allowing state loss lets the child be placed even after state has been saved; the tag
        // identifies the embedded fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.passport_index_inputmobile, fragment, "InputMobileFragment_inner").commitAllowingStateLoss();
        // Hidden after the earlier line made the entry visible, so the config check has the final
        // say.
        if (!ConfigUtils.isOtherLoginEnabled()) {
            view.findViewById(R.id.passport_index_other).setVisibility(View.GONE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void bindClickListeners(View container) {
        container.findViewById(R.id.passport_index_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passport_index_other) {
            openOtherLogin();
        }
    }

}
