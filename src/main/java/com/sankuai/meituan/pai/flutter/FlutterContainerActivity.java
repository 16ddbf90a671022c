/*
 * Hosts a Flutter route page, copying a "flutterUrl" extra into the intent data before the base
 * activity's onCreate runs. After that it registers an image picker, a native-page handler and a
 * business plugin with static delegates, and onDestroy sets those delegates back to null.
 * requireLogin opens the login screen and subscribes to login events. On a login event it sends a
 * login log through sendLoginLog and calls ActivityUtil.clearTop on this activity. The
 * loginSubscription field is shared by requireLogin, which replaces it, and onDestroy, which
 * unsubscribes it.
 */
package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.meituan.pai.mt_custom_image_picker.MtCustomImagePickerDelegate;
import com.meituan.pai.mt_custom_image_picker.OpenNativePageDelegate;
import com.sankuai.meituan.pai.apimodel.LoginlogBin;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.model.UserLoginLogRes;
import com.sankuai.meituan.pai.util.ActivityUtil;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.NoFastClickUtils;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteBaseActivity;
import com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin;
import com.sankuai.pai.shadow.ShadowDelegate;

import rx.Subscription;
import rx.functions.Action1;

public class FlutterContainerActivity extends FlutterRouteBaseActivity {
    /**
     * One object serves as both handlers passed to OpenNativePageDelegate.setHandlers.
     */
    private OpenNativePage pickerCallback;

    private ImagePickerImpl imagePicker;

    /**
     * Holds the current login-event subscription; it stays null until requireLogin is first
     * called.
     */
    private Subscription loginSubscription;
    /**
     * Both outcomes of the login-log request are only written to the log, so a failed request does
     * not change the login flow.
     */
    private ModelRequestHandler<UserLoginLogRes> loginLogCallback = new ModelRequestHandler<UserLoginLogRes>() {
        @Override
        public void onRequestFinish(MApiRequest<UserLoginLogRes> mApiRequest, UserLoginLogRes response) {
            timber.log.Timber.e("LoginlogBin" + response.msg);
        }

        @Override
        public void onRequestFailed(MApiRequest<UserLoginLogRes> mApiRequest, SimpleMsg simpleMsg) {
            timber.log.Timber.e("LoginlogBin+" + simpleMsg.getContent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the intent data is already set when the base class's
        // onCreate runs; a missing or empty extra leaves the intent unchanged.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("flutterUrl")) {
            String url = intent.getStringExtra("flutterUrl");
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }
        }
        super.onCreate(savedInstanceState);

        // The picker is created after super.onCreate and kept in a field, so getImagePicker
        // returns this same instance until onDestroy sets it to null.
        imagePicker = new ImagePickerImpl(this);
        MtCustomImagePickerDelegate.setImagePicker(imagePicker);
        pickerCallback = new OpenNativePage();
        OpenNativePageDelegate.setHandlers(pickerCallback, pickerCallback);
        ISCPaidianBusinessPlugin.setBusinessPlugin(new BusinessPluginImpl(this));
    }

    public ImagePickerImpl getImagePicker() {
        return imagePicker;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is stopped here so that no login event reaches this activity after it
        // is destroyed.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }

        //反注册 ImagePickerListener
        MtCustomImagePickerDelegate.setImagePicker(null);
        ISCPaidianBusinessPlugin.setBusinessPlugin(null);
        // 从shadow插件反注册回调接口
        ShadowDelegate.setDelegate(null);
        imagePicker = null;
        pickerCallback = null;
    }

    /**
     * It returns early on a fast repeated click, when no current activity is tracked, or when the
     * login screen is already on top, so repeated calls do not stack login screens.
     */
    public synchronized void requireLogin() {
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        Activity mTopActivity = PaiApplication.getInstance().currentActivity;
        if (mTopActivity == null) {
            return;
        }
        if (mTopActivity instanceof LoginActivity) {
            return;
        }
        UserCenter mUserCenter = UserCenter.getInstance(this);
        mUserCenter.startLoginActivity(this);
        // Any earlier subscription is dropped first, so only one listener reacts when a login
        // completes.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        loginSubscription = mUserCenter.loginEventObservable().subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleLoginEvent((UserCenter.LoginEvent) event);
            }

            public void handleLoginEvent(UserCenter.LoginEvent event) {
                // Only events of type login act; every other event type is ignored.
                if (event.type == UserCenter.LoginEventType.login) {
                    sendLoginLog();
                    ActivityUtil.clearTop(FlutterContainerActivity.this);
                }
            }
        });
    }

    /**
     * The request carries the stored user id and the Android id with caching disabled, and its
     * result goes to loginLogCallback.
     */
    public void sendLoginLog() {
        LoginlogBin loginlogRequest = new LoginlogBin();
        loginlogRequest.userId = BaseConfigCommon.getInstance(this).getUserId();
        loginlogRequest.deviceId = BaseActivity.getAndroidId(this);
        loginlogRequest.cacheType = CacheType.DISABLED;
        MApiRequest request = loginlogRequest.getRequest();
        MApiUtils.getInstance(this).mApiService.exec(request, loginLogCallback);
    }
}
