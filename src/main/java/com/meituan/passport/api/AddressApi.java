package com.meituan.passport.api;

import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.Result;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The signed-in user's delivery addresses on the passport server.
 */
public interface AddressApi {

    @POST("user/addresses")
    Observable<List<Address>> getAddresses(@Query("token") String token);

    /** Adds the address of the parameters; answers it with its id. */
    @POST("user/address/add")
    Observable<Address> addAddress(@Query("token") String token, @QueryMap Map<String, Object> params);

    /** Replaces the address of the id with the one of the parameters. */
    @POST("user/address/edit")
    Observable<Address> editAddress(@Query("id") long id, @Query("token") String token,
                                    @QueryMap Map<String, Object> params);

    @POST("user/address/delete")
    Observable<Result> deleteAddress(@Query("id") long id, @Query("token") String token);
}
