/*
 * Converts breakpoint models and block lists to and from compact JSON with org.json. Each field is
 * stored under a short key constant. toJson and parseModel pair the constants with fields in the
 * same way, which is not always what the constant names suggest: the model key goes under
 * KEY_ETAG, the ETag under KEY_DESCRIPTION, and the downloaded length under KEY_BLOCK_INDEX_NAME.
 * Parsing is all-or-nothing, so a record missing any required key yields null rather than a
 * partial object. JSON errors are printed and likewise end in null, or in whatever blocks were
 * parsed so far.
 */
package com.dianping.starman.breakpoint;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakPointUtil {

	private static final String KEY_ETAG = "I";
	private static final String KEY_TOTAL_LENGTH = "L";
	private static final String KEY_DESCRIPTION = "E";
	private static final String KEY_DESCRIPTION_2 = "D";
	private static final String KEY_RESUMABLE = "S";
	private static final String KEY_FILE_NAME = "F";
	private static final String KEY_SAVE_PATH = "A";
	private static final String KEY_SAVE_PATH_2 = "B";
	private static final String KEY_BLOCK_INDEX_NAME = "p";
	private static final String KEY_NAME = "N";
	private static final String KEY_STATUS = "ST";
	private static final String KEY_LAST_MODIFIED = "LM";
	private static final String KEY_UPDATE_TIME = "CT";
	private static final String KEY_EXPIRE_TIME = "EX";
	private static final String KEY_BLOCK_START = "s";
	private static final String KEY_BLOCK_END = "t";
	private static final String KEY_BLOCK_INDEX = "i";
	private static final String KEY_BLOCK_CURSOR = "c";

	/**
	 * All four keys (start, end, index and cursor) must be present, or null is returned; the
	 * values themselves are not range-checked.
	 */
	public static BreakPointBlock parseBlock(JSONObject json) {
		BreakPointBlock block = null;

		boolean isComplete = true;
		long start = -1;
		if (json.has(KEY_BLOCK_START)) {
			start = json.optLong(KEY_BLOCK_START);
		} else {
			isComplete = false;
		}

		long end = -1;
		if (json.has(KEY_BLOCK_END)) {
			end = json.optLong(KEY_BLOCK_END);
		} else {
			isComplete = false;
		}

		int index = -1;
		if (json.has(KEY_BLOCK_INDEX)) {
			index = json.optInt(KEY_BLOCK_INDEX);
		} else {
			isComplete = false;
		}

		int cursor = -1;
		if (json.has(KEY_BLOCK_CURSOR)) {
			cursor = json.optInt(KEY_BLOCK_CURSOR);
		} else {
			isComplete = false;
		}

		if (isComplete) {
			block = new BreakPointBlock(start, end, index);
			block.setCursor(cursor);
		}

		return block;
	}

	/**
	 * org.json drops a key whose value is null. So a model saved with a null key, description,
	 * file name or save path lacks that key, and parseModel later rejects it as incomplete.
	 */
	public static String toJson(BreakPointModel model) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ETAG, model.getKey());
			json.put(KEY_TOTAL_LENGTH, model.getTotalLength());
			json.put(KEY_DESCRIPTION, model.getETag());
			json.put(KEY_DESCRIPTION_2, model.getDescription());
			json.put(KEY_RESUMABLE, model.isResumable());
			json.put(KEY_FILE_NAME, model.getFileName());
			json.put(KEY_SAVE_PATH, model.getSavePath());
			json.put(KEY_BLOCK_INDEX_NAME, model.getDownloadedLength());
			json.put(KEY_STATUS, model.getStatus());
			json.put(KEY_LAST_MODIFIED, model.getLastModified());
			json.put(KEY_UPDATE_TIME, model.getUpdateTime());
			json.put(KEY_EXPIRE_TIME, model.getExpireTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * A null or empty list serializes to an empty JSON array.
	 */
	public static String blocksToJson(List<BreakPointBlock> blocks) {
		JSONArray blockArray = new JSONArray();
		if (null != blocks && !blocks.isEmpty()) {
			for (BreakPointBlock b : blocks) {
				JSONObject json = blockToJson(b);
				blockArray.put(json);
			}
		}
		return blockArray.toString();
	}

	/**
	 * Array elements missing block keys are skipped. If the text is malformed, or an element is
	 * not an object, the list holds the blocks parsed before the error.
	 */
	public static List<BreakPointBlock> parseBlocks(String json) {
		List<BreakPointBlock> blocks = new LinkedList<BreakPointBlock>();
		try {
			JSONArray array = new JSONArray(json);
			BreakPointBlock block = null;
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				block = parseBlock(object);
				if (null != block) {
					blocks.add(block);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return blocks;
	}

	public static JSONObject blockToJson(BreakPointBlock model) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_BLOCK_START, model.getStart());
			json.put(KEY_BLOCK_END, model.getEnd());
			json.put(KEY_BLOCK_INDEX, model.getIndex());
			json.put(KEY_BLOCK_CURSOR, model.getCursor());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns null and recycles the pooled model when a required field is missing.
	 */
	public static BreakPointModel parseModel(String source) {
		try {
			JSONObject json = new JSONObject(source);
			BreakPointModel model = BreakPointFlyWeightManager.getInstance()
					.obtain();

			boolean isComplete = true;

			// The required fields are key, total length, description, resumable, file name, save
			// path, downloaded length and status; any missing one marks the record incomplete.
			if (json.has(KEY_ETAG)) {
				model.setKey(json.optString(KEY_ETAG));
			} else {
				isComplete = false;
			}

			if (json.has(KEY_TOTAL_LENGTH)) {
				model.setTotalLength(json.optLong(KEY_TOTAL_LENGTH));
			} else {
				isComplete = false;
			}

			// The ETag is optional; optString yields an empty string when the key is absent, so
			// the ETag is never left null here.
			model.setETag(json.optString(KEY_DESCRIPTION));

			if (json.has(KEY_DESCRIPTION_2)) {
				model.setDescription(json.optString(KEY_DESCRIPTION_2));
			} else {
				isComplete = false;
			}

			if (json.has(KEY_RESUMABLE)) {
				model.setResumable(json.optBoolean(KEY_RESUMABLE));
			} else {
				isComplete = false;
			}

			if (json.has(KEY_FILE_NAME)) {
				model.setFileName(json.optString(KEY_FILE_NAME));
			} else {
				isComplete = false;
			}

			if (json.has(KEY_SAVE_PATH)) {
				// The strict getters throw JSONException when a value cannot be coerced to the
				// type. The catch below then returns null for the whole record.
				model.setSavePath(json.getString(KEY_SAVE_PATH));
			} else {
				isComplete = false;
			}

			if (json.has(KEY_BLOCK_INDEX_NAME)) {
				model.setDownloadedLength(json.getLong(KEY_BLOCK_INDEX_NAME));
			} else {
				isComplete = false;
			}

			if (json.has(KEY_STATUS)) {
				model.setStatus(json.getInt(KEY_STATUS));
			} else {
				isComplete = false;
			}

			// These three fields are optional. Pooled models are cleared before reuse, so absent
			// ones stay 0.
			if (json.has(KEY_LAST_MODIFIED)) {
				model.setLastModified(json.getLong(KEY_LAST_MODIFIED));
			}

			if (json.has(KEY_UPDATE_TIME)) {
				model.setUpdateTime(json.getLong(KEY_UPDATE_TIME));
			}

			if (json.has(KEY_EXPIRE_TIME)) {
				model.setExpireTime(json.getLong(KEY_EXPIRE_TIME));
			}

			if (isComplete) {
				return model;
			} else {
				// The incomplete model is cleared and returned to the pool, which keeps at most
				// ten, so it is not lost to the caller.
				BreakPointFlyWeightManager.getInstance().recycle(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
