package com.meituan.passport.api;

import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.YodaResult;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

/**
 * The calls of the passport verification server.
 */
public interface VerifyApi {

    /** What a request code is for: its type, the request_code and the action. */
    @POST("verify/pagedata")
    Observable<YodaResult> getPageData(@Query("requestCode") String requestCode, @Query("uuid") String uuid,
                                       @Query("fingerprint") String fingerprint);

    /** Sends the code (type sms or voice) of the request code in the parameters to their mobile. */
    @POST("verify/info")
    Observable<BaseResult> info(@Query("type") String type, @QueryMap Map<String, Object> params,
                                @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Checks the code typed; the answer's code is the response code that the login sends. */
    @POST("verify/verify")
    Observable<BaseResult<YodaCodeInfo>> verify(@Query("type") String type, @QueryMap Map<String, Object> params,
                                                @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Logs in the account behind the ticket after the user confirmed it. */
    @POST("verify/ticketlogin")
    Observable<User> ticketLogin(@Query("ticket") String ticket, @Query("uuid") String uuid,
                                 @Query("fingerprint") String fingerprint);
}
