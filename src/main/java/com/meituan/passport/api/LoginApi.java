package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.YodaResult;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

/**
 * The login calls of the passport server.
 */
public interface LoginApi {

    /** Account (login) and password in the parameters; then a verification's request and response code. */
    @POST("account/login")
    Observable<User> loginv7(@QueryMap Map<String, Object> params, @Query("requestCode") String requestCode,
                             @Query("responseCode") String responseCode, @Query("uuid") String uuid,
                             @Query("fingerprint") String fingerprint);

    /** Asks for a code login of the mobile: the server answers with the verification to run. */
    @POST("account/mobileloginapply")
    Observable<YodaResult> mobileLoginApply(@Query("mobile") String mobile, @Query("countrycode") String countryCode,
                                            @Query("codeLength") int codeLength, @Query("codeType") int codeType,
                                            @Query("captcha") String captcha, @Query("captchaCode") String captchaCode,
                                            @Query("voice") int voice, @Query("uuid") String uuid,
                                            @Query("fingerprint") String fingerprint);

    /** The same request for a mobile given as one string (the screens that ask for the code first). */
    @POST("account/mobileloginapply")
    Observable<YodaResult> peaseRequestCode(@Query("mobile") String mobile, @Query("codeLength") int codeLength,
                                            @Query("codeType") int codeType, @Query("partner") String partner,
                                            @Query("voice") int voice, @Query("uuid") String uuid,
                                            @Query("fingerprint") String fingerprint);

    /** Logs in (or signs up) the mobile whose code the verification server took: its response code. */
    @POST("account/mobilelogin")
    Observable<User> mobileLoginv3(@QueryMap Map<String, Object> params, @Query("responseCode") String responseCode,
                                   @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Logs in with the token of a user that another app shares. */
    @POST("account/ssologin")
    Observable<User> shareLogin(@Query("token") String token, @Query("uuid") String uuid,
                                @Query("fingerprint") String fingerprint);

    /** Logs in with a third-party account (type, token, openid in the parameters). */
    @POST("account/connect")
    Observable<User> connect(@QueryMap Map<String, String> params, @Query("mtType") boolean mtType,
                             @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Asks for the code that binds the mobile of the parameters to the account of their ticket. */
    @POST("account/bindmobileapply")
    Observable<YodaResult> bindMobileLoginCode(@QueryMap Map<String, Object> params, @Query("uuid") String uuid,
                                               @Query("fingerprint") String fingerprint);

    /** Binds the mobile to the account of the ticket and logs it in; confirm 1 takes the mobile from another account. */
    @POST("account/bindmobile")
    Observable<User> bindmobilelogin(@QueryMap Map<String, Object> params, @Query("confirm") int confirm,
                                     @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Who the account behind a ticket is. */
    @POST("account/ticketcheck")
    Observable<UserBaseInfo> ticketLoginCheck(@Query("ticket") String ticket, @Query("uuid") String uuid,
                                              @Query("fingerprint") String fingerprint);
}
