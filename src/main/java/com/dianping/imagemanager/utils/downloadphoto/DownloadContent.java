/*
 * Carries the outcome of one load: either a success with a content type and payload (bitmap,
 * bytes, file path or animated decoder) or a failure with a status code. Setters return this so
 * results can be filled in as a chain, and setBitmap and setPath also derive width, height and
 * file size.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;

public class DownloadContent {
	public static final int STATUS_NONE = -1;
	public static final int STATUS_OK = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_CANCELLED = 2;
	public static final int STATUS_RETRY = 3;
	public static final int STATUS_FAILED = 4;

	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_BITMAP = 0;
	public static final int TYPE_BYTES = 1;
	public static final int TYPE_BYTES_ALT = 2;
	public static final int TYPE_PATH = 3;

	/**
	 * -1 until a rotation is set.
	 */
	private int rotation = -1;
	private long duration;
	private String path;
	private Bitmap bitmap;
	private AnimatedImageDecoder decoder;
	private int statusCode;
	private byte[] bytes;
	private int contentType;
	private ImageTypeHelper.ImageType imageType = ImageTypeHelper.ImageType.UNKNOWN;
	private long fileSize;
	private boolean success;

	/**
	 * Public fields; setBitmap fills width and height, and the others are written directly by
	 * callers.
	 */
	public int width;
	public int height;
	public int frameCount;
	public int loopCount;
	public float scale;

	/**
	 * The second argument means two things: on success it is stored as the content type and
	 * statusCode stays 0, which equals STATUS_OK; on failure it is the status code and contentType
	 * stays 0, which equals TYPE_BITMAP.
	 */
	public DownloadContent(boolean success, int status) {
		this.success = success;
		if (success) {
			contentType = status;
		} else {
			statusCode = status;
		}
	}

	/**
	 * Always a failure; contentType keeps its default of 0.
	 */
	public DownloadContent(int statusCode) {
		this.statusCode = statusCode;
		success = false;
	}

	public DownloadContent setRotation(int rotation) {
		this.rotation = rotation;
		return this;
	}

	public DownloadContent setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public DownloadContent setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap leaves width and height as they were.
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		return this;
	}

	public DownloadContent setDecoder(AnimatedImageDecoder decoder) {
		this.decoder = decoder;
		return this;
	}

	public DownloadContent setImageType(ImageTypeHelper.ImageType imageType) {
		this.imageType = imageType;
		return this;
	}

	public DownloadContent setPath(String path) {
		this.path = path;
		// fileSize is updated only for a non-empty path naming an existing regular file; a
		// directory, a missing file or an empty path leaves the previous size, which is 0 if never
		// set.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				fileSize = file.length();
			}
		}
		return this;
	}

	public DownloadContent setBytes(byte[] bytes) {
		this.bytes = bytes;
		return this;
	}

	/**
	 * Returns the bitmap, bytes or path, depending on the content type.
	 */
	@Deprecated
	public Object getContent() {
		// TYPE_UNKNOWN falls back to the bitmap, and TYPE_PATH or any other unlisted type returns
		// the path; the decoder is never returned here.
		switch (contentType) {
		case TYPE_UNKNOWN:
		case TYPE_BITMAP:
			return bitmap;
		case TYPE_BYTES:
		case TYPE_BYTES_ALT:
			return bytes;

		default:
			return path;
		}
	}

	public int getContentType() {
		return contentType;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getRotation() {
		return rotation;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public AnimatedImageDecoder getDecoder() {
		return decoder;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public ImageTypeHelper.ImageType getImageType() {
		return imageType;
	}

	public long getDuration() {
		return duration;
	}
}
