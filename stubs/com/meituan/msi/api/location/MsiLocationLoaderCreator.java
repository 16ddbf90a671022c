/*
 * Stand-in for the MSI container's location API (MsiLocationLoaderCreator), a host that is not in the
 * program: what makes the location loader of a page's request.
 */
package com.meituan.msi.api.location;

import android.app.Activity;

import com.meituan.msi.location.ILocationLoader;
import com.meituan.msi.provider.LocationLoaderConfig;

public interface MsiLocationLoaderCreator {

    ILocationLoader createLoader(Activity context, LocationLoaderConfig config);
}
