package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.o;
import com.dianping.model.SimpleMsg;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.meituan.pai.mt_custom_image_picker.ImagePickerBinder;
import com.meituan.pai.mt_custom_image_picker.ImagePickerListener;
import com.meituan.pai.mt_custom_image_picker.ImagePickerRegistry;
import com.sankuai.meituan.pai.apimodel.LoginLogRequest;
import com.sankuai.meituan.pai.base.ActivityStack;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.model.UserLoginLogRes;
import com.sankuai.meituan.pai.util.ActivityUtil;
import com.sankuai.meituan.pai.util.ClickUtil;
import com.sankuai.meituan.pai.util.DeviceInfoUtils;
import com.sankuai.meituan.pai.util.MapiServiceHolder;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteBaseActivity;
import com.sankuai.pai.shadow.ShadowHelper;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Flutter route container that also hosts the image picker and can start the login flow.
 */
public class FlutterContainerActivity extends FlutterRouteBaseActivity {
    private PickerCallback pickerCallback;

    private ImagePicker imagePicker;

    private Subscription loginSubscription;
    /**
     * Both outcomes of the login log request are only logged; nothing else reacts to success or
     * failure.
     */
    private o<UserLoginLogRes> loginLogCallback = new o<UserLoginLogRes>() {
        @Override
        public void a(com.dianping.dataservice.mapi.h<UserLoginLogRes> mApiRequest, UserLoginLogRes response) {
            timber.log.Timber.e("LoginlogBin" + response.msg);
        }

        @Override
        public void a(com.dianping.dataservice.mapi.h<UserLoginLogRes> mApiRequest, SimpleMsg simpleMsg) {
            timber.log.Timber.e("LoginlogBin+" + simpleMsg.d());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the URL is already the intent data when the base class
        // starts; a missing or empty flutterUrl leaves the existing data untouched.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("flutterUrl")) {
            String url = intent.getStringExtra("flutterUrl");
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }
        }
        super.onCreate(savedInstanceState);

        imagePicker = new ImagePicker(this);
        // The same callback object is passed as both binder arguments.
        ImagePickerRegistry.register(imagePicker);
        pickerCallback = new PickerCallback();
        ImagePickerBinder.bind(pickerCallback, pickerCallback);
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the login subscription here stops a later login event from calling back into a
        // destroyed activity.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }

        //反注册 ImagePickerListener
        ImagePickerRegistry.register((ImagePickerListener) null);
        // 从shadow插件反注册回调接口
        ShadowHelper.setListener(null);
        imagePicker = null;
        pickerCallback = null;
    }

    /**
     * Returns without action on a fast repeat click, when no activity is on top, or when the login
     * screen is already on top.
     */
    public synchronized void requireLogin() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        Activity mTopActivity = ActivityStack.getInstance().getTopActivity();
        if (mTopActivity == null) {
            return;
        }
        if (mTopActivity instanceof LoginActivity) {
            return;
        }
        UserCenter mUserCenter = UserCenter.getInstance(this);
        mUserCenter.startLoginActivity(this);
        // Any earlier subscription is dropped first so repeated calls keep a single listener and
        // send one log per login.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        loginSubscription = mUserCenter.loginEventObservable().subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleLoginEvent((UserCenter.LoginEvent) event);
            }

            public void handleLoginEvent(UserCenter.LoginEvent event) {
                // Only the login event type acts; other login event types are ignored.
                if (event.type == UserCenter.LoginEventType.login) {
                    sendLoginLog();
                    ActivityUtil.clearTop(FlutterContainerActivity.this);
                }
            }
        });
    }

    public void sendLoginLog() {
        LoginLogRequest loginlogRequest = new LoginLogRequest();
        loginlogRequest.userId = BaseConfigCommon.getInstance(this).getUserId();
        loginlogRequest.deviceId = DeviceInfoUtils.Helper.getDeviceId(this);
        // Caching is disabled for this request, so each login makes its own call.
        loginlogRequest.cacheType = com.dianping.dataservice.mapi.d.DISABLED;
        com.dianping.dataservice.mapi.h request = loginlogRequest.build();
        MapiServiceHolder.getInstance(this).mapiService.exec(request, loginLogCallback);
    }
}
