/*
 * Uses BaseUUIDProvider unchanged, adding no fields or behaviour.
 */
package com.sankuai.common.uuid.provider;

import com.sankuai.common.uuid.BaseUUIDProvider;

public class MeituanUUIDProvider extends BaseUUIDProvider {
	
}
