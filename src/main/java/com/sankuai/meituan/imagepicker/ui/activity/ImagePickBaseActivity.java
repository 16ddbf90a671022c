/*
 * Carries the picker's settings and working selection for its subclasses. onCreate reads every
 * setting from the saved state or, on first creation, from the launch intent's extras, using the
 * same keys that onSaveInstanceState writes back, so a recreated screen resumes with the same
 * limit, selection and rules. resultUris is the working selection: updateSelection enforces the
 * limit on it, isValidImage screens candidates by extension and size, and finishWithResult returns
 * it to the caller. The stateSaved flag is set on save and cleared on start, resume and restore,
 * and it blocks home navigation while state is saved.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;
import com.sankuai.meituan.imagepicker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择界面基类
 */
public class ImagePickBaseActivity extends AppCompatActivity {
    /**
     * Used when neither the intent nor the saved state supplies a limit.
     */
    private static final int DEFAULT_LIMIT = 1;
    /**
     * Each key names both an intent extra and a saved-state entry, so renaming one affects both.
     */
    public static final String EXTRA_LIMIT = "lmits";
    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_COMPLETION_TEXT = "completion_text";
    public static final String EXTRA_ALERT_TEXT = "alert_text";
    public static final String EXTRA_TAKE_PHOTO = "take_photo";                     //是否显示拍照item

    public static final String EXTRA_CUSTOM_FORMAT_LIST = "custom_format_list";     //定制图片格式
    public static final String EXTRA_CUSTOM_SIZE = "custom_size";                   //定制图片大小
    public static final String EXTRA_HIGH_QUALITY = "high_quality";                 //是否使用高质量照片

    public static final String EXTRA_RESULTS = "results";

    protected int limit;
    /**
     * The initial selection from the caller; resultUris starts as a copy of it when no results
     * list was supplied.
     */
    protected ArrayList<Uri> selectedUris;
    protected ArrayList<Uri> resultUris;
    protected String completionText;
    protected String alertText;
    private boolean stateSaved = false;
    protected boolean takePhotoEnabled = true;

    protected ArrayList<String> customFormats = new ArrayList<>();
    /**
     * Long.MAX_VALUE means no size limit and turns off the size check in isValidImage.
     */
    protected Long maxSizeBytes = Long.MAX_VALUE;
    private boolean highQuality = false;
    /**
     * Raised to 1000 when the high-quality extra is true.
     */
    protected int thumbnailSize = 500;      // 图片显示的大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // On first creation the intent extras stand in for saved state, which works because
            // both use the same keys.
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            selectedUris = savedInstanceState.getParcelableArrayList(EXTRA_SELECTED);
            limit = savedInstanceState.getInt(EXTRA_LIMIT, DEFAULT_LIMIT);
            completionText = savedInstanceState.getString(EXTRA_COMPLETION_TEXT);
            takePhotoEnabled = savedInstanceState.getBoolean(EXTRA_TAKE_PHOTO, true);

            if (TextUtils.isEmpty(completionText)) {
                // A missing or empty button text falls back to the default string.
                completionText = getString(R.string.imagepicker_complete);
            }

            resultUris = savedInstanceState.getParcelableArrayList(EXTRA_RESULTS);

            alertText = savedInstanceState.getString(EXTRA_ALERT_TEXT);


