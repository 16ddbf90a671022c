package com.sankuai.meituan.android.knb.sampling;

/**
 * The sampling configuration that SamplingService fetches; nothing reads its members.
 */
class SamplingResult {
}
