// Stand-in for the titans adapter library's AbstractJSBPerformer: the base class the app extends
// to answer the bridge calls that need the app (pictures, login, payment ...). Only the members
// the app's performer overrides or calls; method names as that performer writes them.
package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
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

import org.json.JSONObject;

public abstract class AbstractJSBPerformer {

    public abstract void a(ChooseImageTitans args, IJSHandlerDelegate<TTChooseImage> delegate);

    public abstract void a(PlayVoiceTitans args, IJSHandlerDelegate<TTResult> delegate);

    public abstract void a(PreviewImageTitans args, IJSHandlerDelegate<TTResult> delegate);

    public abstract void a(DownloadImageTitans args, IJSHandlerDelegate<TTDownloadImage> delegate);

    public abstract void a(GetFingerprintTitans args, IJSHandlerDelegate<TTFingerprint> delegate);

    public abstract void a(BindTitans args, IJSHandlerDelegate<TTBind> delegate);

    public abstract void a(PayTitans args, IJSHandlerDelegate<TTPay> delegate);

    public abstract void a(UploadPhotoTitans args, IJSHandlerDelegate<TTUploadPhoto> delegate);

    /** share: answered as failed unless a subclass takes it. */
    public void a(ShareTitans args, IJSHandlerDelegate<TTShare> delegate) {
        delegate.failCallback(new TTShare());
    }

    /** logout */
    public abstract void d(IJSHandlerDelegate<TTResult> delegate);

    /** getCityInfo */
    public abstract void b(IJSHandlerDelegate<TTCityInfo> delegate);

    /** getUserInfo */
    public abstract void c(IJSHandlerDelegate<TTUserInfo> delegate);

    public abstract void a(IJSHandlerDelegate<TTResult> delegate);

    /**
     * A call the performer has no method for: answered as failed unless a subclass takes it.
     */
    public void a(JSONObject args, IJSHandlerDelegate<JsBridgeResult> delegate) {
        delegate.failCallback(null);
    }
}
