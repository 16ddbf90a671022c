/*
 * Answers the web page's bridge calls for the Pai app. Each handler gets the call's params and an
 * IJSHandlerDelegate, and any reply goes back through that delegate's successCallback or
 * failCallback. For a share, a bottom dialog opens; the chosen tag goes through shareToPlatform to
 * ShareUtil, and the share result, or cancelling the dialog, sets the reply. The city and user
 * handlers read CityController, RealTimeLocation, LoginUtil, UserCenter and BaseConfigCommon and
 * reply at once, and d logs out before replying. Preview registers a result listener on the
 * delegate, and the overrides with empty bodies send no reply.
 */
package com.sankuai.meituan.pai.webknb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.meituan.passport.UserCenter;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.ShareUtil;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.controller.CityController;
import com.sankuai.meituan.pai.dialog.OnDialogClickListener;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.personcenter.ShareBottomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 jsb
 */
public class PaiJSBPerformer extends AbstractJSBPerformer {
    private static final String TAG = PaiJSBPerformer.class.getSimpleName();

    /**
     * Empty body, as in every override below whose body holds no code: the delegate gets neither a
     * success nor a failure callback from this handler.
     */
    @Override
    public void a(ChooseImageTitans chooseImageTitans, IJSHandlerDelegate<TTChooseImage> iJSHandlerDelegate) {
    }

    @Override
    public void a(PlayVoiceTitans playVoiceTitans, IJSHandlerDelegate<TTResult> iJSHandlerDelegate) {

    }

    /**
     * Parses previewImageTitans.urls as a JSON array of urls. On malformed JSON it reports failure
     * once and returns before any result listener is registered.
     */
    @Override
    public void a(PreviewImageTitans previewImageTitans, IJSHandlerDelegate<TTResult> callback) {
        // current may be null; each url is compared against it with equals.
        String current = previewImageTitans.current;
        // Stays null only until the parse below; the catch returns, so the loop never runs on a
        // null array.
        JSONArray urls = null;
        try {
            urls = new JSONArray(previewImageTitans.urls);
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure carries a null result, and the early return keeps the result listener
            // below from being registered for a call that has already been answered.
            callback.failCallback(null);
            return;
        }

        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            // optString gives a fallback string instead of null for a position it cannot read, so
            // entries are added to urlList in array order.
            String url = urls.optString(i);
            if (url != null) {
                urlList.add(url);
                if (url.equals(current)) {

                }
            }
        }

