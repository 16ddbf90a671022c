/*
 * Feeds an address ListView. It keeps its own copy of the address list with the default address
 * moved to index 0, fills region names through RegionHelper, and tracks a highlighted selection by
 * id. The overridden notifyDataSetChanged refreshes region names and recomputes the selection
 * before redrawing, and every mutator ends there. A negative preferredId gives a plain list with
 * arrows; a set preferredId gives picker mode with an icon on the selected row. Delete mode shows
 * a per-row button that passes the address id to AddressDeleteListener.
 */
package com.meituan.passport.addifun.information.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.addifun.R;
import com.meituan.passport.addifun.information.address.RegionHelper;
import com.meituan.passport.addifun.information.address.listener.AddressDeleteListener;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.InputUtils;
import com.meituan.passport.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private List<Address> addresses;
    /**
     * Negative means plain list mode; any value of 0 or more turns on picker mode and seeds the
     * first selection.
     */
    private long preferredId = -1;
    /**
     * The selection is kept by id, so it follows the address when the list is reordered.
     * selectedPosition is recomputed from it on each refresh.
     */
    private long selectedId = -1;
    private int selectedPosition = -1;
    /**
     * Id of the most recently added address. updateSelection uses it once to select that address,
     * then resets it to -1.
     */
    private long newAddressId = -1;
    private boolean deleteMode = false;

    private LayoutInflater inflater;
    private AddressDeleteListener deleteListener;
    private RegionHelper regionHelper;

    public AddressListAdapter(Context context) {
        this(context, null);
    }

    public AddressListAdapter(Context context, AddressDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        regionHelper = RegionHelper.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The visibility settings run in sequence and later ones override earlier ones: mode first,
     * then delete mode hides the arrow, then the last row hides both dividers.
     */
    private void bindItemView(int position, View view) {
        final Address address = getAddress(position);
        if (address != null) {
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                return;
            }

            // In plain mode every row shows an arrow and the list divider. In picker mode only the
            // row at selectedPosition shows defaultIcon; the others use INVISIBLE so the layout
            // stays aligned.
            if (preferredId < 0) {
                holder.defaultIcon.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.listDivider.setVisibility(View.VISIBLE);
                holder.selectDivider.setVisibility(View.GONE);
            } else {
                holder.defaultIcon.setVisibility(position == selectedPosition ?
                        View.VISIBLE : View.INVISIBLE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.listDivider.setVisibility(View.GONE);
                holder.selectDivider.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(address.getName());
            if (address.isDefault()) {
                holder.defaultLabel.setVisibility(View.VISIBLE);
            } else {
                holder.defaultLabel.setVisibility(View.GONE);
            }

            String phoneNumber = address.getPhoneNumber();
            if (phoneNumber != null) {
                // Only numbers that Utils.isMobileNumber accepts get InputUtils formatting; any
                // other number is shown as is, and null clears the view.
                if (Utils.isMobileNumber(phoneNumber)) {
                    holder.phoneView.setText(InputUtils.formatPhoneNumber(phoneNumber));
                } else {
                    holder.phoneView.setText(phoneNumber);
                }
            } else {
                holder.phoneView.setText(null);
            }

            final StringBuilder builder = new StringBuilder();
            if (address.isDefault()) {
                builder.append(" ");
            }
            // Builds "province city district street" with single spaces. A default address gets
            // one extra leading space.
            builder.append(address.getProvinceName())
                    .append(" ").append(address.getCityName()).append(" ")
                    .append(address.getDistrictName()).append(" ").append(address.getAddress());
            holder.addressView.setText(builder.toString());
            if (deleteMode) {
                holder.arrowIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                // A new listener is set on each bind because recycled rows may show a different
                // address. The captured final address makes the click report this row's id.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.deleteAddress(address.getId());
                        }
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            // The last row shows no divider in either mode.
            if (position == getCount() - 1) {
                holder.listDivider.setVisibility(View.GONE);
                holder.selectDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the first default address found to index 0 by swapping it with the current head; the
     * other elements are not shifted. The inner set returns the old element at i, which the outer
     * set puts at 0. Example: [A, B*, C] becomes [B*, A, C].
     */
    private void moveDefaultToFront(List<Address> addresses) {
        if (addresses == null || addresses.size() == 0) {
            return;
        }

        for (int i = 0; i < addresses.size(); i++) {
            Address address = addresses.get(i);
            if (address.isDefault()) {
                addresses.set(0, addresses.set(i, addresses.get(0)));
                return;
            }
        }
    }

    /**
     * Returns the first index whose id matches. It falls back to 0 when the id is absent or the
     * list is null.
     */
    private int indexOfId(long id) {
        int index = 0;
        if (addresses == null) {
            return index;
        }
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == id) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void fillRegionNames(Address address) {
        address.setProvinceName(regionHelper.getRegionName(address.getProvince()));
        address.setCityName(regionHelper.getRegionName(address.getCity()));
        address.setDistrictName(regionHelper.getRegionName(address.getDistrict()));
    }

    /**
     * Runs on every refresh, so rows added or replaced through any path get their names resolved
     * before binding.
     */
    private void fillAllRegionNames() {
        if (addresses == null) {
            return;
        }
        for (Address address : addresses) {
            fillRegionNames(address);
        }
    }

    /**
     * Only acts in picker mode. The order of preference is a just-added address, then the existing
     * selectedId, then preferredId. Example: after addAddress with id 42, the selection moves to
     * 42's new index once; later refreshes keep 42 through selectedId.
     */
    private void updateSelection() {
        if (preferredId > -1) {
            if (newAddressId > -1) {
                selectedId = newAddressId;
                selectedPosition = indexOfId(selectedId);
                newAddressId = -1;
            } else if (selectedId > -1) {
                selectedPosition = indexOfId(selectedId);
            } else {
                selectedId = preferredId;
                selectedPosition = indexOfId(selectedId);
            }
        }
    }

    /**
     * 选中并高亮展示指定位置的地址
     * @param position 位置
     */
    public void setSelectedPosition(int position) {
        // The id is stored as well as the position because updateSelection recomputes the position
        // from the id on the refresh below.
        selectedPosition = position;
        selectedId = addresses.get(position).getId();
        notifyDataSetChanged();
    }

    /**
     * Removes at most one address and refreshes only when a match was removed.
     */
    public void removeById(long id) {
        Iterator<Address> iter = addresses.iterator();
        while (iter.hasNext()) {
            if (iter.next().getId() == id ) {
                iter.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A new default clears the flag on all existing rows first, so only one default remains. The
     * new row is inserted at the head and a default is then swapped back to the front. Example:
     * [D*, X] plus non-default N gives [N, D*, X], then [D*, N, X].
     */
    public void addAddress(Address address) {
        newAddressId = address.getId();
        boolean isDefault = address.isDefault();
        if (addresses == null) {
            List<Address> tem = new ArrayList<>();
            tem.add(address);
            setAddresses(tem);
        } else {
            if (isDefault) {
                for (Address tem : addresses) {
                    tem.setDefault(false);
                }
            }
            fillRegionNames(address);
            addresses.add(0, address);
            moveDefaultToFront(addresses);
            notifyDataSetChanged();
        }
    }

    /**
     * 外部传入
     * @param addresses 地址列表
     */
    public void setAddresses(List<Address> addresses) {
        // The caller's list is reordered in place and then copied. Later changes made through this
        // adapter do not touch the caller's list.
        if (addresses == null) {
            this.addresses = null;
        } else {
            moveDefaultToFront(addresses);
            this.addresses = new ArrayList<>(addresses);
        }
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public Address getSelectedAddress() {
        // Returns null when there are no rows. Otherwise it reads selectedPosition, which
        // updateSelection only fills in picker mode.
        return isEmpty() ? null : addresses.get(selectedPosition);
    }

    public Address getAddress(int pos) {
        return addresses == null ? null : addresses.get(pos);
    }

    /**
     * Stores the value without refreshing, so it takes effect on the next notifyDataSetChanged.
     */
    public void setPreferredId(long preferredId) {
        this.preferredId = preferredId;
    }

    /**
     * Replaces the row with the same id. When the update made this address the new default, every
     * other row loses its default flag. The loop stops early only when the default did not change,
     * because otherwise the rows after the match still need clearing.
     */
    public void updateAddress(Address address) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == address.getId()) {
                addresses.set(i, address);
                if (!address.isDefaultChanged()) {
                    break;
                }
            } else if (address.isDefaultChanged() && address.isDefault()) {
                addresses.get(i).setDefault(false);
            }
        }
        moveDefaultToFront(addresses);
        notifyDataSetChanged();
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not address ids, so they change when rows are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled. The Holder stored as its tag saves
        // repeated findViewById lookups in bindItemView.
        if (convertView == null) {
            Holder holder = new Holder();
            convertView = inflater.inflate(R.layout.passport_listitem_address_new, parent,
                    false);
            holder.defaultIcon = (ImageView) convertView.findViewById(R.id.address_list_default_icon);
            holder.defaultLabel = (TextView) convertView.findViewById(R.id.address_list_default);
            holder.nameView = (TextView) convertView.findViewById(R.id.address_list_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.address_list_phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.address_list_address);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.edit_list_arrow);
            holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.address_item_delete);
            holder.selectDivider = convertView.findViewById(R.id.address_select_divider);
            holder.listDivider = convertView.findViewById(R.id.address_list_divider);
            convertView.setTag(holder);
        }
        bindItemView(position, convertView);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Names are filled and the selection recomputed before super notifies observers, so the
        // redraw binds updated data.
        fillAllRegionNames();
        updateSelection();
        super.notifyDataSetChanged();
    }

    static class Holder {
        ImageView defaultIcon;
        TextView defaultLabel;
        TextView nameView;

        TextView phoneView;
        TextView addressView;
        ImageView arrowIcon;

        LinearLayout deleteButton;
        View selectDivider;
        View listDivider;
    }
}
