/*
 * Process-wide MetricSender for MRN metrics that passes sampling, buffering and flushing to a
 * MetricDataSendHelper. The helper calls back into this class for the request URL and body. Device
 * details captured once in the constructor are passed to MetricUtils.buildPayload with every
 * batch, and each built payload is also written to Logan.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSender;
import com.dianping.monitor.metric.MetricSenderBgTaskMgr;
import com.dianping.monitor.metric.MetricUtils;
import com.dianping.networklog.Logan;

import java.util.ArrayList;
import java.util.List;

class MRNMetricSendManager implements MetricDataSendHelper.Callback, MetricSender {

    private static final String LOG_TAG = "CatMetric/Mrn";

    private static final int apiVersion = 1;
    private static final String[] logTypes = new String[]{"mrnmetrics"};
    /**
     * Copied from BaseMonitorService.DEBUG when the class loads; here it gates the debug logging.
     */
    static boolean debug = BaseMonitorService.DEBUG;

    private final MetricDataSendHelper sendHelper;
    private final List<String> baseInfo = new ArrayList<>();

    private static volatile MRNMetricSendManager instance;

    /**
     * Double-checked locking on the volatile instance. Only the first call's context, version and
     * env are used, and later arguments are ignored. start runs inside the lock, before the
     * instance is returned.
     */
    public static MRNMetricSendManager getInstance(Context context, String mrnVersion, String env) {
        if (instance == null) {
            synchronized (MRNMetricSendManager.class) {
                if (instance == null) {
                    instance = new MRNMetricSendManager(context, mrnVersion, env);
                    instance.start();
                }
            }
        }
        return instance;
    }

    private MRNMetricSendManager(Context context, String mrnVersion, String env) {
        // The order is fixed as platform, app version, system version, model, MRN version and env;
        // buildPayload receives this list unchanged.
        baseInfo.add(MRNUtils.getPlatform());
        baseInfo.add(MRNUtils.getAppVersion(context));
        baseInfo.add(MRNUtils.getSystemVersion());
        baseInfo.add(MRNUtils.getModel());
        baseInfo.add(MRNUtils.orEmpty(mrnVersion));
        baseInfo.add(MRNUtils.orEmpty(env));
        // Batch size and flush delay are read once here, so later config changes do not reach this
        // instance.
        int batchSize = CatGlobalConfig.getMetricBatchSize();
        long flushDelayMillis = CatGlobalConfig.getMetricFlushInterval();
        sendHelper = new MetricDataSendHelper(this, batchSize, flushDelayMillis);
        // Registration happens before start has refreshed the sampling config.
        MetricSenderBgTaskMgr.getInstance().register(this);
    }

    private void start() {
        sendHelper.refreshSamplingConfig();
    }

    @Override
    public int getSampleRate(String key) {
        return sendHelper.getSampleRate(key);
    }

    @Override
    public void addData(MetricData data) {
        sendHelper.addData(data);
    }

    @Override
    public String buildUrl(String token, String unionId) {
        String url = CatConfig.getMetricUrl();
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?");
        builder.append("p=");
        builder.append(token);
        builder.append("&");
        builder.append("v=");
        builder.append(apiVersion);
        if (unionId != null) {
            builder.append("&");
            builder.append("unionId=");
            builder.append(unionId);
        }
        String requestUrl = builder.toString();
        if (debug) {
            Log.d(LOG_TAG, "url URL : " + requestUrl);
        }
        return requestUrl;
    }

    @Override
    public String buildBody(List<MetricData> data) {
        String payload = MetricUtils.buildPayload(baseInfo, data);
        if (debug) {
            Log.d(LOG_TAG, "mrn metric send data: " + payload);
        }
        Logan.write(payload, 5, logTypes);
        return payload;
    }

    @Override
    public void flush() {
        if (debug) {
            Log.d(LOG_TAG, "mrn metric flush.");
        }
        // Makes the helper send whatever it has buffered.
        sendHelper.flush();
    }

}
