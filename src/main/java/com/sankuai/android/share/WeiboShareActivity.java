/*
 * Screen that posts share data to Weibo through its SDK and reports the outcome back. onCreate
 * reads the share data and the caller's hash code. onResume calls shareIfReady, which sends a
 * local image by path, loads a remote image through Picasso first, or shares without an image. The
 * SDK's answer arrives through onNewIntent or onActivityResult, and WbShareHandler dispatches it
 * to one of three callbacks. Each callback ends the screen through finishWithResult, and success
 * also stores a message for the caller under that hash code.
 */
package com.sankuai.android.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.meituan.oauth.Oauth;
import com.sankuai.meituan.oauth.OauthManager;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class WeiboShareActivity extends FragmentActivity implements WbShareCallback {
    private static final int SHARE_FLAG= 2097152;
    private static final String DESTROY_FLAG_KEY = "destory_flag";

    private ShareBaseBean shareData;
    private int shareHashCode;
    private WbShareHandler shareHandler;
    /**
     * Set when the screen is restored or when the SDK result carries no data; while it is true,
     * onResume starts no new share.
     */
    private boolean destroyed = false;

    /**
     * 需要利用 Picasso 库获取URL图片的Bitmap,然后再分享
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (!isFinishing() && bitmap != null) {
                shareToWeibo(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (!isFinishing()) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_default_image);
                shareToWeibo(bitmap);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private WebpageObject createWebpageObject(Bitmap bitmap) {
        ShareBaseBean baseBean = getShareData();
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = baseBean.getContent();
        mediaObject.description = "";
        mediaObject.actionUrl = baseBean.getUrl();
        // A null bitmap, as in a share with a URL but no image, falls back to the bundled default
        // before thumbnailing.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_default_image);
        }
        if (bitmap != null) {
            mediaObject.setThumbImage(scaleThumbnail(bitmap));
        }
        return mediaObject;
    }

    private TextObject createTextObject() {
        ShareBaseBean baseBean = getShareData();
        TextObject textObject = new TextObject();
        textObject.text = baseBean.getContent();
        textObject.title = baseBean.getTitleByType(IShareBase.ShareType.SINA_WEIBO);
        // actionUrl stays unset when the share has no URL.
        if (!TextUtils.isEmpty(baseBean.getUrl())) {
            textObject.actionUrl = baseBean.getUrl();
        }
        return textObject;
    }

    protected String getShareText() {
        return shareData != null ? shareData.getContent() : "";
    }

    /**
     * Always RESULT_OK; the outcome is in extra_call_back: 0 for success, 1 for failure, 2 for
     * cancel or back.
     */
    protected void finishWithResult(int state) {
        Intent intent = new Intent();
        intent.putExtra("extra_call_back", state);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void shareToWeibo(Bitmap bitmap) {
        // Registers the SDK each time a share is sent, using the app id, redirect address and
        // scope from OauthManager's entry for this platform.
        Oauth oauth = OauthManager.getInstance(this).getOauth("sina");
        WbSdk.install(getApplicationContext(), new AuthInfo(getApplicationContext(), oauth.getAppId(),
                oauth.getRedirectUrl(), oauth.getScope()));
        shareHandler.registerApp();
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        //分享消息，带 shareData 的分享
        if (!TextUtils.isEmpty(shareData.getUrl())) {
            //分享网页
            weiboMessage.mediaObject = createWebpageObject(bitmap);
        } else {
            //分享文字
            weiboMessage.textObject = createTextObject();
        }
        //分享图片
        if (bitmap != null) {
            // The bitmap is also attached as a full image, but only if the SDK's checkArgs accepts
            // it; otherwise the message goes without it.
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            if (imageObject.checkArgs()) {
                weiboMessage.imageObject = imageObject;
            }
        }
        shareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * Bimap 的压缩算法
     */
    protected Bitmap scaleThumbnail(Bitmap bitmap) {
        // Fits the bitmap inside 150 by 150 and keeps the aspect ratio, scaling up as well as
        // down. 600x300 gives a scale of 0.25 and 150x75; 100x50 gives 1.5 and also 150x75.
        float scale = Math.min(150f / bitmap.getWidth(), 150f / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
    }

    protected String getImageUrl() {
        String imageUrl = "";

        if (shareData != null) {
            imageUrl = shareData.getImageUrl();
        }

        // An empty or missing image URL falls back to a fixed default address.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://img.example/mmc/__32063339__5800600.png";
        }

        return imageUrl;
    }

    protected void shareIfReady() {
        // A local image goes by file path with no decoding, and a remote one is first fetched as a
        // bitmap. With no image URL, no image object is attached.
        if (!TextUtils.isEmpty(shareData.getImageUrl()) && shareData.isLocalImage()) { //可以分享图片URL
            shareImageUrl(); // 分享图片Url
        } else if (!TextUtils.isEmpty(shareData.getImageUrl())) {
            //用Picasso框架下载 Bitmap
            Picasso.with(this).load(getImageUrl()).into(picassoTarget);
        } else {
            //不分享图片
            shareToWeibo(null);
        }
    }

    protected void shareImageUrl() {
        Oauth oauth = OauthManager.getInstance(this).getOauth("sina");
        WbSdk.install(getApplicationContext(), new AuthInfo(getApplicationContext(), oauth.getAppId(),
                oauth.getRedirectUrl(), oauth.getScope()));
        shareHandler.registerApp();
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = createTextObject();
        weiboMessage.imageObject = new ImageObject();
        weiboMessage.imageObject.imagePath = shareData.getImageUrl();
        shareHandler.shareMessage(weiboMessage, true);
    }

    protected ShareBaseBean getShareData() {
        // Refreshes the content from getShareText on each call, so an override of getShareText
        // changes the text that both message builders use.
        if (shareData != null) {
            shareData.setContent(getShareText());
        }
        return shareData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing result data is treated as a cancel.
        if (data == null || data.getExtras() == null) {
            destroyed = true;
            onWbShareCancel();
        }
        shareHandler.doResultIntent(data, this);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareData = getIntent().getParcelableExtra("extra_share_data");
        shareHashCode = getIntent().getIntExtra("hashCode", 0);
        // A restored instance reads back the flag that onSaveInstanceState always sets to true.
        if (savedInstanceState != null) {
            destroyed = savedInstanceState.getBoolean(DESTROY_FLAG_KEY);
        }
        // Without share data, and with no restore, this stores an error message for the caller and
        // closes. shareHandler then stays null, so nothing later in the lifecycle may use it.
        if (!destroyed && shareData == null) {
            ShareHelper.putMessage(shareHashCode, getString(R.string.share_data_none));
            finish();
            return;
        }
        //创建ShareHandler
        shareHandler = new WbShareHandler(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The SDK returns its result to this screen as a new intent; doResultIntent turns it into
        // one of the callbacks below.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Handles back button selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!destroyed && !isFinishing()) {
            shareIfReady();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Always true, so a recreated screen does not send the share a second time.
        out.putBoolean(DESTROY_FLAG_KEY, true);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onWbShareCancel() {
        finishWithResult(2);
    }

    @Override
    public void onWbShareFail() {
        finishWithResult(1);
    }

    @Override
    public void onWbShareSuccess() {
        // Stored under the caller's hash code so the launching screen can show it once the result
        // arrives.
        ShareHelper.putMessage(shareHashCode, "微博分享成功");
        finishWithResult(0);
    }
}
