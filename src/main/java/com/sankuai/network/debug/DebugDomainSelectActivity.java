/*
 * Debug screen that shows and edits the fourteen endpoint domains held by the network manager's
 * domain config. onCreate copies each domain into its matching DebugDomainItem view. onDestroy
 * reads each item's current value back into the same config object, so edits are applied only when
 * the screen is destroyed.
 */
package com.sankuai.network.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.sankuai.network.DomainConfig;
import com.sankuai.network.NetworkManager;
import com.sankuai.network.R;
import com.sankuai.network.debug.widget.DebugDomainItem;

public class DebugDomainSelectActivity extends Activity {

    /**
     * Fetched once in onCreate and kept, so onDestroy writes into the same config instance it was
     * read from.
     */
    DomainConfig domainConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each id used here and in onDestroy must name a DebugDomainItem in this layout, or the
        // casts below fail.
        super.setContentView(R.layout.debug_domain_select);
        domainConfig = NetworkManager.getInstance(this).getDomainConfig();
        ((DebugDomainItem) findViewById(R.id.api_item)).setDomain(domainConfig.getApiDomain());
        ((DebugDomainItem) findViewById(R.id.mapi_item)).setDomain(domainConfig.getMapiDomain());
        ((DebugDomainItem) findViewById(R.id.booking_item)).setDomain(domainConfig.getBookingDomain());
        ((DebugDomainItem) findViewById(R.id.tuan_item)).setDomain(domainConfig.getTuanDomain());
        ((DebugDomainItem) findViewById(R.id.pay_item)).setDomain(domainConfig.getPayDomain());
        ((DebugDomainItem) findViewById(R.id.movie_item)).setDomain(domainConfig.getMovieDomain());
        ((DebugDomainItem) findViewById(R.id.membercard_item)).setDomain(domainConfig.getMembercardDomain());
        ((DebugDomainItem) findViewById(R.id.takeaway_item)).setDomain(domainConfig.getTakeawayDomain());
        ((DebugDomainItem) findViewById(R.id.huihui_item)).setDomain(domainConfig.getHuihuiDomain());
        ((DebugDomainItem) findViewById(R.id.beauty_item)).setDomain(domainConfig.getBeautyDomain());
        ((DebugDomainItem) findViewById(R.id.locate_item)).setDomain(domainConfig.getLocateDomain());
        ((DebugDomainItem) findViewById(R.id.config_item)).setDomain(domainConfig.getConfigDomain());
        ((DebugDomainItem) findViewById(R.id.ga_item)).setDomain(domainConfig.getGaDomain());
        ((DebugDomainItem) findViewById(R.id.meituan_item)).setDomain(domainConfig.getMeituanDomain());
    }

    /**
     * Walks every running service (Integer.MAX_VALUE removes the count limit) comparing fully
     * qualified class names, and returns true on the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ids and setters are paired as onCreate pairs ids and getters, so a new domain has to be
        // added in both methods to round-trip.
        domainConfig.setApiDomain(((DebugDomainItem) findViewById(R.id.api_item)).getCurrentDomain());
        domainConfig.setMapiDomain(((DebugDomainItem) findViewById(R.id.mapi_item)).getCurrentDomain());
        domainConfig.setBookingDomain(((DebugDomainItem) findViewById(R.id.booking_item)).getCurrentDomain());
        domainConfig.setTuanDomain(((DebugDomainItem) findViewById(R.id.tuan_item)).getCurrentDomain());
        domainConfig.setPayDomain(((DebugDomainItem) findViewById(R.id.pay_item)).getCurrentDomain());
        domainConfig.setMovieDomain(((DebugDomainItem) findViewById(R.id.movie_item)).getCurrentDomain());
        domainConfig.setMembercardDomain(((DebugDomainItem) findViewById(R.id.membercard_item)).getCurrentDomain());
        domainConfig.setTakeawayDomain(((DebugDomainItem) findViewById(R.id.takeaway_item)).getCurrentDomain());
        domainConfig.setHuihuiDomain(((DebugDomainItem) findViewById(R.id.huihui_item)).getCurrentDomain());
        domainConfig.setBeautyDomain(((DebugDomainItem) findViewById(R.id.beauty_item)).getCurrentDomain());
        domainConfig.setLocateDomain(((DebugDomainItem) findViewById(R.id.locate_item)).getCurrentDomain());
        domainConfig.setConfigDomain(((DebugDomainItem) findViewById(R.id.config_item)).getCurrentDomain());
        domainConfig.setGaDomain(((DebugDomainItem) findViewById(R.id.ga_item)).getCurrentDomain());
        domainConfig.setMeituanDomain(((DebugDomainItem) findViewById(R.id.meituan_item)).getCurrentDomain());
    }
}
