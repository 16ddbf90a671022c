package com.sankuai.common.uuid;

import com.meituan.uuid.MTCommonDataProvider;

/**
 * The uuid provider that an app subclasses and declares under its package's ".UUIDprovider"
 * authority.
 */
public class BaseUUIDProvider extends MTCommonDataProvider {
}
