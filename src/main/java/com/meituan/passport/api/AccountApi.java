package com.meituan.passport.api;

import com.meituan.passport.pojo.BaseData;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.ChangeMobileCheckData;
import com.meituan.passport.pojo.LoginABTest;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

/**
 * The account calls of the passport server.
 */
public interface AccountApi {

    /**
     * Logs in with an account (mobile or user name) and its password; requestCode and responseCode
     * answer a verification that the server asked for before, empty otherwise.
     */
    @POST("account/login")
    Observable<User> loginv7(@Query("login") String login, @Query("password") String password,
                             @Query("requestCode") String requestCode, @Query("responseCode") String responseCode,
                             @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Logs in with a ticket that another step handed out (an unlock, a shared login). */
    @POST("account/sharelogin")
    Observable<User> shareLogin(@Query("ticket") String ticket, @Query("uuid") String uuid,
                                @Query("fingerprint") String fingerprint);

    /** Replaces the signed-in user's avatar with the picture in the body; answers its new address. */
    @POST("user/avatar")
    Observable<User> uploadAvatar(@Query("token") String token, @Body byte[] picture);

    /** Renames the signed-in user; answers the user under the new name. */
    @POST("user/username")
    Observable<User> modifyUserName(@Query("token") String token, @Query("username") String username);

    /** Changes the signed-in user's password: the old and the new one are in the parameters. */
    @POST("user/password")
    Observable<User> modifyPassword(@Query("token") String token, @QueryMap Map<String, Object> params);

    /** Merges the accounts that the merge token names; answers the user they became. */
    @POST("account/union")
    Observable<Result<User>> unionUser(@Query("mergeToken") String mergeToken, @Query("uuid") String uuid,
                                       @Query("fingerprint") String fingerprint);

    /**
     * Logs in again after a second confirmation: the user ticket of the failed login, the
     * confirmation's request code and the response code that it answered.
     */
    @POST("account/verifylogin")
    Observable<User> verifyLogin(@Query("responseCode") String responseCode, @Query("userTicket") String userTicket,
                                 @Query("requestCode") String requestCode, @Query("fingerprint") String fingerprint);

    /** Unbinds the third-party account (token, type) from the signed-in user. */
    @POST("user/unbind")
    Observable<Result> unbind(@QueryMap Map<String, String> params);

    /** Binds the third-party account of the parameters to the signed-in user. */
    @POST("user/bind")
    Observable<BindStatus> bind(@QueryMap Map<String, String> params);

    /** The third-party accounts bound to the signed-in user (token). */
    @POST("user/bindinfo")
    Observable<BindInfo> getBindInfo(@QueryMap Map<String, String> params);

    /** Whether the mobile has an account; a verification's request and response code when asked. */
    @POST("account/checkusername")
    Observable<Ticket> checkUserName(@Query("mobile") String mobile, @Query("countrycode") String countryCode,
                                     @Query("requestCode") String requestCode, @Query("responseCode") String responseCode,
                                     @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** The check before the signed-in user changes their mobile: the server answers with a ticket. */
    @POST("user/riskcheck")
    Observable<Ticket> riskCheck(@Query("token") String token, @Query("uuid") String uuid,
                                 @Query("fingerprint") String fingerprint);

    /** A new token for the signed-in user (token) on this device; the answer's token is empty when the old one stays. */
    @POST("user/refreshtoken")
    Observable<Result> refeshToken(@Query("deviceData") String deviceData, @Query("token") String token,
                                   @Query("fingerprint") String fingerprint);

    /** The signed-in user (token) as the server now holds it. */
    @POST("user/info")
    Observable<User> updateUser(@Query("token") String token);

    /** Binds the checked new mobile (the code's request and response code) to the signed-in user, with the risk check's ticket; a new token comes back. */
    @POST("user/rebindmobile")
    Observable<Result> rebindMobile(@Query("token") String token, @Query("mobile") String mobile,
                                    @Query("countrycode") String countryCode, @Query("requestCode") String requestCode,
                                    @Query("responseCode") String responseCode, @Query("ticket") String ticket);

    /** Checks the new mobile of the signed-in user; confirm 1 takes it from another account. */
    @POST("user/checknewmobile")
    Observable<String> checkNewMobile(@Query("token") String token, @Query("mobile") String mobile,
                                      @Query("confirm") String confirm, @Query("uuid") String uuid,
                                      @Query("fingerprint") String fingerprint);

    /** Asks for a code login of the mobile (the app's mobile page); a verification's request code comes back as the error 101190. */
    @POST("account/mobileloginapply")
    Observable<LoginABTest> mobileLoginApply(@Query("mobile") String mobile, @Query("type") int type,
                                             @Query("poiid") String poiId, @Query("partner") int partner,
                                             @Query("codeType") int codeType, @Query("partnerStr") String partnerStr,
                                             @Query("voice") int voice, @Query("uuid") String uuid,
                                             @Query("fingerprint") String fingerprint);

    /** Logs in with a third-party account (its type, access token and open id). */
    @POST("account/connect")
    Observable<User> connect(@Query("type") String type, @Query("token") String token,
                             @Query("openid") String openid, @Query("needVerify") boolean needVerify,
                             @Query("uuid") String uuid, @Query("fingerprint") String fingerprint);

    /** Whether the signed-in user is reminded (of the remind type) to change the mobile. */
    @POST("user/changemobile/check")
    Call<ChangeMobileCheckData> checkChangeMobile(@Query("token") String token, @Query("remindType") String remindType);

    /** The user's answer to the reminder (3: keep the mobile, 4: change it). */
    @POST("user/changemobile/click")
    Call<BaseData> clickChangeMobileWindowBtn(@Query("token") String token, @Query("choise") String choise,
                                              @Query("remindType") String remindType);
}
