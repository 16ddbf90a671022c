/*
 * Two image helpers: one reads a file's EXIF orientation as a rotation in degrees, and the other
 * turns a base64 data URI into a Bitmap.
 */
package com.sankuai.meituan.android.knb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解码base64字符串
 */
public class ImageUtils {
  public static int getExifRotation(String filePath) {
    // Stays 0 when the file can't be read, the tag is missing or not numeric, or the orientation
    // is anything other than a plain 90, 180 or 270 rotation.
    int degree = 0;
    try {
      ExifInterface exifInterface = new ExifInterface(filePath);
      String attr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
      if (!TextUtils.isEmpty(attr)) {
        switch (Integer.parseInt(attr)) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            degree = 90;
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            degree = 180;
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            degree = 270;
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return degree;
  }

  public static Pair<Boolean, Bitmap> decodeBase64Image(String image) {
    if (TextUtils.isEmpty(image)) {
      return Pair.create(false, null);
    }
    Matcher matcher = Pattern.compile("^data:image/\\S+;base64,").matcher(image);
    // For "data:image/png;base64,<payload>" the match ends just after the comma, so only the
    // payload is decoded.
    if (matcher.find()) {
      try {
        byte[] decode = Base64.decode(image.substring(matcher.end()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return Pair.create(true, bitmap);
      } catch (Throwable throwable) {
        // The first value stays true so callers can tell a malformed data URI from a string that
        // is not one; an undecodable payload also gives a null bitmap.
        return Pair.create(true, null);
      }
    } else {
      return Pair.create(false, null);
    }
  }
}
