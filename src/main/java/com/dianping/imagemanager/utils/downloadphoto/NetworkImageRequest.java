/*
 * Describes a request for a remote image, adding an expiry, a tag, a prefer-cache switch and
 * queries for the network-related flags. Its keys derive from the URL: the processed key adds an
 * optional processor key, the file key is the MD5 of the URL, and the cache key appends the
 * effective expiry. The nested Builder presets a 15-day expiry and DEFAULT_FLAGS, and copies the
 * loader's debug mode into preferCache.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.GenericImageLoader;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.MD5Utils;

public class NetworkImageRequest extends BaseImageRequest {

	/**
	 * 15 days in milliseconds: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000.
	 */
	public static final long DEFAULT_EXPIRE_MILLIS = 15L * 24 * 60 * 60 * 1000;

	private String tag;
	private boolean preferCache = false;

	private NetworkImageRequest(String url, ImageUri uri) {
		super(url, uri);
	}

	public boolean isPreferCache() {
		return preferCache;
	}

	@Override
	protected void computeProcessedKey() {
		// The version plays no part here, unlike in the local and asset requests.
		processedKey = processor == null ? getUrl() : getUrl() + "_"
				+ processor.getKey();
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	protected void computeFileKey() {
		// A null URL yields null, which makes getFileKey recompute on every call.
		fileKey = getUrl() == null ? null : MD5Utils.md5(getUrl());
	}

	@Override
	protected void computeCacheKey() {
		cacheKey = getUrl() + getExpireTime();
	}

	public void setPreferCache(boolean preferCache) {
		this.preferCache = preferCache;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Reads FLAG_DISABLE_DISK directly; the default flags include it, so a default request reports
	 * disk disabled even though FLAG_DISK_CACHE is also set.
	 */
	public boolean isDiskDisabled() {
		return hasFlag(FLAG_DISABLE_DISK);
	}

	public boolean isForceNetwork() {
		return hasFlag(FLAG_FORCE_NETWORK);
	}

	public boolean isForceRefresh() {
		return hasFlag(FLAG_FORCE_REFRESH);
	}

	public boolean isNoRetry() {
		return hasFlag(FLAG_NO_RETRY);
	}

	public static class Builder {

		private final NetworkImageRequest request;

		public Builder(String url) {
			request = new NetworkImageRequest(url, new ImageUri(url));
			request.setExpireTime(DEFAULT_EXPIRE_MILLIS);
			request.setCacheBucket(CacheBucket.DEFAULT);
			// withFlags later replaces these flags entirely, so calling it after
			// withDiskCacheEnabled discards that setting.
			request.setFlags(DEFAULT_FLAGS);
			// The loader flag (DPImageEnvironment.setLoaderEnabled) picks the Starman loader.
			request.setPreferCache(GenericImageLoader.getInstance().isDebugMode());
		}

		/**
		 * Unlike the single-argument constructor this one sets no cache bucket, so it stays null
		 * unless withCacheBucket is called.
		 */
		public Builder(String url, ImageUri uri) {
			request = new NetworkImageRequest(url, uri);
			request.setExpireTime(DEFAULT_EXPIRE_MILLIS);
			request.setFlags(DEFAULT_FLAGS);
			// preferCache takes the loader's debug mode as it is when the builder is created.
			request.setPreferCache(GenericImageLoader.getInstance().isDebugMode());
		}

		public Builder withVersion(int version) {
			request.setVersion(version);
			return this;
		}

		public Builder withExpireTime(long expireTime) {
			request.setExpireTime(expireTime);
			return this;
		}

		public Builder withCacheBucket(CacheBucket bucket) {
			request.setCacheBucket(bucket);
			return this;
		}

		public Builder withProcessor(ImageProcessor processor) {
			request.setProcessor(processor);
			return this;
		}

		public Builder withTag(String tag) {
			request.setTag(tag);
			return this;
		}

		public Builder withDiskCacheEnabled(boolean enabled) {
			request.setDiskCacheEnabled(enabled);
			return this;
		}

		public NetworkImageRequest build() {
			return request;
		}

		public Builder withPriority(int priority) {
			request.setPriority(priority);
			return this;
		}

		public Builder withImmediate(boolean immediate) {
			request.setImmediate(immediate);
			return this;
		}

		public Builder withSampleSize(int sampleSize) {
			request.setSampleSize(sampleSize);
			return this;
		}

		public Builder withFlags(int flags) {
			request.setFlags(flags);
			return this;
		}
	}
}
