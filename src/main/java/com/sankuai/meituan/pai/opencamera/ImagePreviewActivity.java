/*
 * Shows a captured image whose path comes in the "imagePath" extra and lets the user confirm it,
 * retake it, or rotate it. Retake and the back button delete the file. Rotation runs on a
 * background AsyncTask that rewrites the file in place through a temporary file, then reloads the
 * preview and dismisses the progress dialog. Confirm and retake end the activity with result code
 * 1 and extras for success, the path, and whether a rotation was started.
 */
package com.sankuai.meituan.pai.opencamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.meituan.pai.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImagePreviewActivity extends Activity implements View.OnClickListener {

    private ImageView previewImage;
    private Button retakeButton;
    private Button makeSureButton;
    private Button rotateButton;

    /**
     * Null when the intent has no "imagePath" extra; in that case nothing is loaded and
     * deleteImageFile does nothing.
     */
    private String imagePath;

    private ProgressDialog progressDialog;
    /**
     * Set as soon as a rotation starts, before the file is rewritten, and returned as
     * "imageHasRotate".
     */
    private boolean hasRotated = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        previewImage = findViewById(R.id.image_preview);
        retakeButton = findViewById(R.id.retake_photo);
        makeSureButton = findViewById(R.id.make_sure_photo);
        rotateButton = findViewById(R.id.rotate_photo);
        makeSureButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        imagePath = getIntent().getStringExtra("imagePath");
        if (imagePath!= null) {
            reloadImage();
        }
    }

    /**
     * Called from onCreate and again from RotateImageTask.onPostExecute once the file on disk has
     * been replaced.
     */
    public void reloadImage() {
        // A fresh signature makes Glide skip its cache after the file was rewritten
        Glide.with(this).load(new File(imagePath))
                .signature(new com.bumptech.glide.signature.StringSignature(System.currentTimeMillis() + ""))
                .into(previewImage);
    }

    /**
     * Reuses one dialog and shows it only when it is hidden, so repeated calls do not stack
     * dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.retake_photo) {
            retakePhoto();
        } else if (id == R.id.make_sure_photo) {
            confirmPhoto();
        } else if (id == R.id.rotate_photo) {
            hasRotated = true;
            showProgressDialog();
            new RotateImageTask(this)
                    .execute(imagePath);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes here without calling setResult. The file is then deleted, so the
        // caller gets no path.
        super.onBackPressed();
        deleteImageFile();
    }

    private void deleteImageFile() {
        if (imagePath == null) {
            return;
        }
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void retakePhoto() {
        deleteImageFile();
        finishWithResult(false);
    }

    private void confirmPhoto() {
        finishWithResult(true);
    }

    /**
     * The result code is 1 whether or not the photo was confirmed; callers must read the "success"
     * extra. After a retake the path is still sent, but its file has already been deleted.
     */
    private void finishWithResult(boolean success) {
        Intent intent = new Intent();
        intent.putExtra("success", success);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("imageHasRotate", hasRotated);
        setResult(1, intent);
        finish();
    }

    /**
     * Static, and holds the activity only weakly, so a running rotation does not keep a finished
     * activity alive.
     */
    private static class RotateImageTask extends AsyncTask<String, Void, Void> {

        private WeakReference<ImagePreviewActivity> activityRef;

        RotateImageTask(ImagePreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Runs off the main thread; only the first path is used.
         */
        protected Void doInBackground(String... paths) {
            if (paths != null && paths.length > 0) {
                rotateImageFile(paths[0]);
            }
            return null;
        }

        /**
         * Runs on the main thread; if the activity has been collected, the reload and the dialog
         * dismissal are skipped.
         */
        protected void onPostExecute(Void aVoid) {
            ImagePreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.reloadImage();
                activity.dismissProgressDialog();
            }
        }

        /**
         * The rotated bitmap is first saved to mMainPath + ".tmp" and renamed over the original
         * only after the save succeeds, so a failed write leaves the original intact. A 4000x3000
         * image comes out as 3000x4000.
         */
        public static void rotateImageFile(String mMainPath) {
            if (TextUtils.isEmpty(mMainPath)) {
                return;
            }

            //将图片旋转90
            Bitmap mainBitmap = BitmapFactory.decodeFile(mMainPath);
            if (mainBitmap == null) {
                return;
            }

            Matrix m = new Matrix();
            m.postRotate(90);
            Bitmap reBitmap = Bitmap.createBitmap(mainBitmap, 0, 0, mainBitmap.getWidth(),
                    mainBitmap.getHeight(), m, true);
            if (reBitmap != null) {
                //覆盖原先的文件存储
                String tempPath = mMainPath + ".tmp";
                // Because && short-circuits, saveBitmap runs only when the temporary file could be
                // prepared.
                if (prepareFile(tempPath) && !TextUtils.isEmpty(saveBitmap(tempPath, reBitmap))) {
                    new File(tempPath).renameTo(new File(mMainPath));
                }
                // After a successful rename this name no longer exists; otherwise this removes the
                // partly written temporary file.
                new File(tempPath).delete();
            }
            // saveBitmap has already recycled reBitmap; recycleBitmaps skips bitmaps that are
            // already recycled.
            recycleBitmaps(mainBitmap, reBitmap);

        }

        /**
         * Deletes any existing file and creates an empty one. The non-short-circuit & makes
         * createNewFile run even when the delete failed. If createNewFile throws, the result keeps
         * the value from the delete step.
         */
        public static boolean prepareFile(String mMainPath) {
            //在这里覆盖原文件。
            File mainPathFile = new File(mMainPath);
            boolean deleteSuccess = true;
            if (mainPathFile.exists()) {
                deleteSuccess = deleteSuccess & mainPathFile.delete();
            }
            try {
                deleteSuccess = deleteSuccess & mainPathFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return deleteSuccess;
        }

        /**
         * 保存Bitmap到文件中
         *
         * @return 所存储的本地文件路径
         */
        public static String saveBitmap(String absolutePath, Bitmap bmp) {
            if (bmp == null) {
                return "";
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole image is encoded to JPEG at quality 100 in memory before any file is
            // opened, so the output is JPEG whatever the source format was.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            File targetFile = new File(absolutePath);
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(targetFile);
                // The stream is closed in the normal path and again quietly in finally, so it is
                // closed even when the write fails.
                try {
                    outStream.write(baos.toByteArray());
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure this returns "" instead of the path. rotateImageFile checks it
                    // before replacing the original file.
                    absolutePath = "";
                } finally {
                    IOUtils.closeQuietly(outStream);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                absolutePath = "";
            }

            // The bitmap passed in is recycled here, so callers must not draw it afterwards.
            recycleBitmaps(bmp);

            return absolutePath;
        }

        /**
         * Null arrays, null entries and already recycled bitmaps are skipped, so passing the same
         * bitmap twice is harmless.
         */
        public static void recycleBitmaps(Bitmap... btms) {
            if (btms == null) {
                return;
            }
            for (Bitmap b : btms) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }
}
