/*
 * Loads the user's address list through a network service once the view is created, and shows it
 * in an adapter made by the overridable createAdapter. Deleting goes through a confirmation dialog
 * and then a delete service, whose result id is removed from the adapter. Editing and adding open
 * an external editor activity with request codes 0 and 1, and its result is merged into the
 * adapter. Subclasses react through the hooks onAddressItemClick, onAddressesLoaded and
 * createAdapter. The restored flag blocks merging editor results between recreation from saved
 * state and the next list load.
 */
package com.meituan.passport.addifun.information.address;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.addifun.R;
import com.meituan.passport.addifun.information.address.adapter.AddressActionEdition;
import com.meituan.passport.addifun.information.address.adapter.AddressListAdapter;
import com.meituan.passport.addifun.information.address.listener.OnAddressSelectListener;
import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.dialogs.SimpleTipsWithContinueButton;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.util.List;

/**
 * 地址列表基类
 */
public abstract class BaseAddressListFragment extends Fragment {
    /**
     * Set by subclasses. When it is null, the edit-button updates below are skipped.
     */
    public AddressActionEdition actionEdition;
    protected View addAddressView;
    protected AddressListAdapter adapter;

    /**
     * The delete request reads this lazily through its param action, so the one cached service
     * always sends the id from the latest sendDeleteRequest call.
     */
    private long deleteId;
    /**
     * True from a view recreated with saved state until the list finishes loading. While true,
     * onActivityResult leaves the adapter unchanged.
     */
    private boolean restored;

    final void onDeleteConfirmed(long id, DialogInterface dialog, int which) {
        sendDeleteRequest(id);
    }

    /**
     * The id comes from the delete service's result. When that removal empties the list, edit mode
     * is left and the add-address view is shown again. The success snackbar is shown even when the
     * adapter is null.
     */
    private void onDeleteSuccess(Long id) {
        AddressListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.removeById(id);
            if (actionEdition != null && adapter.getCount() == 0) {
                actionEdition.setEditButtonVisible(false);
                actionEdition.exitEditMode();
                addAddressView.setVisibility(View.VISIBLE);
            }
        }
        new SnackbarBuilder(getActivity(), getString(R.string.passport_address_delete_success), SnackbarBuilder.LENGTH_SHORT).show();
    }

    private SuccessCallBacks<Long> deleteCallback = new SuccessCallBacks<Long>() {
        @Override
        public void onSuccess(Long result) {
            onDeleteSuccess(result);
        }
    };

    private INetWorkService<OneParam<Long>, Long> deleteService;

    /**
     * The service is created and configured on the first call only; later calls just restart it
     * with the updated deleteId.
     */
    private void sendDeleteRequest(long id) {
        deleteId = id;
        if (deleteService == null) {
            deleteService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_DELETE_ADDESS);
            deleteService.setFragment(this);
            deleteService.setSuccessCallbacks(deleteCallback);
            deleteService.setParams(new OneParam<Long>(
                    Param.create(new IParamAction<Long>() {
                        @Override
                        public Long getParam() {
                            return getDeleteId();
                        }
                    })));
        }
        deleteService.start();
    }

    private SuccessCallBacks<List<Address>> listCallback = new SuccessCallBacks<List<Address>>() {
        @Override
        public void onSuccess(List<Address> result) {
            onListLoaded(result);
        }
    };

    private INetWorkService<BaseParams, List<Address>> listService;

    /**
     * Clears restored before filling the adapter, so later editor results are merged. The subclass
     * hook runs after the adapter already holds the list.
     */
    private void onListLoaded(List<Address> list) {
        restored = false;
        getAdapter().setAddresses(list);
        onAddressesLoaded(list);
    }

    private Long getDeleteId() {
        return deleteId;
    }


    protected Address getAddress(int position) {
        return getAdapter().getAddress(position);
    }

    /**
     * Built once on the first call; every call after that starts the same service again.
     */
    protected void loadAddressList() {
        if (listService == null) {
            listService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_ADDRESS_LIST);
            listService.setFragment(this);
            listService.setSuccessCallbacks(listCallback);
            listService.setParams(new BaseParams());
        }
        listService.start();
    }

    protected void confirmDelete(final long id) {
        // Returns without a dialog when the fragment is detached or its activity is finishing,
        // because the dialog needs the fragment manager and string resources.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        SimpleTipsWithContinueButton.Builder.newBuilder()
                .setMessage(getString(R.string.passport_address_confirm_delete))
                .setContinueText(getString(R.string.passport_address_delete))
                .setCancelText(getString(R.string.passport_cancel))
                .setContinueListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeleteConfirmed(id, dialog, which);
                    }
                })
                .build()
                .show(getFragmentManager(), "tips");
    }

    /**
     * 处理item点击事件
     */
    public void onAddressItemClick(AdapterView parent, View v, int position, long id) {

    }

    /**
     * The address goes in as JSON under "address", with request code 0; onActivityResult treats
     * code 0 as an update.
     */
    protected void openEditor(Address address) {
        Intent intent = new Intent("com.meituan.android.intent.action.address_edit_meituan_activity");
        intent.putExtra("address", new Gson().toJson(address));
        startActivityForResult(intent, 0);
    }

    /**
     * 已经获取地址列表
     */
    protected void onAddressesLoaded(List<Address> addresses) {

    }

    /**
     * Null until onViewCreated assigns it.
     */
    protected AddressListAdapter getAdapter() {
        return adapter;
    }

    /**
     * A null address is ignored. The choice reaches the host only when the activity implements
     * OnAddressSelectListener.
     */
    protected void onAddressSelected(Address address) {
        if (address != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnAddressSelectListener) {
                ((OnAddressSelectListener) activity).onAddressSelect(address);
            }
        }
    }

    protected AddressListAdapter createAdapter() {
        return new AddressListAdapter(getContext());
    }

    /**
     * Request code 1 with no extra; onActivityResult treats code 1 as a new address to add.
     */
    protected void openNewAddress() {
        startActivityForResult(new Intent("com.meituan.android.intent.action.address_edit_meituan_activity"), 1);
    }

    /**
     * Requires the host to be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    public ActionBar getSupportActionBar() {
        return getAppCompatActivity().getSupportActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Address address = (Address) data.getSerializableExtra("address");
            AddressListAdapter adapter = getAdapter();
            if (adapter != null && address != null) {
                if (!restored) {
                    if (requestCode == 0) {
                        adapter.updateAddress(address);
                    } else if (requestCode == 1){
                        adapter.addAddress(address);
                    }
                    if (actionEdition != null) {
                        if (adapter.getCount() > 0) {
                            actionEdition.setEditButtonVisible(true);
                        } else {
                            actionEdition.setEditButtonVisible(false);
                        }
                    }
                }
                new SnackbarBuilder(getActivity(), getString(R.string.passport_address_list_update), SnackbarBuilder.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_address_base_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restored = savedInstanceState != null;
        addAddressView = view.findViewById(R.id.add_address);
        ListView listView = (ListView) view.findViewById(R.id.address_listview);
        listView.setFooterDividersEnabled(false);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                onAddressItemClick(parent, view, position, id);
            }
        });
        loadAddressList();
    }
}
