package com.meituan.android.common.dfingerprint.collection.workers;

import com.meituan.android.common.dfingerprint.DFPInfoProvider;

/*
   第三方设置信息工作类
 */

public class ProviderWorker implements DFPInfoProvider {
    /**
     * A null delegate leaves worker null, so every method returns "unknown" instead of throwing.
     */
    private DFPInfoProvider worker = null;
    private String UNKNOWN = "unknown";

    public ProviderWorker(DFPInfoProvider worker){
        if(worker != null){
            this.worker = worker;
        }
    }
    /*
      description 第三方数据源
      param
      return 第三方数据源
     */
    @Override
    public String source() {
        // Delegate values are passed through unchanged; no '='/'&' stripping or StringUtils.change
        // is applied.
        return worker == null ? UNKNOWN:worker.source();
    }

    /*
       description pushToken
       param
       return pushToken
     */
    @Override
    public String getPushToken() {
        return worker == null ? UNKNOWN:worker.getPushToken();
    }

    /*
      description 可选择参数
      param
      return optional
    */
    @Override
    public String optional() {
        return worker == null ? UNKNOWN:worker.optional();
    }

    /*
      description 由第三方注入的Channel
      param
      return getChannel
    */
    @Override
    public String getChannel() {
        return worker == null ? UNKNOWN:worker.getChannel();
    }

    /*
      description 由第三方注入的标记id
      param
      return business
    */
    @Override
    public String business() {
        return worker == null ? UNKNOWN:worker.business();
    }
    /*
      description 由第三方注入的UUID
      param
      return UUID
    */
    @Override
    public String getUUID() {
        return worker == null ? UNKNOWN:worker.getUUID();
    }

    /*
      description dpid
      param
      return dpid
    */
    @Override
    public String dpid() {
        return worker == null ? UNKNOWN:worker.dpid();
    }

    @Override
    public String getMagicNumber() {
        return worker == null ? UNKNOWN:worker.getMagicNumber();
    }
}
