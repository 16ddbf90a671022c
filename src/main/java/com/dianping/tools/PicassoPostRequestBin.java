package com.dianping.tools;

import android.text.TextUtils;

import com.dianping.BabelManager;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.model.Picasso;

import java.util.ArrayList;

public class PicassoPostRequestBin extends BasePostRequestBin {

    private String babelKey = "";
    /**
     * Starts empty so that buildParams returns an empty array when no params are given.
     */
    ArrayList<String> params = new ArrayList<String>();

    /**
     * Sets the parameters of the request.
     *
     * @param key babel key in your manager.
     * @param groupName send request param,use to query from group picasso.
     * @param name send request param,use to query from name picasso.
     * @param names send request param,use to query from names picassos.
     * @param params send request param,use to request online's data.
     */
    public void setRequestParams(String key, String groupName, String name, String[] names,
            ArrayList<String> params) {
        this.babelKey = key;
        // This stores the caller's list itself, so later changes to that list show up in
        // buildParams.
        if (params != null) {
            this.params = params;
        }
        this.protocolType = 1;
        // The placeholder name is used only when name, group and names are all absent. An empty
        // non-null names array still counts as present.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(groupName)
                && names == null) {
            picasso_name = "not_have_picasso_name";
        } else {
            picasso_name = name;
            picasso_array = names;
            picasso_group = groupName;
        }
    }

    @Override
    protected String[] buildParams() {
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        // needPicasso always returns true, so the Picasso decoder is always set before the URL is
        // returned.
        if (this.needPicasso()) {
            this.decoder = Picasso.factory;
        }
        return BabelManager.getInstance().getUrl(babelKey);

    }

    @Override
    public boolean needPicasso() {
        return true;
    }
}
