/*
 * Receives results of NovaCodeLog.queryLocalLogs, called on a background thread.
 */
package com.dianping.codelog;

import java.util.List;

/**
 * Description: 日志查询监听者
 */
public interface IQueryLogLisnter {

    void onQueryResult(List<String> logs);
}
