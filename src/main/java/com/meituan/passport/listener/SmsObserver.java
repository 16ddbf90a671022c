/*
 * Watches the system SMS content provider and pulls a six-digit verification code out of a recent
 * message, passing it to a weakly held callback. startReadingSms must run first: it loads the
 * preferences and either registers the observer when SMS read permission is held or asks the host
 * to request it through IdynamicRequestPermission. onRequestPermissionsResult then registers or
 * unregisters based on the answer. Each content change runs readSmsAsync, which queries on an io
 * thread, hands the result over on the main thread and reports whether a code was read;
 * lastVerificationCode, shared by all queries, suppresses repeats.
 */
package com.meituan.passport.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.meituan.passport.R;
import com.meituan.passport.plugins.AnalysisHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.meituan.passport.utils.PermissionUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** 监听短信变化 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsObserver extends ContentObserver {
    public static final int SMS_REQUEST_CODE = 291;

    /**
     * 申请权限回调码
     */
    private static final int REQUEST_CODE_READ_SMS_PERMISSION = 1;

    /**
     * 记录录入短信权限用户选择
     */
    private static final String READ_SMS_PREFERENCE_KEY = "PASSPORT_dynamiclogin_read_sms";

    private Uri smsUri = Uri.parse("content://sms/");

    private Context context;

    /**
     * Held weakly so the observer does not keep the callback alive; once it is collected, codes
     * are still read and reported but go nowhere.
     */
    private WeakReference<SmsCallback> callbackRef;

    //上一次读取到的验证码，用于去重
    private String lastVerificationCode;

    /**
     * Assigned only in startReadingSms; onRequestPermissionsResult writes the user's choice
     * through it, so it depends on startReadingSms having run first.
     */
    private SharedPreferences preferences;

    private AnalysisHook analysisHook;

    public interface IdynamicRequestPermission {
        void requestPermission(int requestCode);
    }

    /**
     * 数据读取回调接口
     */
    public interface SmsCallback {
        /**
         * 短信或验证码回调
         *
         * @param code 短信验证码信息
         */
        void onCodeReceived(String code);
    }

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        // The hook may be null; handleVerificationCode checks for that before reporting.
        analysisHook = PassportPlugins.getInstance().getAnalysisHook();
    }

    private SharedPreferences getPreferences(Context context) {
        return SSOSharePrefrenceHelper.getSharedPreferences(context);
    }

    private void registerSmsObserver() {
        // notifyForDescendants is true, so changes under any sub-uri of the SMS root also call
        // onChange.
        context.getContentResolver().registerContentObserver(smsUri, true, this);
    }

    /**
     * 读取短信内容
     */
    private void readSmsAsync() {
        // A single null seed item lets the provider query run inside the chain, so it executes on
        // the io scheduler while the subscriber runs on the main thread.
        Observable
                .just((Object) null)
                .flatMap(s -> {
                    Observable codeObservable = queryVerificationCode((String) s);
                    // A null result is turned into one null item, so the stream still emits once
                    // and the subscriber reports the miss.
                    return codeObservable != null ? codeObservable : Observable.just((String) null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        //对rx订阅模式进行简单封装
                        new Subscriber() {

                            public void handleVerificationCode(String verificationCode) {
                                // Null or empty covers every rejection in queryVerificationCode,
                                // including a repeated code, so all of them are reported as a
                                // failed read.
                                if (!TextUtils.isEmpty(verificationCode)) {//读取到验证码
                                    if (callbackRef != null) {
                                        SmsCallback smsCallback = callbackRef.get();
                                        if (smsCallback != null) {
                                            smsCallback.onCodeReceived(verificationCode);
                                        }
                                    }
                                    //读取短信成功
                                    HashMap<String, Object> analysisData = new HashMap<>();
                                    analysisData.put("readsms", "yes");
                                    if (analysisHook != null) {
                                        analysisHook.reportEvent(null, "b_YcoM3", "", analysisData);
                                    }
                                } else {//未读取到验证码
                                    //读取短信失败
                                    HashMap<String, Object> analysisData = new HashMap<>();
                                    analysisData.put("readsms", "no");
                                    if (analysisHook != null) {
                                        analysisHook.reportEvent(null, "b_NJ9pk", "", analysisData);
                                    }
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                            }

                            @Override
                            public void onNext(Object code) {
                                handleVerificationCode((String) code);
                            }
                        }
                );
    }

    /**
     * Synchronized so that overlapping queries from rapid change notifications cannot interleave
     * the check and update of lastVerificationCode; returns null for every message that is
     * rejected.
     */
    synchronized Observable queryVerificationCode(String unusedParams) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            //只查询1分钟以内的最新一条短信
            String[] projection = null;
            // Limits the query to messages from the last 60 seconds; with a current time of
            // 1,000,000 ms the clause becomes " date > 940000".
            String where = " date > " + (System.currentTimeMillis() - 60000);
            // The limit is appended to the sort order so that only the newest matching row comes
            // back.
            cursor = cr.query(smsUri, projection, where, null, "date desc limit 1");

            if (null == cursor) {
                return null;
            }
            if (cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                //过滤掉非本应用的短信验证码
                if (!body.contains("示例商城")) {
                    // Messages without the fixed marker text in the literal are rejected before
                    // any parsing.
                    return null;
                }
                // The whole body may hold only one run of digits, and that run must be exactly six
                // long: "code 123456 valid" yields 123456, but "code 123456 valid 5 min" fails
                // because of the extra digit.
                Pattern contentPattern = Pattern.compile("^[^\\d]*([\\d]{6})[^\\d]*$");

                Matcher matcher2 = contentPattern.matcher(body);
                if (matcher2.matches()) {

                    String code = matcher2.group(1);
                    // The cursor is closed here once the code is extracted; the finally block
                    // checks isClosed, so it is not closed twice.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    // The same code seen again, for example from a second change notification for
                    // one message, is dropped.
                    if (code.equals(lastVerificationCode)) {
                        return null;
                    }

                    //如果短信中包含了锁屏短信和解锁账户短信中特殊的内容，则过滤
                    if (body.contains(context.getResources().getString(R.string.passport_unlock_phone))
                            || body.contains(context.getResources().getString(R.string.passport_two_check_phone))) {
                        return null;
                    }

                    // Recorded only after every filter has passed, so a rejected message never
                    // blocks a later valid one with the same code.
                    lastVerificationCode = code;
                    return Observable.just(code);
                }
            }

        } catch (Exception e) {
            // Any failure, such as a query made without permission, is logged and falls through to
            // a null result.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 解注册短信变化监听器
     */
    public void unregisterSmsObserver() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    /**
     * 权限请求回调
     *
     * @param requestCode  请求码
     * @param grantResults 权限结果
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the read-SMS request code is handled; any other code is ignored.
            case REQUEST_CODE_READ_SMS_PERMISSION:
                try {
                    //授权成功才继续读取短信
                    if (!PermissionUtil.isAllGranted(grantResults)) {
                        // A denial is persisted and listening stops; a grant is persisted and
                        // registration starts.
                        preferences.edit().putBoolean(READ_SMS_PREFERENCE_KEY, false).apply();
                        //停止监听
                        unregisterSmsObserver();

                        HashMap<String, Object> data = new HashMap<>();
                        data.put("button", "no");

                        analysisHook.reportEvent(null, "b_9rG9Q", "", data);
                    } else {
                        preferences.edit().putBoolean(READ_SMS_PREFERENCE_KEY, true).apply();
                        registerSmsObserver();
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("button", "yes");
                        //继续监听
                        analysisHook.reportEvent(null, "b_9rG9Q", "", data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setSmsCallback(SmsCallback smsCallback) {
        callbackRef = new WeakReference<SmsCallback>(smsCallback);
    }

    /**
     * Returns true only when a permission request was handed to the host; in every other case,
     * including failure, it returns false.
     */
    public boolean startReadingSms(IdynamicRequestPermission requestPermission) {
        try {
            //短信监听开始
            preferences = getPreferences(context);
            //检查权限
            boolean permissionGranted =
                    PermissionUtil.hasReadSmsPermission(context.getApplicationContext());

            // Falls back to preferences obtained from the application context when the first
            // lookup returns null; a missing key counts as not granted.
            boolean userHasGranted =
                    preferences != null
                            ? preferences.getBoolean(READ_SMS_PREFERENCE_KEY, false)
                            : getPreferences(context.getApplicationContext())
                            .getBoolean(READ_SMS_PREFERENCE_KEY, false);

            //权限验证
            if (!permissionGranted
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !userHasGranted) {

                //请求权限
                if (requestPermission != null) {
                    // Reached only on API 23 or higher when the permission is missing and no
                    // stored grant exists; with a null requester nothing happens and false is
                    // returned.
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("popupwindow", 1);
                    analysisHook.reportViewEvent(null, "b_0Sm2V", "", data);

                    requestPermission.requestPermission(REQUEST_CODE_READ_SMS_PERMISSION);
                    return true;
                }
            } else {// 没有权限不处理，不注册监听器即可
                //绑定短信监听
                if (permissionGranted) {
                    // This branch is also taken when the permission is missing but a stored grant
                    // exists, or on pre-23 devices; without the permission, nothing is registered.
                    registerSmsObserver();
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Every change notification triggers a full query; repeated notifications for one message
        // are collapsed by the deduplication step.
        readSmsAsync();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The default implementation of this overload forwards to onChange(boolean), so
        // notifications that carry a uri also start a read.
        super.onChange(selfChange, uri);
    }
}
