/*
 * Declares one Retrofit-style GET call that fetches a SamplingResult from a caller-supplied full
 * URL.
 */
package com.sankuai.meituan.android.knb.sampling;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;

interface SamplingService {
    @GET
    Call<SamplingResult> getSamplings(@Url String url);
}
