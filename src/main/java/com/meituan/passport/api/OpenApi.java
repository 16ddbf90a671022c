package com.meituan.passport.api;

import com.meituan.passport.pojo.PrivicyPolicyResult;
import com.meituan.passport.pojo.Result;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

/**
 * The calls of the passport open server (password reset, the privacy policy switch).
 */
public interface OpenApi {

    @POST("user/resetpassword")
    Observable<Result> resetPassword(@Query("user") String user, @Query("password") String password,
                                     @Query("confirm") String confirm, @Query("uuid") String uuid,
                                     @Query("fingerprint") String fingerprint);

    /** The reset that follows an unlock: code is the unlock page's code. */
    @POST("user/riskresetpassword")
    Observable<Result> riskResetPassword(@Query("user") String user, @Query("password") String password,
                                         @Query("confirm") String confirm, @Query("uuid") String uuid,
                                         @Query("fingerprint") String fingerprint, @Query("code") String code);

    /** The privacy policy switch of the login and home pages. */
    @GET("user/policyswitch")
    Observable<PrivicyPolicyResult> policySwitch();
}
