/*
 * Reads a video file's metadata and returns one value as a string, or null if reading fails; the
 * retriever is released in either case.
 */
package com.dianping.util;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoUtils {
	public VideoUtils() {
		super();
	}

	public static String getDuration(String filePath) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			return retriever.extractMetadata(9);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			retriever.release();
		}
	}
}