        // The listener replies with success only for request code REQUEST_CODE_PREVIEW_IMAGE
        // (201); a result with any other code, for example 202, leaves this call without a reply.
        callback.setOnActivityResultListener(new IJSHandlerDelegate.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_CODE_PREVIEW_IMAGE) {
                    callback.successCallback(null);
                }
            }
        });
    }

    /**
     * 预览图片
     */
    public static final int REQUEST_CODE_PREVIEW_IMAGE = 201;

    public static final int REQUEST_CODE_SECOND = 202;

    public static final int REQUEST_CODE_THIRD = 203;

    @Override
    public void a(DownloadImageTitans downloadImageTitans, IJSHandlerDelegate<TTDownloadImage> iJSHandlerDelegate) {

    }

    /**
     * Returns with no callback at all when the delegate, its context or the params are null. The
     * share content is built from the title, desc, url and image of the params.
     */
    @Override
    public void a(ShareTitans shareTitans, final IJSHandlerDelegate<TTShare> iJSHandlerDelegate) {
        // Both guards return without any callback, so the page gets no failure either; the context
        // is needed below to build the dialog.
        if (iJSHandlerDelegate == null || iJSHandlerDelegate.getContext() == null) {
            return;
        }
        if (shareTitans == null) {
            return;
        }
        // Context and bean are final so the click listener can still use them after this method
        // has returned and the user picks a platform.
        final Context context = iJSHandlerDelegate.getContext();
        final ShareBaseBean shareBaseBean = new ShareBaseBean(shareTitans.title, shareTitans.desc, shareTitans.url, shareTitans.image);
        // Tags map to share types: webcat to WEIXIN_CIRCLE, friend to WEIXIN_FRIEDN, sina to
        // SINA_WEIBO and qq to QQ; any other tag only closes the dialog and the call gets no
        // reply.
        ShareBottomDialog shareModelDialog = new ShareBottomDialog(iJSHandlerDelegate.getContext()).setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, String tag) {
                if (tag.equals("webcat")) {
                    shareToPlatform(context, IShareBase.ShareType.WEIXIN_CIRCLE, shareBaseBean, iJSHandlerDelegate);
                } else if (tag.equals("friend")) {
                    shareToPlatform(context, IShareBase.ShareType.WEIXIN_FRIEDN, shareBaseBean, iJSHandlerDelegate);
                } else if (tag.equals("sina")) {
                    shareToPlatform(context, IShareBase.ShareType.SINA_WEIBO, shareBaseBean, iJSHandlerDelegate);
                } else if (tag.equals("qq")) {
                    shareToPlatform(context, IShareBase.ShareType.QQ, shareBaseBean, iJSHandlerDelegate);
                }

                // dismiss, unlike cancel, does not fire the cancel listener set below, so once a
                // platform is chosen the only reply comes from shareToPlatform's result.
                dialog.dismiss();
            }
        });
        //触摸屏幕以外的范围可以取消
        shareModelDialog.setCanceledOnTouchOutside(true);
        // Cancelling, by the back key or a touch outside, replies with failure and an empty
        // TTShare; this is the only reply when no platform is chosen.
        shareModelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                iJSHandlerDelegate.failCallback(new TTShare());
            }
        });
        shareModelDialog.show();
    }

    /**
     * Turns ShareUtil's single result into one reply: COMPLETE gives success, while CANCEL and any
     * other status give failure, each carrying a new empty TTShare.
     */
    private  void  shareToPlatform(Context context, IShareBase.ShareType shareType, ShareBaseBean shareBaseBean, final IJSHandlerDelegate<TTShare> callback) {
        ShareUtil.shareWithType(context,shareType, shareBaseBean, new OnShareListener() {
            @Override
            public void onShareResult(IShareBase.ShareType shareType, OnShareListener.ShareStatus shareStatus) {
                TTShare ttShare = new TTShare();
                if(shareStatus == OnShareListener.ShareStatus.CANCEL) {
                    callback.failCallback(ttShare);
                } else if (shareStatus == OnShareListener.ShareStatus.COMPLETE) {
                    callback.successCallback(ttShare);
                } else {
                    callback.failCallback(ttShare);
                }
            }
        });
    }

    @Override
    public void a(GetFingerprintTitans getFingerprintTitans, IJSHandlerDelegate<TTFingerprint> iJSHandlerDelegate) {
    }

    @Override
    public void a(BindTitans bindTitans, IJSHandlerDelegate<TTBind> iJSHandlerDelegate) {

    }

    @Override
    public void a(final PayTitans payTitans, final IJSHandlerDelegate<TTPay> iJSHandlerDelegate) {

    }

    /**
     * Logs out through LoginUtil and then replies with success and a null result; this handler has
     * no failure path.
     */
    @Override
    public void d(IJSHandlerDelegate<TTResult> iJSHandlerDelegate) {
        LoginUtil.getInstance(iJSHandlerDelegate.getContext()).logout();


        iJSHandlerDelegate.successCallback(null);
    }

    /**
     * getCityInfo: the city of the location service's latest fix; before any fix the id is -1 and
     * the name empty.
     */
    @Override
    public void b(IJSHandlerDelegate<TTCityInfo> iJSHandlerDelegate) {
        Context context = iJSHandlerDelegate.getContext();
        TTCityInfo cityInfo = new TTCityInfo();
        // Whatever getCityId returns is turned into text with String.valueOf, so a number such as
        // 10 reaches the page as "10".
        cityInfo.cityId = String.valueOf(new CityController(context).getCityId());
        cityInfo.cityName = RealTimeLocation.getInstance(context).getUserCityName();
        iJSHandlerDelegate.successCallback(cityInfo);
    }

    /**
     * getUserInfo: the signed-in user's id and token and the device's uuid; a signed-out user is
     * answered as a failure with no user.
     */
    @Override
    public void c(IJSHandlerDelegate<TTUserInfo> iJSHandlerDelegate) {
        Context context = iJSHandlerDelegate.getContext();
        LoginUtil loginUtil = LoginUtil.getInstance(context);
        TTUserInfo userInfo = new TTUserInfo();
        if (!loginUtil.isLoggedIn()) {
            // The failure still carries a TTUserInfo object, with its fields left unset.
            iJSHandlerDelegate.failCallback(userInfo);
            return;
        }
        // The id comes from UserCenter, the token from LoginUtil and the uuid from
        // BaseConfigCommon, all read at the time of the call.
        userInfo.userId = String.valueOf(UserCenter.getInstance(context).getUserId());
        userInfo.token = loginUtil.getToken();
        userInfo.uuid = BaseConfigCommon.getInstance(context).getUuid();
        iJSHandlerDelegate.successCallback(userInfo);
    }

    @Override
    public void a(IJSHandlerDelegate<TTResult> iJSHandlerDelegate) {

    }

    @Override
    public void a(UploadPhotoTitans uploadPhotoTitans, IJSHandlerDelegate<TTUploadPhoto> iJSHandlerDelegate) {

    }

    @Override
    public void a(JSONObject jsonObject, IJSHandlerDelegate<JsBridgeResult> jsonDataIJSHandlerDelegate) {
        // Passes the raw JSON call to AbstractJSBPerformer unchanged.
        super.a(jsonObject, jsonDataIJSHandlerDelegate);
    }
}
