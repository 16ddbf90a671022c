/*
 * An address list for managing entries. Tapping an item opens the editor unless delete mode is on,
 * and the action-bar edit toggle switches the adapter's delete mode and hides the add button. The
 * adapter reports delete requests back through deleteAddress, which asks for confirmation first.
 * The edit button stays visible whenever the list has addresses or delete mode is on.
 */
package com.meituan.passport.addifun.information.address;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meituan.passport.addifun.information.address.adapter.AddressActionEdition;
import com.meituan.passport.addifun.information.address.adapter.AddressListAdapter;
import com.meituan.passport.addifun.information.address.listener.AddressDeleteListener;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.utils.Utils;

import java.util.List;

/**
 * 编辑模式地址列表
 *
 */
public class EditModeAddressListFragment extends BaseAddressListFragment implements View.OnClickListener,AddressDeleteListener {
    /**
     * Hides the edit button only when the adapter is missing, or when it is empty and not in
     * delete mode. Otherwise the button is shown.
     */
    private void updateEditAction() {
        if (actionEdition != null) {
            AddressListAdapter adapter = getAdapter();
            if (adapter != null) {
                if (Utils.isEmpty(adapter.getAddresses()) && !adapter.isDeleteMode()) {
                    actionEdition.setEditButtonVisible(false);
                } else {
                    actionEdition.setEditButtonVisible(true);
                }
            } else {
                actionEdition.setEditButtonVisible(false);
            }
        }
    }

    @Override
    public void onAddressItemClick(AdapterView parent, View v, int position, long id) {
        AddressListAdapter adapter = getAdapter();
        if (adapter != null && !adapter.isDeleteMode()) {
            openEditor(getAddress(position));
        }
    }

    @Override
    public void onAddressesLoaded(List<Address> addresses) {
        super.onAddressesLoaded(addresses);
        if (!Utils.isEmpty(addresses)) {
            updateEditAction();
        }
    }

    @Override
    public void onEditStateChanged(boolean isEdit) {
        AddressListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setDeleteMode(isEdit);
            if (isEdit) {
                addAddressView.setVisibility(View.GONE);
            } else {
                addAddressView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void deleteAddress(long addressId) {
        if (addressId >= 0) {
            confirmDelete(addressId);
        }
    }

    @Override
    public AddressListAdapter createAdapter() {
        return new AddressListAdapter(getActivity(), this);
    }

    @Override
    public void onClick(View v) {
        openNewAddress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addAddressView.setOnClickListener(this);
        actionEdition = new AddressActionEdition(getContext(), getSupportActionBar(), this);
    }
}
