/*
 * Builds statistics events as maps from string keys to values and writes them to the "yoda"
 * statistics channel. A model comes from a caller's map or from an ICollection, whose seven
 * getters fill fixed keys. report() writes a model only when it has a "bid", passing the
 * "pageInfoKey" and "cid" values as strings alongside the whole map. ICollectionImpl is a plain
 * holder for those values with chaining setters. ErrorStorage turns failures into events under the
 * bid "yoda_error", logging each one before it reports it.
 */
package com.meituan.android.yoda.model;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.MFLog;

import java.util.HashMap;
import java.util.Map;

/**
 * One statistics event of a verification page: a bid with the page's values, written to the
 * statistics channel on report().
 */
public final class StatisticsModel {
    private static final String CHANNEL = "yoda";

    private final Map<String, Object> params;

    private StatisticsModel(Map<String, Object> params) {
        // A null map becomes an empty one, so report() never calls get on null. The given map is
        // kept rather than copied, so later changes to it show up in the report.
        this.params = params == null ? new HashMap<String, Object>() : params;
    }

    /**
     * A null or bid-less map gives a model whose report() writes nothing.
     */
    public static StatisticsModel create(Map<String, Object> params) {
        return new StatisticsModel(params);
    }

    /**
     * The event of a view that carries its own statistics values.
     */
    public static StatisticsModel of(ICollection collection) {
        HashMap<String, Object> params = new HashMap<>(8);
        // Every key is put even when its value is null, so an ICollection with no bid yields a
        // model that report() skips.
        params.put("bid", collection.getBid());
        params.put("cid", collection.getPageCid());
        params.put("pageInfoKey", collection.getPageInfoKey());
        params.put("requestCode", collection.getRequestCode());
        params.put("action", collection.getAction());
        params.put("confirmType", collection.getConfirmType());
        params.put("duration", collection.getPageDuration());
        return new StatisticsModel(params);
    }

    public void report() {
        Object bid = params.get("bid");
        // Without a bid the event is dropped silently and nothing reaches the channel.
        if (bid == null) {
            return;
        }
        Object key = params.get("pageInfoKey");
        Object cid = params.get("cid");
        // The page key and cid are passed as strings, or as null when absent. The full map,
        // including bid and the other keys, goes along unchanged.
        Statistics.getChannel(CHANNEL).writeModelView(key == null ? null : key.toString(), bid.toString(), params,
                cid == null ? null : cid.toString());
    }

    /**
     * The statistics values that a view or page carries.
     */
    public interface ICollection {
        ICollection setPageDuration(long pageDuration);

        ICollection setConfirmType(int confirmType);

        ICollection setBid(String bid);

        ICollection setPageCid(String cid);

        ICollection setPageInfoKey(String bizKey);

        ICollection setRequestCode(String requestCode);

        ICollection setAction(String action);

        String getAction();

        String getBid();

        int getConfirmType();

        String getPageCid();

        long getPageDuration();

        String getPageInfoKey();

        String getRequestCode();
    }

    /**
     * Each setter stores its value and returns this, so calls chain, as in new
     * ICollectionImpl().setBid(b).setAction(a). Unset strings read as null and unset numbers as 0.
     */
    public static class ICollectionImpl implements ICollection {
        private long pageDuration;
        private int confirmType;
        private String bid;
        private String pageCid;
        private String pageInfoKey;
        private String requestCode;
        private String action;

        @Override
        public ICollection setPageDuration(long pageDuration) {
            this.pageDuration = pageDuration;
            return this;
        }

        @Override
        public ICollection setConfirmType(int confirmType) {
            this.confirmType = confirmType;
            return this;
        }

        @Override
        public ICollection setBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public ICollection setPageCid(String cid) {
            this.pageCid = cid;
            return this;
        }

        @Override
        public ICollection setPageInfoKey(String bizKey) {
            this.pageInfoKey = bizKey;
            return this;
        }

        @Override
        public ICollection setRequestCode(String requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public ICollection setAction(String action) {
            this.action = action;
            return this;
        }

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public String getBid() {
            return bid;
        }

        @Override
        public int getConfirmType() {
            return confirmType;
        }

        @Override
        public String getPageCid() {
            return pageCid;
        }

        @Override
        public long getPageDuration() {
            return pageDuration;
        }

        @Override
        public String getPageInfoKey() {
            return pageInfoKey;
        }

        @Override
        public String getRequestCode() {
            return requestCode;
        }
    }

    /**
     * Failures the SDK meets on its way (a page it can't show, an answer it can't read), written to
     * the log and the statistics channel.
     */
    public static final class ErrorStorage {
        /**
         * Created at class initialization. The private constructor keeps it the only instance.
         */
        private static final ErrorStorage INSTANCE = new ErrorStorage();

        private ErrorStorage() {
        }

        public static ErrorStorage getInstance() {
            return INSTANCE;
        }

        /**
         * Builds a fresh map on each call, so records share no state. source is reduced to its
         * class's simple name, for example a fragment becomes its class name, and null stays null.
         */
        public void record(String message, Object source, String extra) {
            HashMap<String, Object> params = new HashMap<>(4);
            params.put("bid", "yoda_error");
            params.put("message", message);
            params.put("source", source == null ? null : source.getClass().getSimpleName());
            params.put("extra", extra);
            MFLog.logError("ErrorStorage", params.toString());
            // Logged first, then reported. Because bid is always set here, report() never drops
            // these events.
            create(params).report();
        }

        public void reportError(Error error, Object source, int code, String extra) {
            // Formats the message as code:message (code). For example, error code 121, message
            // "timeout" and code 3 give "121:timeout (3)". A null error gives a null message but
            // still records the source and extra.
            record(error == null ? null : error.code + ":" + error.message + " (" + code + ")", source, extra);
        }
    }
}
