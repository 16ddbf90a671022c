/*
 * Shares a content bean to Weibo through the Weibo SDK and returns the outcome to the caller as a
 * result extra. onCreate reads the bean and a hash code from the intent, and onResume starts the
 * share. startShare then chooses an image path, a bitmap loaded by Picasso, or no image, and each
 * route ends in shareMessage. The SDK answers through onNewIntent or onActivityResult into the
 * WbShareCallback methods, and each of them finishes through finishWithResult. The destroyed flag,
 * set when state is saved or a reply is empty, stops the share from starting again.
 */
package com.sankuai.android.share.keymodule.shareChannel.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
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

    private static final int MAX_BYTES = 2 * 1024 * 1024; // 2MB

    private static final String DESTORY_FLAG_KEY = "destory_flag";

    /**
     * Once true, onResume no longer starts a share and onCreate skips the missing-data check.
     */
    private boolean destroyed = false;

    private ShareBaseBean shareBean;

    /**
     * Key under which ShareHelper.putMessage records messages for the caller; it is 0 when the
     * intent has no "hashCode" extra.
     */
    private int shareHashCode;

    private WbShareHandler shareHandler;

    /**
     * Kept in a field so the target stays reachable while Picasso loads the image.
     */
    private Target bitmapCallback = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // A load that finishes after the activity began finishing, or that yields no bitmap,
            // shares nothing.
            if (!isFinishing() && bitmap != null) {
                shareWithBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            if (!isFinishing()) {
                // When the load fails, the bundled default image is shared instead, so the share
                // still goes out with a picture.
                Bitmap bitmap = BitmapFactory.decodeResource(WeiboShareActivity.this.getResources(), R.drawable.share_default_image);
                shareWithBitmap(bitmap);
            }
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareBean = getIntent().getParcelableExtra("extra_share_data");
        shareHashCode = getIntent().getIntExtra("hashCode", 0);
        // After recreation the restored flag is true, because onSaveInstanceState always stores
        // true.
        if (savedInstanceState != null) {
            destroyed = savedInstanceState.getBoolean(DESTORY_FLAG_KEY);
        }

        // Missing share data posts the "no data" message under the hash code and closes;
        // shareHandler is left unset in this case.
        if (!destroyed && shareBean == null) {
            ShareHelper.putMessage(shareHashCode, getString(R.string.share_data_none));
            finish();
            return;
        }
        shareHandler = new WbShareHandler(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while the flag is false and the screen is not finishing.
        if (!destroyed && !isFinishing()) {
            startShare();
        }
    }

    protected String getShareText() {
        return shareBean != null ? shareBean.getContent() : "";
    }

    protected String getDefaultImageUrl() {
        String imgUrl = shareBean != null ? shareBean.getImageUrl() : "";
        // Falls back to a fixed remote image when the bean has no image URL.
        return !TextUtils.isEmpty(imgUrl) ? imgUrl : "http://img.cdn.example/mmc/__32063339__5800600.png";
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requires a non-null shareBean. A local image on API 28 goes to shareImagePath, while the
     * same bean on API 29 takes the Picasso branch. A bean with no image URL shares text or a link
     * without a picture.
     */
    protected void startShare() {
        if (!TextUtils.isEmpty(shareBean.getImageUrl()) && shareBean.isLocalImage() && Build.VERSION.SDK_INT <= 28) {
            shareImagePath();
        } else if (!TextUtils.isEmpty(shareBean.getImageUrl())) {
            // getDefaultImageUrl returns the bean's own URL here, since the check above ensured it
            // is non-empty.
            Picasso.with(this).load(getDefaultImageUrl())
                    .into(bitmapCallback);
        } else {
            shareWithBitmap(null);
        }
    }

    protected void shareImagePath() {
        // Before each message, installs the SDK with the app id, redirect URL and scope from the
        // "sina" OAuth entry, then registers the handler.
        Oauth wbAppKey = OauthManager.getInstance(this).getOauth("sina");
        WbSdk.install(this.getApplicationContext(),new AuthInfo(this.getApplicationContext(), wbAppKey.getAppId(), wbAppKey.getRedirectUrl(), wbAppKey.getScope()));
        shareHandler.registerApp();
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.textObject = createTextObject();
        weiboMultiMessage.imageObject = new ImageObject();
        weiboMultiMessage.imageObject.imagePath = shareBean.getImageUrl();
        shareHandler.shareMessage(weiboMultiMessage, true);
    }

    protected void shareWithBitmap(Bitmap bitmap) {
        Oauth wbAppKey = OauthManager.getInstance(this).getOauth("sina");
        WbSdk.install(this.getApplicationContext(),new AuthInfo(this.getApplicationContext(), wbAppKey.getAppId(), wbAppKey.getRedirectUrl(), wbAppKey.getScope()));
        shareHandler.registerApp();
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        // A link turns the message into a webpage card with the bitmap as thumbnail; without a
        // link, only text is sent.
        if (!TextUtils.isEmpty(shareBean.getUrl())) {
            weiboMultiMessage.mediaObject = createWebpageObject(bitmap);
        } else {
            weiboMultiMessage.textObject = createTextObject();
        }
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            // The image is attached only if checkArgs accepts it; otherwise the message goes out
            // without it.
            if (imageObject.checkArgs()) {
                weiboMultiMessage.imageObject = imageObject;
            }
        }
        shareHandler.shareMessage(weiboMultiMessage, true);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject createTextObject() {
        ShareBaseBean bean = getShareBean();
        TextObject textObject = new TextObject();
        textObject.text = bean.getContent();
        textObject.title = bean.getTitleByType(IShareBase.ShareType.SINA_WEIBO);
        if (!TextUtils.isEmpty(bean.getUrl())) {
            textObject.actionUrl = bean.getUrl();
        }
        return textObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject createWebpageObject(final Bitmap bitmap) {
        ShareBaseBean bean = getShareBean();
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each webpage object; the share content becomes its title and the
        // description is empty.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = bean.getContent();
        mediaObject.description = "";
        mediaObject.actionUrl = bean.getUrl();
        // Without a bitmap, the bundled default image becomes the thumbnail.
        Bitmap thumb = bitmap != null ? bitmap : BitmapFactory.decodeResource(getResources(), R.drawable.share_default_image);
        if (thumb != null) {
            mediaObject.setThumbImage(createThumbnail(thumb));
        }
        return mediaObject;
    }

    /**
     * 调用者可以继承覆盖
     *
     * @return ShareBaseBean
     */
    protected ShareBaseBean getShareBean() {
        // Rewrites the content with getShareText, so a subclass that overrides that method changes
        // the text sent in both text and webpage objects.
        if (shareBean != null) {
            shareBean.setContent(getShareText());
        }
        return shareBean;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the SDK's reply intent to the handler, which then calls one of the onWbShare
        // methods.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(2);
    }

    /**
     * 成功、取消、失败
     *
     * @param result 0 成功，2 取消，1 失败
     */
    protected void finishWithResult(int result) {
        // The activity result is RESULT_OK for every outcome; only the "extra_call_back" extra
        // tells them apart.
        Intent intent = new Intent();
        intent.putExtra("extra_call_back", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An empty reply is treated as a cancel, and setting the flag stops a later resume from
        // sharing again.
        if (data == null || data.getExtras() == null) {
            destroyed = true;
            onWbShareCancel();
        }

        shareHandler.doResultIntent(data, this);
    }

    @Override
    public void onWbShareSuccess() {
        // Success also leaves a message under the hash code before finishing with 0.
        ShareHelper.putMessage(shareHashCode, "微博分享成功");
        finishWithResult(0);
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
    public void onSaveInstanceState(Bundle outState) {
        // Always stored as true, so a recreated activity does not relaunch the share.
        outState.putBoolean(DESTORY_FLAG_KEY, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Scales the image to fit within 150x150 and keeps its aspect ratio. A 600x300 image gives
     * scale min(0.25, 0.5) = 0.25 and a 150x75 thumbnail. Images smaller than 150 on both sides
     * are scaled up.
     */
    protected Bitmap createThumbnail(Bitmap image) {
        int THUMB_SIZE = 150;
        float scale = Math.min((float) THUMB_SIZE / image.getWidth(),
                (float) THUMB_SIZE / image.getHeight());
        int width = (int) (image.getWidth() * scale);
        int height = (int) (image.getHeight() * scale);
        return Bitmap.createScaledBitmap(image, width, height, false);
    }
}
