/*
 * Lists the signed-in user's booking orders, optionally filtered by status, and mirrors them in
 * the local order table. The status sets both the server "filter" parameter and a local query,
 * shared by local() and clear(), so a refresh replaces the orders of that status. Freshness is
 * kept per user and status in preferences, not per row. The cache is valid only when the local
 * query returns something and the last full store is at most thirty minutes old.
 */
package com.sankuai.model.hotel.request.booking;

import a.a.a.QueryBuilder;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.model.Clock;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.hotel.dao.BookingOrder;
import com.sankuai.model.hotel.dao.BookingOrderDao;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BookingOrderListRequest extends TokenBookingRequestBase<List<BookingOrder>> {

    /**
     * This set is kept across calls; getRequestParams swaps the token entry in place, so it holds
     * at most one filter and one token.
     */
    private final Set<BasicNameValuePair> params = new LinkedHashSet<BasicNameValuePair>();

    protected static final String PATH = "%d/order/search";
    private Status status;
    private int start;
    private int limit;
    private String fields;

    public BookingOrderListRequest(Status status) {
        super();
        this.status = status;
        // ALL sends no filter, and its local query has no condition.
        if (status != Status.ALL) {
            params.add(new BasicNameValuePair("filter", status.name));
        }
    }


    @Override
    protected HttpUriRequest genHttpRequest() {
        return new HttpGet(getUrl());
    }

    public String getUrl() {
        Uri.Builder builder = Uri.parse("https://api.travel-app.example/hotel/v2/zl/user").buildUpon();
        builder.appendEncodedPath(String.format(PATH, accountProvider.getUserId()));
        for (BasicNameValuePair nameValuePair : getRequestParams()) {
            builder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
        }

        // Paging is sent only when limit is positive, and start alone is ignored. Example: start
        // 20 and limit 10 add offset=20&limit=10.
        if (limit > 0) {
            builder.appendQueryParameter("offset", String.valueOf(start));
            builder.appendQueryParameter("limit", String.valueOf(limit));
        }
        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields);
        }
        return builder.build().toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        // Any earlier token is removed before the current one is added, so repeated calls never
        // leave two token pairs.
        for (Iterator<BasicNameValuePair> it = params.iterator(); it.hasNext(); ) {
            if ("token".equals(it.next().getName())) {
                it.remove();
            }
        }
        params.add(new BasicNameValuePair("token", accountProvider.getToken()));
        return params;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    @Override
    protected List<BookingOrder> local() {
        QueryBuilder<BookingOrder> qb = getDaoSession().getBookingOrderDao().queryBuilder();
        // REFUND matches refund status 3; PAID matches status 5, 7 or 8; UNPAID matches status 1
        // or 3. Any other status adds no condition.
        if (status == Status.REFUND) {
            qb.where(BookingOrderDao.Properties.RefundStatus.eq(3));
        } else if (status == Status.PAID) {
            qb.where(BookingOrderDao.Properties.Status.in(5, 7, 8));
        } else if (status == Status.UNPAID) {
            qb.where(BookingOrderDao.Properties.Status.in(1, 3));
            // UNPAID returns here, so it skips the CreateTime ordering that the other statuses
            // get, which is ascending.
            return qb.list();
        }
        return qb.orderBy(BookingOrderDao.Properties.CreateTime).list();
    }

    @Override
    protected void store(List<BookingOrder> data) {
        // Deletion runs first even for a null or empty response, so the slice for this status is
        // emptied whenever store runs.
        clear();
        // partial responses (restricted fields) are not cached
        if (TextUtils.isEmpty(fields)) {
            // The timestamp is written even for an empty list, but isLocalValid still treats an
            // empty slice as stale.
            preferences.edit().putLong(makeModifiedKey(), Clock.currentTimeMillis()).commit();
            if (!CollectionUtils.isEmpty(data)) {
                for (BookingOrder order : data) {
                    order.setLastModified(Clock.currentTimeMillis());
                }
                // All rows are written in one transaction.
                getDaoSession().getBookingOrderDao().insertOrReplaceInTx(data);
            }
        }
    }

    public static boolean isUsed(BookingOrder order) {
        // True only for a non-null check-in status of 3, 4 or 5; null gives false.
        return (order.getCheckinStatus() != null) &&
                (order.getCheckinStatus() == 3 ||
                        order.getCheckinStatus() == 4 ||
                        order.getCheckinStatus() == 5);
    }

    protected String makeModifiedKey() {
        // Example: user 12 gives "12-<status name>-modified", so each user and status pair has its
        // own timestamp.
        return String.format("%d-%s-modified", accountProvider.getUserId(), status.name);
    }

    private void clear() {
        // Uses the same conditions as local(), so store() removes exactly the rows that local()
        // would return.
        QueryBuilder<BookingOrder> qb = getDaoSession().getBookingOrderDao().queryBuilder();
        if (status == Status.REFUND) {
            qb.where(BookingOrderDao.Properties.RefundStatus.eq(3));
        } else if (status == Status.PAID) {
            qb.where(BookingOrderDao.Properties.Status.in(5, 7, 8));
        } else if (status == Status.UNPAID) {
            qb.where(BookingOrderDao.Properties.Status.in(1, 3));
        }
        List<BookingOrder> exitedOrders = qb.list();
        if (!CollectionUtils.isEmpty(exitedOrders)) {
            getDaoSession().getBookingOrderDao().deleteInTx(exitedOrders);
        }
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        boolean needReload = CollectionUtils.isEmpty(local());

        // With no stored timestamp the default of 0 makes the age exceed thirty minutes, so the
        // first load always goes to the network.
        long modifiedTs = preferences.getLong(makeModifiedKey(), 0);
        return !needReload && !(Clock.currentTimeMillis() - modifiedTs > 1800000L);
    }

}
