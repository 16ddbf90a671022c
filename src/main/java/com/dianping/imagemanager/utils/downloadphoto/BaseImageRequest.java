/*
 * Holds the shared state of an image request: source URL and ImageUri, version, processor, cache
 * bucket, expiry, priority, sample size and a bit set of behaviour flags. Subclasses supply the
 * three key computations. The public getters compute each key on first use and keep it, so version
 * and processor should be set before any key getter is called. Every flag query goes through
 * hasFlag.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public abstract class BaseImageRequest {
	/**
	 * Each flag is one bit so flags combine with |; setFlags replaces the whole set, while
	 * setDiskCacheEnabled changes only FLAG_DISABLE_DISK.
	 */
	public static final int FLAG_MEMORY_CACHE = 0b00000001;
	public static final int FLAG_DISK_CACHE = 0b00000010;
	public static final int FLAG_DISABLE_DISK = 0b00000100;
	public static final int FLAG_FORCE_NETWORK = 0b00001000;
	public static final int FLAG_FORCE_REFRESH = 0b00010000;
	public static final int FLAG_NO_RETRY = 0b00100000;
	/**
	 * equals FLAG_FORCE_REFRESH | FLAG_NO_RETRY.
	 */
	public static final int FLAG_REFRESH_AND_RETRY = 0b00110000;
	public static final int FLAG_LOCAL_ONLY = 0b01000000;
	public static final int FLAG_PRELOAD = 0b10000000;
	public static final int FLAG_SYNC = 0b100000000;
	/**
	 * default flags: FLAG_MEMORY_CACHE | FLAG_DISK_CACHE | FLAG_DISABLE_DISK |
	 * FLAG_FORCE_NETWORK | FLAG_LOCAL_ONLY.
	 */
	public static final int DEFAULT_FLAGS = 0b1001111;

	/**
	 * Cached results of the compute methods; null means not yet computed, and a compute method
	 * that stores null is called again on every get.
	 */
	protected String cacheKey;
	protected String processedKey;
	protected String fileKey;

	private String url;
	private ImageUri uri;
	protected int version;
	protected ImageProcessor processor;
	protected CacheBucket cacheBucket;
	protected long expireTime;
	protected int priority;
	private int flags;
	/**
	 * -1 marks that no sample size was chosen.
	 */
	protected int sampleSize = -1;

	private boolean immediate = false;

	public BaseImageRequest(String url, ImageUri uri) {
		this.url = url;
		this.uri = uri;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	protected abstract void computeProcessedKey();

	public void setCacheBucket(CacheBucket cacheBucket) {
		this.cacheBucket = cacheBucket;
	}

	public void setProcessor(ImageProcessor processor) {
		this.processor = processor;
	}

	/**
	 * Enabling clears FLAG_DISABLE_DISK and disabling sets it; FLAG_DISK_CACHE is left as it is.
	 */
	public void setDiskCacheEnabled(boolean diskCacheEnabled) {
		if (diskCacheEnabled) {
			this.flags &= ~FLAG_DISABLE_DISK;
		} else {
			this.flags |= FLAG_DISABLE_DISK;
		}
	}

	protected abstract void computeFileKey();

	public void setVersion(int version) {
		this.version = version;
	}

	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
	}

	protected abstract void computeCacheKey();

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public int getPriority() {
		return priority;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * True when any bit of the mask is set, so a two-bit mask such as FLAG_REFRESH_AND_RETRY
	 * matches when only one of its bits is present.
	 */
	protected boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public ImageProcessor getProcessor() {
		return processor;
	}

	public long getExpireTime() {
		// Without FLAG_DISK_CACHE the stored expiry is hidden and 0 is returned, which also
		// changes the network cache key built from this value.
		return isDiskCache() ? expireTime : 0;
	}

	public CacheBucket getCacheBucket() {
		return cacheBucket;
	}

	public String getUrl() {
		return url;
	}

	public ImageUri getUri() {
		return uri;
	}

	/**
	 * The first call fixes the key, so a later setVersion or setProcessor does not change what
	 * this returns.
	 */
	public String getProcessedKey() {
		if (processedKey == null) {
			computeProcessedKey();
		}
		return processedKey;
	}

	public String getFileKey() {
		if (fileKey == null) {
			computeFileKey();
		}
		return fileKey;
	}

	public String getCacheKey() {
		if (cacheKey == null) {
			computeCacheKey();
		}
		return cacheKey;
	}

	public int getFlags() {
		return flags;
	}

	public boolean isMemoryCache() {
		return hasFlag(FLAG_MEMORY_CACHE);
	}

	public boolean isDiskCache() {
		return hasFlag(FLAG_DISK_CACHE);
	}

	public boolean isLocalOnly() {
		return hasFlag(FLAG_LOCAL_ONLY);
	}

	/**
	 * DEFAULT_FLAGS contains FLAG_LOCAL_ONLY, so a request left on the default flags reports false
	 * here.
	 */
	public boolean isRemote() {
		return !hasFlag(FLAG_LOCAL_ONLY);
	}

	public boolean isPreload() {
		return hasFlag(FLAG_PRELOAD);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + url;
	}

	public boolean isImmediate() {
		return immediate;
	}
}
