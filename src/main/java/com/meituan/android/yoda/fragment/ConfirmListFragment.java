/*
 * Builds the list of verification ways in onViewCreated from the page data's TypeChecker. Each
 * group of methods gets one BaseTextView row, labelled by Types.formatTypeNames and tagged for
 * statistics. A tap calls switchListener.onNextVerifyMethod with that row's index and no data.
 * Without page data the list stays empty.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.data.TypeChecker;
import com.meituan.android.yoda.data.Types;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseTextView;

/**
 * The list of the ways a request code can be verified, one row per group of methods; choosing a
 * row opens its first method.
 */
public final class ConfirmListFragment extends BaseFragment {
    private LinearLayout listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_confirm_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (LinearLayout) view.findViewById(R.id.yoda_confirm_list);
        if (pageData == null) {
            return;
        }
        TypeChecker checker = pageData.getTypeChecker();
        // The same padding is used on all four sides of each row.
        int padding = Utils.dpToPxCeil(16);
        for (int i = 0; i < checker.getSupportCount(); i++) {
            // The index is copied into a final local so each row's listener keeps its own number;
            // the third row, for example, sends 2.
            final int index = i;
            BaseTextView row = new BaseTextView(getActivity());
            row.setText(Types.formatTypeNames(checker.getSupportGroup(i)));
            row.setPadding(padding, padding, padding, padding);
            setBid(row, "b_yoda_confirm_list_item");
            row.setOnClickListener(v -> {
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(requestCode, index, null);
                }
            });
            listView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    int getVerifyType() {
        // This is the type that BaseFragment's choose-other-type link asks switchListener to open.
        return Types.SENTINEL_MAX;
    }

    @Override
    String getPageCid() {
        return "c_yoda_confirm_list";
    }

    @Override
    void release() {
        // Removing the rows also drops their click listeners, which hold this fragment.
        if (listView != null) {
            listView.removeAllViews();
        }
    }
}
