/*
 * Describes a request for a locally addressed image that also carries a decode mode. It is built
 * through a nested Builder that starts from DEFAULT_FLAGS. Its processed and cache keys both
 * include the version, and it has no file key.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class LocalImageRequest extends BaseImageRequest {

	/**
	 * Defaults to 0; its meaning is left to the code that reads getDecodeMode.
	 */
	private int decodeMode;

	private LocalImageRequest(String url, ImageUri uri) {
		super(url, uri);
	}

	@Override
	protected void computeProcessedKey() {
		// Same format as the asset request: url, version and optional processor key joined by
		// underscores.
		processedKey = processor == null ? getUrl() + "_" + version : getUrl()
				+ "_" + version + "_" + processor.getKey();
	}

	@Override
	protected void computeFileKey() {
		fileKey = null;
	}

	@Override
	protected void computeCacheKey() {
		// Unlike the asset request the version is included, so "a.png" at version 3 gets the cache
		// key "a.png_3" and a version bump misses the old entry.
		cacheKey = getUrl() + "_" + version;
	}

	public void setDecodeMode(int decodeMode) {
		this.decodeMode = decodeMode;
	}

	public int getDecodeMode() {
		return decodeMode;
	}

	public static class Builder {

		private final LocalImageRequest request;

		/**
		 * Parses the URL into an ImageUri itself; the two-argument form takes a prebuilt one.
		 */
		public Builder(String url) {
			request = new LocalImageRequest(url, new ImageUri(url));
			request.setFlags(DEFAULT_FLAGS);
		}

		public Builder(String url, ImageUri uri) {
			request = new LocalImageRequest(url, uri);
			request.setFlags(DEFAULT_FLAGS);
		}

		public Builder withDecodeMode(int decodeMode) {
			request.setDecodeMode(decodeMode);
			return this;
		}

		public Builder withProcessor(ImageProcessor processor) {
			request.setProcessor(processor);
			return this;
		}

		public LocalImageRequest build() {
			return request;
		}

		public Builder withVersion(int version) {
			request.setVersion(version);
			return this;
		}

		public Builder withPriority(int priority) {
			request.setPriority(priority);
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
