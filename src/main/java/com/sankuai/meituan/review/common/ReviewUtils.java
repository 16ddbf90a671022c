/*
 * Static helpers for a review-writing screen: density conversion, camera rotation math from
 * Camera.CameraInfo, choosing file locations for captured photos, serialising image tags to JSON
 * with Gson, and handling '#…#' hashtags in review text. Every hashtag helper pairs '#' characters
 * left to right, so one '#' opens a tag and the next closes it; they differ in how an unclosed
 * trailing tag is treated. buildReviewTipText and getWordCountText turn the text length, image
 * count and thresholds into prompts built from string resources, and buildReviewTipText colours
 * fixed character ranges through applyRedSpan. The date formatter is the only shared state.
 */
package com.sankuai.meituan.review.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.meituan.common.R;
import com.sankuai.meituan.review.image.bean.ImageResource;
import com.sankuai.meituan.review.utils.EasyReadDataFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReviewUtils {

    /**
     * Timestamp pattern for generated picture names; two names made within the same second are
     * identical.
     */
    public static final EasyReadDataFormat.SyncSimpleDateFormat fileNameFormat = new EasyReadDataFormat.SyncSimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * The cast truncates toward zero, e.g. density 1.5 and 3 dp give 4.5, returned as 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Also truncates, e.g. 5 px at density 2.0 gives 2.5, returned as 2.
     */
    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps maxLength-1 characters and appends three dots, so a cut result is maxLength+2 long,
     * e.g. ("abcdef", 4) gives "abc..."; null and short text come back unchanged, and maxLength
     * must be at least 1 when text is longer.
     */
    public static String truncateWithEllipsis(String text, int maxLength) {
        return (text == null || text.length() <= maxLength) ? text : (text.substring(0, maxLength - 1) + "...");
    }

    /**
     * Returns the sensor's mounting angle in degrees as reported by CameraInfo.orientation,
     * without regard to the current display rotation.
     */
    @TargetApi(9)
    public static int getCameraOrientation(Activity activity, int cameraId) {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }

    @TargetApi(9)
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // Any unrecognised rotation value leaves degrees at 0.
            default:
                break;
        }

        int result;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Example: front camera at 270 with the display at 90 gives (270+90)%360 = 0.
            result = (cameraInfo.orientation + degrees) % 360;
            // The front camera's image is mirrored, so the summed angle is negated; the outer
            // modulo turns 360 back into 0.
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the operand non-negative before the modulo, e.g. back camera at 90
            // with display at 270 gives (90-270+360)%360 = 180.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public static int getCameraPhotoRotation(int cameraId, int pictureOrientation) {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        // Rounds to the nearest multiple of 90: 44 gives 89/90*90 = 0, 50 gives 95/90*90 = 90, and
        // 350 gives 360, which the modulo below folds like 0.
        int orientation = (pictureOrientation + 45) / 90 * 90;

        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front and back cameras combine the angles with opposite signs, e.g. sensor 270 and
            // orientation 90 gives 180 for front and 0 for back.
            result = (cameraInfo.orientation - orientation + 360) % 360;
        } else {
            result = (cameraInfo.orientation + orientation) % 360;
        }
        return result;
    }

    /**
     * Returns a file: Uri under the public Pictures "meituan" folder, or null when external
     * storage is unavailable; the file itself is not created.
     */
    public static Uri newImageFileUri() {
        File file = getMeituanPictureFile(fileNameFormat.format(new Date()));
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Registers the would-be picture path with MediaStore through the DATA column and returns the
     * content Uri from insert; returns null when no path could be chosen.
     */
    public static Uri insertImageToMediaStore(Context context) {
        File file = ReviewUtils.getMeituanPictureFile(fileNameFormat.format(new Date()));
        if (file == null) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return cr.insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a file named name inside Pictures/meituan, creating the folder on first use.
     */
    public static File getMeituanPictureFile(String name) {
        if (!isExternalStorageMounted()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meituan");
        if (!dir.exists()) {
            boolean res = dir.mkdirs();
            if(!res){
                // Returns null rather than a path in a folder that could not be created.
                return null;
            }
        }
        return new File(dir.getPath() + File.separator + name);
    }

    /**
     * Builds a path in the app's own external files folder under "take_pic"; returns null when
     * context is null or storage is not mounted.
     */
    public static File getTakePicFile(Context context, String fileName) {
        File dir;
        File tempFile = null;
        String path = "";
        if (context != null && isExternalStorageReady()) {
            dir = context.getExternalFilesDir(null);
            if (dir != null) {
                path = dir.getAbsolutePath();

                String fileDir = path + File.separator + "take_pic";
                File cacheDir = new File(fileDir);
                if (!cacheDir.exists()) {
                    // The result of mkdir is not checked here, so the returned path may point into
                    // a folder that does not exist.
                    cacheDir.mkdir();
                }
                path = cacheDir.getAbsolutePath();
            }
            tempFile = new File(path + File.separator + fileName);
        }
        return tempFile;
    }

    public static boolean isExternalStorageReady() {
        // Any exception from reading the storage state is treated as storage not ready.
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Produces a JSON object keyed by picture id string, e.g. id 12 with category 3 and
	 * description "x" plus id 15 with category 0 give {"12":{"category":3,"title":"x"},"15":{}}.
	 */
	public static String buildImageTagJson(ArrayList<ImageResource> imageResources) {
		Gson gson = new Gson();
		JsonObject jsonObject = new JsonObject();
		for(ImageResource imageResource:imageResources) {
			int picId =  (imageResource.imageInfo != null) ? imageResource.imageInfo.getId() : -1;
			// Images without imageInfo get id -1 and are left out; a later image with the same id
			// replaces the earlier entry.
			if(picId!=-1) {
				JsonObject tagObject = new JsonObject();
				int tagCategory = imageResource.getTagCategory();
				// A non-positive category leaves the tag object empty but the id is still written.
				if(tagCategory > 0) {
					tagObject.addProperty("category", tagCategory);
					tagObject.addProperty("title", imageResource.getTagDesc());
				}
				jsonObject.add(String.valueOf(picId), tagObject);
			}
		}
		return gson.toJson(jsonObject);
	}

    /**
     * Returns each closed tag with both '#' characters, e.g. "a#bc#d" gives ["#bc#"]; an unclosed
     * trailing tag is dropped and empty input yields null, not an empty list.
     */
    public static List<String> parseHashtags(String content) {
        if (TextUtils.isEmpty(content)) return null;

        List<String> hashtags = new ArrayList<String>();
        boolean begin = false;
        StringBuffer sb = null;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == '#') {
                if (begin) {
                    // The closing '#' is appended here because begin is switched off before the
                    // append on the later line runs.
                    sb.append(content.charAt(i));
                    hashtags.add(sb.toString());
                } else {
                    sb = new StringBuffer();
                }
                // Toggling before the append below is what lets the opening '#' land in the
                // buffer.
                begin = !begin;
            }

            if (begin) sb.append(content.charAt(i));
        }
        return hashtags;
    }

    public static void highlightHashtags(Editable editable, int color) {
        // Clears every foreground and background colour span in the text, not just earlier
        // highlights, then colours each closed '#…#' pair.
        if (TextUtils.isEmpty(editable)) return;

        ForegroundColorSpan[] foregroundSpans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        for (int i = 0; i < foregroundSpans.length; i++) {
            editable.removeSpan(foregroundSpans[i]);
        }

        BackgroundColorSpan[] backgroundSpans = editable.getSpans(0, editable.length(), BackgroundColorSpan.class);
        for (int i = 0; i < backgroundSpans.length; i++) {
            editable.removeSpan(backgroundSpans[i]);
        }

        int begin = 0;
        boolean pound = false;
        for (int i = 0; i < editable.length(); i++) {
            if (editable.charAt(i) == '#') {
                if (!pound) begin = i;
                else editable.setSpan(new ForegroundColorSpan(color), begin, i + 1, 0);
                pound = !pound;
            }
        }
    }

    /**
     * Counts characters outside hashtags, e.g. "a#bc#d" gives 6 - 4 = 2; unlike parseHashtags, an
     * unclosed trailing tag is also excluded, so "#xy" gives 0.
     */
    public static int countTextExcludingHashtags(String content) {
        if (TextUtils.isEmpty(content)) return 0;

        int hashtagCount = 0;
        boolean begin = false;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == '#') {
                // Counts the closing '#', which the later check skips because begin has just
                // turned false.
                if (begin) hashtagCount++;
                begin = !begin;
            }

            if (begin) hashtagCount++;
        }

        return content.length() - hashtagCount;
    }

    /**
     * True when index lies after an opening '#' and at or before its closing '#'; for "a#bc#d",
     * index 1 gives false, 2 and 4 give true, and 5 gives false.
     */
    public static boolean isIndexInsideHashtag(String content, int index) {
        if (TextUtils.isEmpty(content)) return false;

        boolean pound = false;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == '#') {
                if (!pound) {
                    // An index at or before an opening '#' is outside any tag, so the scan can
                    // stop early.
                    if (index <= i) return false;
                } else {
                    if (index <= i) return true;
                }

                pound = !pound;
            }
        }
        return false;
    }
    
    /**
     * Picks one prompt: the basic minimum-word prompt first, then a high-quality prompt chosen by
     * which of pictures and words fall short, otherwise a plain count prompt.
     */
    public static SpannableStringBuilder buildReviewTipText(final Context context, final int textLength,
                                                      final int imageCount,  final int mintxtcount,
                                                      final int minpiccount, ReviewParams.ReviewTipParams bestTipParams) {

        SpannableStringBuilder span;

        // Best-review tips apply only when both thresholds are positive and tip text is present.
        boolean bestReveiw = bestTipParams != null && bestTipParams.minWordCount > 0
                && bestTipParams.minPicCount >0
                && !TextUtils.isEmpty(bestTipParams.tipText);

        // A non-positive mintxtcount turns off the basic check.
        if(mintxtcount>0 && textLength < mintxtcount){//未达到普通点评需要完成的任务
            int delta = mintxtcount - textLength;
            final String baseString = (minpiccount >0) ? context.getString(R.string.review_qualified_commenttip_with_point,
                    delta, minpiccount)
            : context.getString(R.string.review_qualified_commenttip_without_point,
                    delta);

            span = new SpannableStringBuilder(baseString);
            // Colours from index 2 over the digits of delta, e.g. delta 15 gives [2, 4).
            ReviewUtils.applyRedSpan(context, span, 2, 2+String.valueOf(delta).length());
            return span;
        }

        if (bestReveiw) {
            final int remainTxt = bestTipParams.minWordCount - textLength;
            final int remainPic = bestTipParams.minPicCount  - imageCount;


            if (imageCount < bestTipParams.minPicCount) {//图片数量不足
                if (textLength < bestTipParams.minWordCount) {//字数不足
                    span = new SpannableStringBuilder(context.getString(
                            R.string.review_hq_commenttip_with_notenough_pic_notenough_word,
                            remainTxt, remainPic, bestTipParams.tipText));
                    // Covers both numbers and five characters between them, e.g. remainTxt 30 and
                    // remainPic 3 give [2, 10).
                    ReviewUtils.applyRedSpan(context, span, 2, 2
                            + String.valueOf(remainTxt).length()+5 + String.valueOf(remainPic).length());
                } else {
                    span = new SpannableStringBuilder(context.getString(R.string.review_hq_commenttip_with_notenough_pic_enough_word,
                            remainPic, bestTipParams.tipText));
                    // Covers the picture count plus two characters, e.g. remainPic 2 gives [2, 5).
                    ReviewUtils.applyRedSpan(context, span, 2, 2
                            + String.valueOf(remainPic).length()+2);
                }

            } else {//图片数量足够
                if (textLength < bestTipParams.minWordCount) {//字数不足
                    span = new SpannableStringBuilder(context.getString(R.string.review_hq_commenttip_with_enough_pic_notenough_word,
                            remainTxt, bestTipParams.tipText));
                    // The span covers the character count plus two more characters of resource text.
                    ReviewUtils.applyRedSpan(context, span, 2, 2
                            + String.valueOf(remainTxt).length()+2);
                } else {
                    // Both targets met, so nothing is highlighted.
                    span = new SpannableStringBuilder(context.getString(R.string.review_hq_commenttip_with_enough_pic_enough_word));
                }
            }
        } else {
            span = new SpannableStringBuilder(context.getString(R.string.review_qualified_commenttip_without_hqtips,
                    textLength));
            // The count starts at index 5, e.g. textLength 120 gives [5, 8).
            ReviewUtils.applyRedSpan(context, span, 5, 5
                    + String.valueOf(textLength).length());
        }
        return span;
    }

    private static SpannableStringBuilder applyRedSpan(final Context context, SpannableStringBuilder base,
                                                       int start, int end){
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the red range; the
        // same builder is returned for chaining.
        base.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return base;
    }

    /**
     * Chooses the denominator of the word-count label: limit 100 with best minimum 300 gives 300
     * for length 150, 500 for length 350, and 100 for length 80.
     */
    public static String getWordCountText(Context context, int textLength, int textcountLimit, ReviewParams.ReviewTipParams bestTipParams){
        int bestText;

        if(textcountLimit>0){
            // The best-review target is shown only once the basic limit is passed and while the
            // text has not yet exceeded that target.
            if(textLength>textcountLimit && bestTipParams!=null
                    && bestTipParams.minWordCount > textcountLimit
                    && textLength <= bestTipParams.minWordCount){
                bestText = bestTipParams.minWordCount;
            }else if(textLength>textcountLimit){
                bestText = 500;
            }else{
                bestText = textcountLimit;
            }
            return context.getString(R.string.review_wordcount_with_limit, textLength, bestText);
        }else{
            return context.getString(R.string.review_wordcount_without_limit, textLength);
        }
    }
}
