/*
 * Shows the share content (text plus an image loaded in the background) with a comment box and one
 * toggle row per OAuth channel, then posts to each selected channel. onCreate accepts either one
 * ShareBaseBean used for every channel or a map from channel bit to bean, and then initViews wires
 * up the rows and the content. Tapping an authorized row flips its selection. Tapping an
 * unauthorized row launches OauthLoginActivity for a result, and a successful result selects that
 * row and loads the account name. share() prepends the comment to the content, hands each selected
 * channel's bean to ShareSender and then finishes.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.base.ShareChannel;
import com.sankuai.android.share.base.ShareImageListener;
import com.sankuai.android.share.base.ShareResult;
import com.sankuai.android.share.task.ImageLoadTask;
import com.sankuai.android.share.task.ShareCallback;
import com.sankuai.android.share.util.ShareSender;
import com.sankuai.android.share.util.ShareToaster;
import com.sankuai.android.share.view.ShareOauthToggleView;
import com.sankuai.meituan.oauth.OauthLoginActivity;
import com.sankuai.meituan.oauth.OauthManager;
import com.sankuai.meituan.oauth.OauthNameLoader;

import java.io.Serializable;
import java.util.HashMap;

/**
 * OAuth认证分享Activity 内含分享到新浪微博、人人网、腾讯微博
 */
public class AuthShareActivity extends AppCompatActivity implements View.OnClickListener, ShareImageListener, ShareCallback {

    private EditText commentEdit;
    private ImageView shareImage;
    private TextView shareContentView;
    private ShareOauthToggleView sinaToggleView;
    private ShareOauthToggleView renrenToggleView;
    private ShareOauthToggleView tencentToggleView;
    TextView limitView;
    private Button shareButton;

    private OauthManager oauthManager;
    /**
     * Single bean sent to every selected channel; when it is set it takes precedence over
     * shareDataMap everywhere.
     */
    private ShareBaseBean shareData;
    /**
     * Bit mask of the visible channels, as tested in initOauthViews: 1 is Sina, 4 is Tencent
     * Weibo, 8 is Renren.
     */
    protected int showChannels;
    /**
     * Per-channel beans keyed by the same bits as showChannels; this map is only consulted when
     * shareData is null.
     */
    protected HashMap<Integer, ShareBaseBean> shareDataMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from getLayoutId so a subclass can supply its own, as long as it keeps
        // the view ids that initViews looks up.
        setContentView(getLayoutId());

        if (getIntent() == null) {
            finish();
            return;
        }

        // The extra may hold one ShareBaseBean or a HashMap of them; any other type leaves both
        // fields null and is rejected by the check below.
        Serializable serializable = getIntent().getSerializableExtra("extra_share_data");
        if (serializable == null) { // 未传入分享数据
            ShareToaster.show(this, getString(R.string.share_data_none), true);
            finish();
            return;
        }

        if (serializable instanceof ShareBaseBean) {
            shareData = (ShareBaseBean) serializable;
        } else if (serializable instanceof HashMap) {
            shareDataMap = (HashMap<Integer, ShareBaseBean>) serializable;
        }

        if (shareData == null && shareDataMap == null) {
            ShareToaster.show(this, getString(R.string.share_data_none), true);
            finish();
            return;
        }

        // A missing extra gives -1, which has every bit set, so all three channels are shown; for
        // example, -1 & 8 = 8, which is > 0.
        showChannels = getIntent().getIntExtra("extra_show_channel", -1);

