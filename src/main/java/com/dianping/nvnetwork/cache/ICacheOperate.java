package com.dianping.nvnetwork.cache;

import com.dianping.dataservice.cache.impl.Cache;

/**
 * Storage backend for cached responses. Callers treat a saveCache result above 0 as success.
 */
public interface ICacheOperate {

  int saveCache(Cache cache);

  Cache getCache(String key);

  void clearCache();

  void removeCache(String key);

}
