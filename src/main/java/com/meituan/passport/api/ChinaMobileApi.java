package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

/**
 * The carrier's one-tap login calls.
 */
public interface ChinaMobileApi {

    /** Logs in with the carrier's ticket, or with a verification's type, code and sign. */
    @POST("chinamobile/login")
    Observable<User> chinamobileLogin(@Query("ticket") String ticket, @Query("fingerprint") String fingerprint,
                                      @Query("uuid") String uuid, @Query("appid") String appId,
                                      @Query("bizType") String bizType, @Query("bizCode") String bizCode,
                                      @Query("bizSign") String bizSign);

    /** Signs up the mobile of the ticket that the carrier login handed out. */
    @POST("chinamobile/ticketlogin")
    Observable<User> chinamobileTicketLogin(@Query("fingerprint") String fingerprint, @Query("ticket") String ticket,
                                            @Query("uuid") String uuid);
}
