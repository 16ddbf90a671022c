/*
 * Contract for performing one share: an implementation receives a tracing body, the context, the
 * internal channel type, the share data and a listener for reporting the outcome.
 */
package com.sankuai.android.share.keymodule;

import android.content.Context;

import com.meituan.android.nom.lyingkit.LyingkitTraceBody;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

public interface IShareService {
     void share(LyingkitTraceBody traceBody,Context context, IShareBase.ShareType shareType, ShareBaseBean shareBaseBean, OnShareListener onShareListener);
}
