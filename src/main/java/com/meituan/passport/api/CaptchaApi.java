/*
 * Retrofit interface that fetches a captcha image as a Bitmap for a uuid. The backup call's
 * leading slash makes its path start at the host root.
 */
package com.meituan.passport.api;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

/**
 * 获取验证码
 * @deprecated
 */
@Deprecated
public interface CaptchaApi {

    @GET("appcaptcha")
    Observable<Bitmap> captcha(@Query("uuid") @NonNull String uuid);

    @GET("/account/appcaptcha")
    Observable<Bitmap> captchaBackup(@Query("uuid") @NonNull String uuid);
}
