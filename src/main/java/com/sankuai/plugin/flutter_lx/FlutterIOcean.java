package com.sankuai.plugin.flutter_lx;

/**
 * One analytics event built by FlutterOceanBuilder, sent as the kind that each method names.
 */
public interface FlutterIOcean {
    void sendModelView();

    void sendModelClick();

    void sendModelEdit();

    void sendBizOrder();

    void sendBizPay();

    void sendSystemCheck();
}