        initViews();
    }

    protected int getLayoutId() {
        return R.layout.share_activity_share_oauth;
    }

    protected void initViews() {
        commentEdit = (EditText) findViewById(R.id.share_comment);
        shareImage = (ImageView) findViewById(R.id.share_share_image);
        shareContentView = (TextView) findViewById(R.id.share_share_content);
        limitView = (TextView) findViewById(R.id.share_limit);

        sinaToggleView = (ShareOauthToggleView) findViewById(R.id.share_oauth_sina);
        renrenToggleView = (ShareOauthToggleView) findViewById(R.id.share_oauth_renren);
        tencentToggleView = (ShareOauthToggleView) findViewById(R.id.share_oauth_tencent_weibo);
        shareButton = (Button) findViewById(R.id.share_btn_share);

        oauthManager = OauthManager.getInstance(getApplicationContext());

        // initOauthViews reads oauthManager, so it must run after the line above.
        initOauthViews();

        initContent();
    }

    private void initOauthViews() {
        // For each channel: the row is shown only if its bit is set. An already authorized row
        // starts selected and loads the account name when the stored name is empty. An
        // unauthorized row starts unselected and is labelled unauthorized. Hidden rows are not
        // selected here, so share() skips them.
        if ((showChannels & 1) > 0) { // 新浪微博
            if (oauthManager.isAuthorized("sina")) {
                sinaToggleView.setSelected(true);
                if (TextUtils.isEmpty(oauthManager.getAccount("sina").getName())) {
                    OauthNameLoader.loadSinaName(oauthManager, sinaToggleView.getNameView(), this);
                } else {
                    sinaToggleView.setName(oauthManager.getAccount("sina").getName());
                }
            } else {
                sinaToggleView.setSelected(false);
                sinaToggleView.setName(getString(R.string.share_oauth_unauthorized));
            }
        } else {
            sinaToggleView.setVisibility(View.GONE);
        }

        if ((showChannels & 4) > 0) { // 腾讯微博
            if (oauthManager.isAuthorized("tencent_weibo")) {
                tencentToggleView.setSelected(true);
                if (TextUtils.isEmpty(oauthManager.getAccount("tencent_weibo").getName())) {
                    OauthNameLoader.loadTencentName(oauthManager, tencentToggleView.getNameView(), this);
                } else {
                    tencentToggleView.setName(oauthManager.getAccount("tencent_weibo").getName());
                }
            } else {
                tencentToggleView.setSelected(false);
                tencentToggleView.setName(getString(R.string.share_oauth_unauthorized));
            }
        } else {
            tencentToggleView.setVisibility(View.GONE);
        }

        if ((showChannels & 8) > 0) { // 人人网
            if (oauthManager.isAuthorized("renren")) {
                renrenToggleView.setSelected(true);
                if (TextUtils.isEmpty(oauthManager.getAccount("renren").getName())) {
                    OauthNameLoader.loadRenrenName(oauthManager, renrenToggleView.getNameView(), this);
                } else {
                    renrenToggleView.setName(oauthManager.getAccount("renren").getName());
                }
            } else {
                renrenToggleView.setSelected(false);
                renrenToggleView.setName(getString(R.string.share_oauth_unauthorized));
            }
        } else {
            renrenToggleView.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden rows; onClick tells the rows apart by view id.
        sinaToggleView.setOnClickListener(this);
        tencentToggleView.setOnClickListener(this);
        renrenToggleView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void initContent() {
        shareContentView.setText(getContentText());

        // The task is given this activity as its ShareImageListener, whose onImageLoaded and
        // onImageError set the preview image.
        new ImageLoadTask(getImageUrl(), this).execute();

        commentEdit.setCursorVisible(true);
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
    }

    /**
     * Content of the display bean, or an empty string when the map holds only null values.
     */
    final String getContentText() {
        ShareBaseBean data = getDisplayData();
        return data == null ? "" : data.getContent();
    }

    /**
     * Picks the bean used for the preview: shareData if it is set, otherwise the first non-null
     * map value in HashMap iteration order, which is not defined. onCreate guarantees that the map
     * is non-null whenever shareData is null.
     */
    private ShareBaseBean getDisplayData() {
        if (shareData != null) {
            return shareData;
        }
        for (ShareBaseBean bean : shareDataMap.values()) {
            if (bean != null) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Falls back to a fixed default image URL when there is no display bean or its image URL is
     * empty.
     */
    private String getImageUrl() {
        ShareBaseBean data = getDisplayData();
        return data == null || TextUtils.isEmpty(data.getImageUrl()) ? "http://cdn.example/mmc/__32063339__5800600.png"
                : data.getImageUrl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // An authorized channel only toggles its selection. An unauthorized one starts OAuth, and
        // its row becomes selected only after a successful result arrives in onActivityResult.
        if (viewId == R.id.share_oauth_sina) {
            if (oauthManager.isAuthorized("sina")) {
                v.setSelected(!v.isSelected());
            } else {
                startSinaOauth();
            }
        } else if (viewId == R.id.share_oauth_renren) {
            if (oauthManager.isAuthorized("renren")) {
                v.setSelected(!v.isSelected());
            } else {
                startRenrenOauth();
            }
        } else if (viewId == R.id.share_oauth_tencent_weibo) {
            if (oauthManager.isAuthorized("tencent_weibo")) {
                v.setSelected(!v.isSelected());
            } else {
                startTencentOauth();
            }
        } else if (viewId == R.id.share_btn_share) {
            share();
        }
    }

    /**
     * 供子类重载
     */
    protected void startSinaOauth() {
        startOauth("sina", 32973);
    }

    /**
     * 供子类重载
     */
    protected void startRenrenOauth() {
        startOauth("renren", 2);
    }

    /**
     * 供子类重载
     */
    protected void startTencentOauth() {
        startOauth("tencent_weibo", 3);
    }

    /**
     * 授权
     */
    private void startOauth(String type, int requestCode) {
        // The requestCode passed in by startSinaOauth, startRenrenOauth or startTencentOauth is
        // how onActivityResult tells which channel finished, so each code must match a case there.
        Intent authCode = new Intent(this, OauthLoginActivity.class);
        authCode.putExtra("type", type); // 授权类型
        authCode.putExtra("needlogin", false); // 分享不需要登录
        startActivityForResult(authCode, requestCode);
    }

    private void share() {
        // With no channel selected, the user is warned and stays on the screen; nothing is sent.
        if (!sinaToggleView.isSelected() && !renrenToggleView.isSelected() && !tencentToggleView.isSelected()) {
            Toast.makeText(this, R.string.share_oauth_need_bind, Toast.LENGTH_LONG).show();
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.share_deal_sending));
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        // 在分享的内容上加入自己写的评论
        String comment = getCommentText();
        // The comment is prepended in place on the beans themselves. With the comment "Nice" and
        // the content "Deal", getCommentText yields "Nice " and the sent content becomes "Nice
        // Deal". In the map case, every non-null bean is changed, including those for unselected
        // channels.
        if (shareData != null) {
            shareData.setContent(comment + shareData.getContent());
        } else {
            for (ShareBaseBean bean : shareDataMap.values()) {
                if (bean != null) {
                    bean.setContent(comment + bean.getContent());
                }
            }
        }
        // Sends go out in the order Sina, Renren, Tencent, each with the bean that getShareData
        // returns for that channel's bit.
        if (sinaToggleView.isSelected()) {
            shareToSina();
        }
        if (renrenToggleView.isSelected()) {
            shareToRenren();
        }
        if (tencentToggleView.isSelected()) {
            shareToTencent();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The activity finishes as soon as the send calls return.
        finish();
    }

    /**
     * 供子类重载
     */
    protected String getCommentText() {
        // An empty box gives an empty string; otherwise the text plus one space, so the comment
        // stays a separate word ahead of the content.
        return TextUtils.isEmpty(commentEdit.getText()) ? "" : commentEdit.getText() + " ";
    }

    /**
     * 供子类重载
     */
    protected void shareToSina() {
        // 1 is Sina's bit in showChannels and its key in shareDataMap; Renren below uses 8 and
        // Tencent uses 4.
        ShareSender.send(this, ShareChannel.SINA_WEIBO, getShareData(1), this);
    }

    /**
     * 供子类重载
     */
    protected void shareToRenren() {
        ShareSender.send(this, ShareChannel.RENREN, getShareData(8), this);
    }

    /**
     * 供子类重载
     */
    protected void shareToTencent() {
        ShareSender.send(this, ShareChannel.TENCENT_WEIBO, getShareData(4), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed login is ignored and the row keeps its current state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 32973:
                onSinaAuthorized();
                break;
            case 2:
                onRenrenAuthorized();
                break;
            case 3:
                onTencentAuthorized();
                break;
        }
    }

    /**
     * 新浪微博授权成功回调
     * 供子类重载
     */
    protected void onSinaAuthorized() {
        // Selects the row and fetches the name of the newly authorized account for it.
        sinaToggleView.setSelected(true);
        OauthNameLoader.loadSinaName(oauthManager, sinaToggleView.getNameView(), this);
    }

    /**
     * 人人网授权成功回调
     * 供子类重载
     */
    protected void onRenrenAuthorized() {
        renrenToggleView.setSelected(true);
        OauthNameLoader.loadRenrenName(oauthManager, renrenToggleView.getNameView(), this);
    }

    /**
     * 腾讯微博授权成功回调
     * 供子类重载
     */
    protected void onTencentAuthorized() {
        tencentToggleView.setSelected(true);
        OauthNameLoader.loadTencentName(oauthManager, tencentToggleView.getNameView(), this);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // A null bitmap, or a preview view that has not been found yet, leaves the current image
        // in place.
        if (bitmap != null && shareImage != null) {
            shareImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onImageError(Exception e) {
        // Any load error shows the bundled default image instead.
        if (shareImage != null) {
            shareImage.setImageResource(R.drawable.share_default_image);
        }
    }

    @Override
    public void onShareResult(ShareChannel shareChannel, ShareResult shareResult) {
    }

    private ShareBaseBean getShareData(int channel) {
        // A single bean serves every channel. Otherwise the map entry for the channel bit is
        // returned, or null when there is no such entry.
        if (shareData != null)
            return shareData;
        else if (shareDataMap != null && shareDataMap.containsKey(channel))
            return shareDataMap.get(channel);
        else
            return null;
    }
}
