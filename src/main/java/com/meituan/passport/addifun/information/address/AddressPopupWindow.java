/*
 * Shows a popup with three linked wheels for choosing a province, city and district from the local
 * region database, and reports the choice to a listener. show() first fills the wheels from a
 * given address, or from the first entry at each level when the address is null. Each wheel change
 * reloads the levels below it, so the shown lists and the three held ids stay in step. Submit
 * builds an Address from the held ids and from the names under the current wheel positions, then
 * dismisses; cancel only dismisses.
 */
package com.meituan.passport.addifun.information.address;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meituan.passport.addifun.R;
import com.meituan.passport.addifun.information.address.adapter.ArrayWheelAdapter;
import com.meituan.passport.addifun.information.address.listener.OnAddressSelectListener;
import com.meituan.passport.addifun.information.address.listener.OnWheelChangedListener;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.utils.Utils;
import com.sankuai.meituan.model.dao.region.RegionDef;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选址弹出框
 *
 */
class AddressPopupWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    /**
     * These three type codes only choose which constant createAdapter passes to the wheel adapter.
     */
    private static int PROVINCE_TYPE = 0;
    private static int CITY_TYPE = 1;
    private static int DISTRICT_TYPE = 2;

    private View contentView;
    private WheelView provinceWheel, cityWheel, districtWheel;
    /**
     * The three lists are the regions now shown on each wheel, so a wheel's current item is used
     * as an index into its list.
     */
    private List<RegionDef> provinces;
    private List<RegionDef> cities;
    private List<RegionDef> districts;

    /**
     * The chosen ids; they are copied into the Address on submit, and 0 stands for no district
     * when a city has none.
     */
    private long provinceId, cityId, districtId;

    private OnAddressSelectListener selectListener;

    private RegionHelper regionHelper;

    /**
     * Read only in fillFromAddress, where it is scaled before being given to every wheel.
     */
    int itemSize;

    /**
     * The constructor must run initViews before setContentView, because initViews is what inflates
     * contentView.
     */
    AddressPopupWindow(Context context, RegionHelper regionHelper) {
        super(context);
        this.regionHelper = regionHelper;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the outside-touchable setting dismiss the popup when the user
        // taps outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.passport_timepopwindow_anim_style);
        initViews(context);
        setContentView(contentView);
    }

    /**
     * Returns the position of the region whose id matches, or 0 when the id is 0 or less or not in
     * the list. That way an unknown stored id selects the first item; for example, id 42 missing
     * from a list of 10 gives 0.
     */
    private int indexOfRegion(long id, List<RegionDef> regions) {
        int index = 0;
        if (id > 0) {
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).getId() == id) return i;
            }
        }
        return index;
    }

    private ArrayWheelAdapter<String> createAdapter(List<RegionDef> regions, int type) {
        return type == PROVINCE_TYPE ? new ArrayWheelAdapter<String>(buildDisplayNames(regions), 6)
                : type == CITY_TYPE ? new ArrayWheelAdapter<String>(buildDisplayNames(regions), 22)
                : new ArrayWheelAdapter<String>(buildDisplayNames(regions), 18);
    }

    /**
     * Null regions are skipped, and names longer than 6 characters are cut to their first 5 plus
     * "...". For example, a 7-character name becomes 5 characters followed by the ellipsis, while
     * a 6-character name is kept whole.
     */
    private ArrayList<String> buildDisplayNames(List<RegionDef> regions) {
        ArrayList<String> results = new ArrayList<>();
        for (RegionDef region : regions) {
            if (region != null) {
                String name = region.getName();
                if (name.length() > 6) {
                    results.add(name.substring(0, 5) + "...");
                } else {
                    results.add(name);
                }
            }
        }
        return results;
    }

    /**
     * Runs after the province wheel moves. It reloads cities for the new province and resets the
     * city wheel to 0, then does the same for districts. If the new province has no cities, cityId
     * keeps its earlier value. If the city has no districts, districtId becomes 0.
     */
    private void resetFromProvinces() {
        provinces = regionHelper.getProvinces();
        int index = provinceWheel.getCurrentItem();
        if (index >= 0 && index < provinces.size()) provinceId = provinces.get(index).getId();
        cities = regionHelper.getCities(provinceId);
        cityWheel.setAdapter(createAdapter(cities, CITY_TYPE));
        cityWheel.setCurrentItem(0);
        index = cityWheel.getCurrentItem();
        if (!Utils.isEmpty(cities) && index >= 0 && index < cities.size()) {
            cityId = cities.get(index).getId();
        }
        districts = regionHelper.getDistricts(cityId);
        districtWheel.setAdapter(createAdapter(districts, DISTRICT_TYPE));
        districtWheel.setCurrentItem(0);
        index = districtWheel.getCurrentItem();
        if (!Utils.isEmpty(districts) && index >= 0 && index < districts.size()) {
            districtId = districts.get(index).getId();
        } else {
            districtId = 0;
        }
    }

    /**
     * Tags the two buttons so onClick can tell them apart, and registers this popup as the change
     * listener of all three wheels.
     */
    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.passport_popup_window_address_picker, null);
        View submit = contentView.findViewById(R.id.btn_address_picker_submit);
        submit.setTag("submit");
        View cancel = contentView.findViewById(R.id.btn_address_picker_cancel);
        cancel.setTag("cancel");
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        View timePickerLayout = contentView.findViewById(R.id.addresspicker);
        provinceWheel = (WheelView) timePickerLayout.findViewById(R.id.address_province);
        cityWheel = (WheelView) timePickerLayout.findViewById(R.id.address_city);
        districtWheel = (WheelView) timePickerLayout.findViewById(R.id.address_district);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
    }

    /**
     * Each level's id comes from the address when one is given, or otherwise from the first loaded
     * region. That id then drives the next level's query. Adapters are set before setCurrentItem,
     * so the index refers to the new list.
     */
    private void fillFromAddress(Address address) {
        provinces = regionHelper.getProvinces();
        provinceWheel.setAdapter(createAdapter(provinces, PROVINCE_TYPE));

        if (address != null) {
            provinceId = address.getProvince();
        } else if (!Utils.isEmpty(provinces)) {
            provinceId = provinces.get(0).getId();
        }
        provinceWheel.setCurrentItem(indexOfRegion(provinceId, provinces));

        cities = regionHelper.getCities(provinceId);
        if (address != null) {
            cityId = address.getCity();
        } else if (!Utils.isEmpty(cities)) {
            cityId = cities.get(0).getId();
        }
        cityWheel.setAdapter(createAdapter(cities, CITY_TYPE));
        cityWheel.setCurrentItem(indexOfRegion(cityId, cities));

        districts = regionHelper.getDistricts(cityId);
        if (address != null) {
            districtId = address.getDistrict();
        } else if (!Utils.isEmpty(districts)) {
            districtId = districts.get(0).getId();
        }
        districtWheel.setAdapter(createAdapter(districts, DISTRICT_TYPE));
        districtWheel.setCurrentItem(indexOfRegion(districtId, districts));

        // Integer division runs before the multiply: a field value of 250 gives 250/100 = 2, then
        // 2*3 = 6. Any value under 100 gives 0.
        int itemSize = this.itemSize / 100 * 3;
        provinceWheel.itemSize = itemSize;
        cityWheel.itemSize = itemSize;
        districtWheel.itemSize = itemSize;
    }

    /**
     * Runs after the city wheel moves. It reloads the districts and selects the first one, or sets
     * districtId to 0 when the city has none.
     */
    private void updateDistricts() {
        int index = cityWheel.getCurrentItem();
        if (index >= 0 && index < cities.size()) cityId = cities.get(index).getId();
        districts = regionHelper.getDistricts(cityId);
        districtWheel.setAdapter(createAdapter(districts, DISTRICT_TYPE));
        districtWheel.setCurrentItem(0);
        index = districtWheel.getCurrentItem();
        if (!Utils.isEmpty(districts) && index >= 0 && index < districts.size()) {
            districtId = districts.get(index).getId();
        } else {
            districtId = 0;
        }
    }

    /**
     * Ids come from the held fields, while names are read again from the lists at the current
     * wheel positions. A name is left unset when its wheel index is outside its list.
     */
    private Address buildAddress() {
        Address address = new Address();
        address.setProvince(provinceId);
        address.setCity(cityId);
        address.setDistrict(districtId);
        int index = provinceWheel.getCurrentItem();
        if (index >= 0 && index < provinces.size()) address.setProvinceName(provinces.get(index).getName());
        index = cityWheel.getCurrentItem();
        if (index >= 0 && index < cities.size()) address.setCityName(cities.get(index).getName());
        index = districtWheel.getCurrentItem();
        if (index >= 0 && index < districts.size()) address.setDistrictName(districts.get(index).getName());
        return address;
    }

    /**
     * The wheels are filled before update and showAtLocation, so the popup opens already showing
     * the address.
     */
    void show(View parent, int gravity, int x, int y, Address address) {
        fillFromAddress(address);
        update();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            resetFromProvinces();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel ==districtWheel) {
            int index = districtWheel.getCurrentItem();
            if (index >= 0 && index < districts.size()) districtId = districts.get(index).getId();
        }
    }

    void setOnAddressSelectListener(OnAddressSelectListener listener) {
        selectListener = listener;
    }

    void setWheelsCyclic(boolean cyclic) {
        provinceWheel.setCyclic(cyclic);
        cityWheel.setCyclic(cyclic);
        districtWheel.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        // Only the two tagged buttons send clicks here. Any tag other than "cancel" is taken as
        // submit, which notifies the listener, if set, before dismissing.
        if (((String)v.getTag()).equals("cancel")) {
            dismiss();
        } else {
            if (selectListener != null) {
                selectListener.onAddressSelect(buildAddress());
            }
            dismiss();
        }
    }
}
