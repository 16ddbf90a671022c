package com.android.scancenter.scan.fliter;

import com.android.scancenter.scan.data.BleDevice;

/**
 * Decides per setting which devices reach its callback: null drops the device.
 */
public interface DeviceFilter {
    DeviceFilter ALL = new DeviceFilter() {
        @Override
        public FilterResult<BleDevice> filter(BleDevice device) {
            return new FilterResult<>(device, false);
        }
    };

    FilterResult<BleDevice> filter(BleDevice device);
}
