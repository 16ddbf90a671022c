/*
 * Describes an image request whose keys come from the URL alone. It is built through a nested
 * Builder that starts from DEFAULT_FLAGS and changes one shared instance. The processed key adds
 * the version and any processor key, the cache key is the bare URL, and there is no file key, so
 * getFileKey() yields null.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class AssetImageRequest extends BaseImageRequest {

	private AssetImageRequest(String url, ImageUri uri) {
		super(url, uri);
	}

	@Override
	protected void computeProcessedKey() {
		// With url "a.png", version 2 and no processor this gives "a.png_2"; with a processor
		// whose key is "k" it gives "a.png_2_k".
		processedKey = processor == null ? getUrl() + "_" + version : getUrl()
				+ "_" + version + "_" + processor.getKey();
	}

	@Override
	protected void computeFileKey() {
		fileKey = null;
	}

	@Override
	protected void computeCacheKey() {
		// The version is not part of this key, so two requests for the same URL with different
		// versions share one cache entry.
		cacheKey = getUrl();
	}

	public static class Builder {

		private final AssetImageRequest request;

		public Builder(String url, ImageUri uri) {
			request = new AssetImageRequest(url, uri);
			request.setFlags(DEFAULT_FLAGS);
		}

		public Builder withVersion(int version) {
			request.setVersion(version);
			return this;
		}

		public Builder withProcessor(ImageProcessor processor) {
			request.setProcessor(processor);
			return this;
		}

		/**
		 * Returns the same object the setters changed, so calling more with-methods after build()
		 * still alters the returned request.
		 */
		public AssetImageRequest build() {
			return request;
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
