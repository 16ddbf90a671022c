package com.meituan.passport.addifun.information.address;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meituan.passport.addifun.information.address.adapter.AddressListAdapter;
import com.meituan.passport.pojo.Address;

/**
 * 选择模式地址列表: the row of the given address starts checked; a tap on a row selects that
 * address and hands it to the host; the add entry opens a new address, which is then selected.
 */
public class SelectModeAddressListFragment extends BaseAddressListFragment {
    private static final String ARG_ID = "id";

    public static SelectModeAddressListFragment newInstance(long addressId) {
        SelectModeAddressListFragment fragment = new SelectModeAddressListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, addressId);
        fragment.setArguments(args);
        return fragment;
    }

    /** The checked address, or null while the list is empty or not loaded. */
    public Address getSelectedAddress() {
        AddressListAdapter adapter = getAdapter();
        return adapter == null ? null : adapter.getSelectedAddress();
    }

    @Override
    protected AddressListAdapter createAdapter() {
        AddressListAdapter adapter = super.createAdapter();
        adapter.setPreferredId(getArguments() == null ? -1 : getArguments().getLong(ARG_ID, -1));
        return adapter;
    }

    @Override
    public void onAddressItemClick(AdapterView parent, View v, int position, long id) {
        getAdapter().setSelectedPosition(position);
        onAddressSelected(getAddress(position));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addAddressView.setOnClickListener(v -> openNewAddress());
    }
}
