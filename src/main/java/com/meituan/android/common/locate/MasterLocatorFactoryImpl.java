package com.meituan.android.common.locate;

import android.content.Context;

import com.meituan.android.common.locate.locator.GpsLocator;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;

import org.apache.http.client.HttpClient;

/**
 * Makes a master locator fed by the device's GPS. The HTTP client and app key are those of the
 * network locating, which is not in this build.
 */
public class MasterLocatorFactoryImpl {

    public MasterLocator createMasterLocator(Context context, HttpClient httpClient) {
        return createMasterLocator(context, httpClient, null);
    }

    public MasterLocator createMasterLocator(Context context, HttpClient httpClient, String appKey) {
        MasterLocatorImpl masterLocator = new MasterLocatorImpl(context, new LocationInfoReporter());
        masterLocator.addLocator(new GpsLocator(context));
        return masterLocator;
    }
}