            ArrayList<String> formatList = savedInstanceState.getStringArrayList(EXTRA_CUSTOM_FORMAT_LIST);
            if (!CollectionUtils.isEmpty(formatList)) {
                //使用小写字母处理格式
                for (String format : formatList) {
                    if (!TextUtils.isEmpty(format)) {
                        // Lowercased to match getFileExtension, which lowercases its result, so a
                        // "JPG" entry allows both "a.jpg" and "a.JPG".
                        customFormats.add(format.toLowerCase());
                    }
                }
            }
            maxSizeBytes = savedInstanceState.getLong(EXTRA_CUSTOM_SIZE, Long.MAX_VALUE);
            highQuality = savedInstanceState.getBoolean(EXTRA_HIGH_QUALITY, false);
            thumbnailSize = highQuality ? 1000 : 500;
        }

        if (selectedUris == null) {
            selectedUris = new ArrayList<>(0);
        }

        if (resultUris == null) {
            // A copy, so edits to the working selection never change selectedUris.
            resultUris = new ArrayList<>(selectedUris);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set before the state is written; onOptionsItemSelected reads it.
        stateSaved = true;

        outState.putInt(EXTRA_LIMIT, limit);
        outState.putParcelableArrayList(EXTRA_SELECTED, selectedUris);
        outState.putParcelableArrayList(EXTRA_RESULTS, resultUris);
        outState.putString(EXTRA_COMPLETION_TEXT, completionText);
        outState.putString(EXTRA_ALERT_TEXT, alertText);
        outState.putBoolean(EXTRA_TAKE_PHOTO, takePhotoEnabled);

        // Formats are written already lowercased, so reading them back keeps the same values.
        outState.putStringArrayList(EXTRA_CUSTOM_FORMAT_LIST, customFormats);
        outState.putLong(EXTRA_CUSTOM_SIZE, maxSizeBytes);
        outState.putBoolean(EXTRA_HIGH_QUALITY, highQuality);
    }

    /**
     * 更新选择列表
     * 
     * 如果无法正常加入列表，则返回false
     */
    public boolean updateSelection(Uri uri, boolean selected) {
        // Example with a limit of 2 and two Uris selected: checking a third opens the alert and
        // returns false, unchecking one removes it, and checking an already present Uri changes
        // nothing and returns true.
        int pos = resultUris.indexOf(uri);
        if (pos >= 0) {
            if (!selected) {
                resultUris.remove(pos);
            }
        } else if (selected) {
            // The dialog shows alertText when one was passed, and otherwise the default prompt
            // built with the limit.
            if (resultUris.size() >= limit) {
                new AlertDialog.Builder(this).setMessage(
                        TextUtils.isEmpty(alertText) ? getString(R.string.imagepicker_image_pick_count_prompt, limit) : alertText
                ).setPositiveButton(R.string.imagepicker_image_pick_count_prompt_ok, null).show();
                return false;
            }

            resultUris.add(uri);
        }

        return true;
    }

    /**
     * 检测图片的格式以及图片的大小
     * 
     *  若不在可选格式或者大小超出限制，则返回false
     */
    protected boolean isValidImage(Uri uri) {
        //设置了可选格式时才检查后缀
        if (!CollectionUtils.isEmpty(customFormats)) {
            //若不存在后缀格式，则为false
            String extension = getFileExtension(uri.getPath());
            // Runs only when customFormats is non-empty; a path with no extension, or one ending
            // in a dot, fails with an empty format name in the message.
            if (TextUtils.isEmpty(extension)) {
                new SnackbarBuilder(this, getString(R.string.imagepicker_image_format_not_support, ""),
                        -1).show();
                return false;
            }
            //若后缀名不被允许，则为false
            if (!customFormats.contains(extension)) {
                new SnackbarBuilder(this, getString(R.string.imagepicker_image_format_not_support, extension),
                        -1).show();
                return false;
            }
        }

        // File.length() returns 0 for a file that does not exist, so such a file passes this
        // check.
        if (maxSizeBytes.longValue() != Long.MAX_VALUE) {
            long length = new File(uri.getPath()).length();//图片大小
            if (length > maxSizeBytes) {
                new SnackbarBuilder(this,
                        getString(R.string.imagepicker_image_size_oversize, FileUtils.formatFileSize(maxSizeBytes.longValue())),
                        -1).show();
                return false;
            }
        }

        return true;
    }

    /**
     * 获取文件的后缀（不含点）
     *
     * 失败返回null ，成功则返回后缀名的小写
     */
    private String getFileExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            int dotPosition = path.lastIndexOf('.');
            if (dotPosition != -1) {
                // Example: "/sdcard/DCIM/IMG.PNG" gives "png", and a path ending in a dot gives
                // "".
                return path.toLowerCase().substring(dotPosition + 1);
            }
        }
        return null;
    }

    /**
     * Only RESULT_OK attaches resultUris; any other code finishes with no data.
     */
    public void finishWithResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULTS, resultUris);
            setResult(resultCode, intent);
        } else {
            setResult(resultCode);
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is always consumed, but onBackPressed is skipped while finishing or after state
            // is saved, when fragment transactions are no longer allowed.
            if (!isFinishing() && !stateSaved) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
