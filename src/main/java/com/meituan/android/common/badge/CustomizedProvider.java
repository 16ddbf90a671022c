package com.meituan.android.common.badge;

/**
 * A business's own value for the badge, beside the ones that BadgeProducer names.
 */
public interface CustomizedProvider {
}
