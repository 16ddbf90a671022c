/*
 * Downloads the APK at the update's apkPath through DownloadManagerCompat, shows its progress in a
 * dialog, and on completion launches the system package installer. The completion step first turns
 * the local URI into a file path, and the installer opens only if the APK's signatures match the
 * installed app's. The listener callbacks drive the dialog: onStart records the download id and
 * shows the dialog, onProgress fills it, and completion, failure or timeout dismiss it. For a
 * forced update the dialog cannot be dismissed, and its cancel button exits the process.
 */
package com.sankuai.meituan.pai.downUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateChecker {

    private boolean isForceUpdate;
    private Context mContext;
    private Dialog progressDialog;
    private View progressDialogContainer;
    /**
     * Set in onStart and read by the cancel buttons, which exist only after onStart has shown the
     * dialog.
     */
    private long currentDownloadId;
    private UpdateAppUtils mUpdateInfo;

    public UpdateChecker(Context context, UpdateAppUtils info) {
        this.mContext = context;
        this.mUpdateInfo = info;
        // Copied once here, so changes to info.isForce after construction do not affect this
        // checker.
        this.isForceUpdate = info.isForce;
    }

    /**
     * Clears progressDialog only when the dialog is showing. A dialog that is not showing keeps
     * its reference.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 转换uri-->绝对路径
     **/
    private static String getPathFromUri(Context context, Uri uri) {
        // For file: URIs the result is the part after the scheme. For content: URIs it is the
        // _data column of the first row. Any other scheme, a null cursor or an empty cursor gives
        // null.
        String scheme = uri.getScheme();
        String filePath = null;

        String[] filePathColumn = {"_data"};
        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            filePath = uri.getSchemeSpecificPart();
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 适应于7.0Uri转换(兼容版本)
     *
     * @param file apk文件
     * @param ctx  上下文对象
     * @return 转换后uri
     */
    public static Uri getUriFormFile(File file, Context ctx, Intent intent) {
        // Up to API 23 (M) a plain file: Uri is returned. Later releases get a content: Uri from
        // the FileProvider authority, and read and write grants are added to the passed intent.
        Uri uri = null;

        // android 7.0应用间共享文件
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);
        } else {
            // the update's own provider (UpgradeFileProvider), whose paths hold the download folder
            uri = FileProvider.getUriForFile(ctx, "com.sankuai.meituan.pai.upgrade.fileprovider", file);
            // Changes the caller's intent: the grant flags let the activity it starts open the
            // content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return uri;
    }

    private void showProgressDialog() {
        // Inflated with no parent, because AlertDialog.Builder.setView attaches the view.
        progressDialogContainer = LayoutInflater.from(mContext).inflate(R.layout.download_layout, null);
        progressDialog = new AlertDialog.Builder(mContext).setView(progressDialogContainer).show();
        // Touches outside never close the dialog. In forced mode the dialog is also made
        // non-cancelable.
        progressDialog.setCanceledOnTouchOutside(false);

        // In forced mode, cancel stops the download and exits the process, and the background
        // button is hidden. In optional mode, cancel stops the download, while the background
        // button only closes the dialog.
        if (isForceUpdate) {
            progressDialog.setCancelable(false);
            progressDialogContainer.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManagerCompat.getInstance(mContext).cancelDownload(currentDownloadId, true);
                    dismissProgressDialog();
                    System.exit(0);
                }
            });
            progressDialogContainer.findViewById(R.id.btn_download_in_bg).setVisibility(View.GONE);
        } else {
            progressDialogContainer.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManagerCompat.getInstance(mContext).cancelDownload(currentDownloadId, true);
                    dismissProgressDialog();
                }
            });
            progressDialogContainer.findViewById(R.id.btn_download_in_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the dialog closes. The download goes on, and onComplete still launches
                    // the installer.
                    dismissProgressDialog();
                }
            });
        }

    }

    /**
     * A null or empty path, or a file that does not exist, shows the long "not found" toast. A
     * signature mismatch shows the "install failed" toast and returns before the installer starts.
     */
    private static void startInstallActivity(Context context, String apkPath) {

        File f = null;
        if (!TextUtils.isEmpty(apkPath)) {

            f = new File(apkPath);
        }

        if (f != null && f.exists()) {
            if (!hasInstalledAppSignature(context, f)) {
                Toast.makeText(context, "对不起，安装失败，请稍候再试", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Intent intent = new Intent();
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // This intent must be passed in, because on newer releases getUriFormFile adds the
                // Uri grants to it.
                intent.setDataAndType(UpdateChecker.getUriFormFile(f, context, intent), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "对不起，安装失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "对不起，找不到安装文件，请到官网下载安装最新版本~", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when both signature arrays are present, non-empty and equal as sets, so
     * order and duplicates are ignored. Any exception counts as a mismatch.
     */
    private static boolean hasInstalledAppSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null) {
                return false;
            }
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            if (archiveSignatures == null || installedSignatures == null
                    || archiveSignatures.length == 0 || installedSignatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSignatures))
                    .equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateDialogProgress(int downloadedSize, int totalSize) {
        if (progressDialogContainer != null) {
            // For example, 5242880 of 10485760 gives 50 percent, and sizes in megabytes rounded to
            // two decimals give "5.0M/10.0M".
            int percent = (int) (downloadedSize * 1.0f / totalSize * 100);
            float downloadedSizeM = Math.round(downloadedSize * 1.0f / 1024.0f / 1024.0f * 100) / 100.0f;
            float totalSizeM = Math.round(totalSize * 1.0f / 1024.0f / 1024.0f * 100) / 100.0f;
            ((TextView) progressDialogContainer.findViewById(R.id.percent_count)).setText(percent + "%");
            ((TextView) progressDialogContainer.findViewById(R.id.percent_data)).setText(downloadedSizeM + "M/" + totalSizeM + "M");
            ((ProgressBar) progressDialogContainer.findViewById(R.id.progress)).setProgress(percent);
        }
    }

    /**
     * 开始
     */
    public void startDownLoader() {

        // apkPath is used as the download URL. A notification shows during the download but not
        // after it finishes.
        Request request = new Request(Uri.parse(mUpdateInfo.apkPath), new DownloadListener() {
            @Override
            public void onComplete(long downloadId, String localUri) {

                dismissProgressDialog();
                // A null localUri becomes a null path, which startInstallActivity reports as a
                // missing file.
                String finalPath = localUri == null ? null : UpdateChecker.getPathFromUri(mContext, Uri.parse(localUri));
                UpdateChecker.startInstallActivity(mContext, finalPath);
            }

            @Override
            public void onFailed(long downloadId, int error) {
                dismissProgressDialog();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(long downloadId, int downloadedSize, int totalSize) {
                updateDialogProgress(downloadedSize, totalSize);
            }

            @Override
            public void onStart(long downloadId) {
                // Stored before the dialog is shown, so its cancel buttons act on this download.
                currentDownloadId = downloadId;
                showProgressDialog();
            }

            @Override
            public void onTimeout(long downloadId) {
                dismissProgressDialog();
                Toast.makeText(mContext, "下载超时", Toast.LENGTH_SHORT).show();
            }
        }).showNotificationOnDownloading(true).showNotificationOnDownloaded(false);

        // Queues the request. DownloadManagerCompat then reports back through the listener above.
        DownloadManagerCompat.getInstance(mContext).download(request);
    }

}
