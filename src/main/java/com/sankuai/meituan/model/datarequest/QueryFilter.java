/*
 * Holds query filter pairs in insertion order and writes each pair onto an Android Uri.Builder as
 * a query parameter.
 */
package com.sankuai.meituan.model.datarequest;

import android.net.Uri;

import com.sankuai.meituan.model.NoProguard;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询过滤条件，比如根据类别筛选等
 * 
 */
@NoProguard
@SuppressWarnings("rawtypes")
public class QueryFilter extends LinkedHashMap<String, String> {

	public QueryFilter() {
		super();
	}
	
	public QueryFilter(Map<? extends String, ? extends String> map) {
        super(map);
    }

	@SuppressWarnings("unchecked")
    public void appendToUri(Uri.Builder builder) {
        // A LinkedHashMap iterates in insertion order, so the parameters follow the order of their
        // first put; putting a key again replaces its value but keeps its place.
        for (Iterator iterator = entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> filter = (Map.Entry<String, String>)iterator.next();
            builder.appendQueryParameter(filter.getKey(), filter.getValue());
        }

    }
}
