package com.dianping.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.BabelManager;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.model.Picasso;

/**
 * GET request for a Picasso module, addressed by a babel key that BabelManager turns into a URL.
 */
public class PicassoGetRequestBin extends BaseGetRequestBin {

    private String babelKey = "";

    /**
     * Sets the parameters of the request.
     *
     * @param key babel key in your manager.
     * @param groupName send request param,use to query from group picasso.
     * @param picassoName send request param,use to query from name picasso.
     * @param picassoNames send request param,use to query from names picassos.
     * @param cacheType use mapi cache api.
     */
    public void setRequestParams(String key, String groupName, String picassoName,
            String[] picassoNames, CacheType cacheType) {
        // The placeholder name is used only when all three are absent. An empty but non-null names
        // array counts as present and is sent unchanged.
        if (TextUtils.isEmpty(picassoName) && TextUtils.isEmpty(groupName)
                && picassoNames == null) {
            picasso_name = "not_have_picasso_name";
        } else {
            picasso_name = picassoName;
            picasso_array = picassoNames;
            picasso_group = groupName;
        }
        this.babelKey = key;
        // A null cacheType keeps the value inherited from the base class.
        if (cacheType != null) {
            this.cacheType = cacheType;
        }
        this.protocolType = 1;
    }

    @Override
    protected String buildUrl() {
        if (this.needPicasso()) {
            this.decoder = Picasso.factory;
        }
        // The URL goes through Uri without adding any query parameters.
        return Uri.parse(BabelManager.getInstance().getUrl(babelKey)).buildUpon().toString();
    }

    @Override
    public boolean needPicasso() {
        return true;
    }
}
