/*
 * Callback that receives an MApiRequest once it has been constructed.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.MApiRequest;

public interface OnReqConstructedListener {
    public void onRequestConstructed(MApiRequest req);
}
