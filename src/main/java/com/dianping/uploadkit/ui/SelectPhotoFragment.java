/*
 * Hosts the photo grid inside SelectPhotoActivity. It passes the activity's photo list, limit,
 * display option and selection into the grid, copies grid selections back to the activity, and
 * enables the preview button only while something is selected. Tapping the camera tile asks for
 * camera and storage permissions. On grant, the callback picks a destination folder, names a
 * timestamped .jpg and launches the camera, which writes into a private cache file shared through
 * a FileProvider. On an OK result a background thread moves the cached shot to the destination,
 * then posts back to the main thread to add it and refresh the grid.
 */
package com.dianping.uploadkit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.uploadkit.R;
import com.dianping.util.LogUtils;
import com.dianping.util.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectPhotoFragment extends Fragment {
    private GridPhotoView photoBrowser;
    private View preview;
    private int maxCount = 9;
    /**
     * Absolute destination path of the current shot, set when the camera is launched;
     * onActivityResult copies only while it is non-null.
     */
    String takingPhotoPath = null;
    /**
     * Private file the camera actually writes to: filesDir/camera with the same file name as
     * takingPhotoPath.
     */
    String cameraCachePath = null;
    /**
     * Optional destination folder; when null or empty, the permission callback searches for a DCIM
     * folder instead.
     */
    String saveDir;
    SelectPhotoActivity activity;

    /**
     * Lets the copy thread run dialog and grid updates on the main looper.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both paths must survive if the activity is recreated while the camera app is in front;
        // otherwise takingPhotoPath would be null on return and the shot would not be copied.
        outState.putString("phototaking", takingPhotoPath);
        outState.putString("cameracache", cameraCachePath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            takingPhotoPath = savedInstanceState.getString("phototaking");
            cameraCachePath = savedInstanceState.getString("cameracache");
        }

        // onCreateView has already run, so photoBrowser is set; the cast ties this fragment to
        // SelectPhotoActivity.
        activity = (SelectPhotoActivity) getActivity();
        photoBrowser.configure(activity.maxNum);
        photoBrowser.updatePhotos(activity.getPhotoPaths());
        // configure is applied twice, first with the selection limit and then with the display
        // option.
        photoBrowser.configure(activity.getDisplayOption());
        if (activity.hasSelectedPhotos()) {
            photoBrowser.setSelectedPhotos(activity.getSelectedPhotos());
        }

        photoBrowser.setOnCameraClickListener(new GridPhotoView.CameraClickListener() {
            @Override
            public void onCameraClick() {
                String[] permissions = new String[]{android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                String[] rationales = new String[]{getString(R.string.rationale_camera),
                        getString(R.string.rationale_external_storage)};
                // The callback reads grantResults by position, so the order camera then storage in
                // this array matters.
                PermissionHelper.getInstance()
                        .requestPermissions(getContext(), 0, permissions, rationales, permissionCallback);
            }
        });

        photoBrowser.setOnPhotoClickListener(new GridPhotoView.PhotoClickListener() {
            @Override
            public void onPhotoClick(int position, String rawPath) {
                activity.setCurrentPosition(position);
                activity.showPreview(true);
            }
        });

        photoBrowser.setOnPhotoSelectListener(new GridPhotoView.PhotoSelectListener() {
            @Override
            public void onPhotoSelected(int position, boolean isAdded, ArrayList<String> selectedPhotoPathList) {
                activity.setSelectedPhotos(selectedPhotoPathList);
                // After every toggle, the preview button follows whether the grid's selection list
                // is empty.
                preview.setEnabled(selectedPhotoPathList.size() > 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uploadkit_photo_select_layout, container, false);
        photoBrowser = (GridPhotoView) view.findViewById(R.id.photo_browser);
        preview = view.findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview only with a non-empty selection, whatever the button's enabled
                // state.
                if (activity.hasSelectedPhotos()) {
                    activity.showPreview(false);
                }
            }
        });

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The selection may change while the fragment is hidden, so the grid re-reads it from the
        // activity when shown again.
        if (!hidden) {
            photoBrowser.setSelectedPhotos(activity.getSelectedPhotos());
        }
    }

    public void updateSelectedPhotos(ArrayList<String> selectedPaths) {
        // Calls made before onCreateView are ignored because the grid does not exist yet.
        if (photoBrowser != null) {
            photoBrowser.setSelectedPhotos(selectedPaths);
        }
    }

    public void refreshPreviewState() {
        if (preview != null) {
            preview.setEnabled(activity.hasSelectedPhotos());
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSaveDir(String dir) {
        this.saveDir = dir;
    }

    PermissionHelper.PermissionResultCallback permissionCallback = new PermissionHelper.PermissionResultCallback() {
        @SuppressLint({"SetWorldWritable", "SetWorldReadable"})
        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Both permissions must be granted; if either is denied, only a toast is shown.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dcimDir = null;
                // Without saveDir, three folders are tried in order: public DCIM, then DCIM/Camera
                // under the external storage root, then DCIM in the app cache. Each is created if
                // missing, and a folder is kept only if it exists afterwards.
                if (TextUtils.isEmpty(saveDir)) {
                    dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    if (null != dcimDir && !dcimDir.exists()) {
                        dcimDir.mkdirs();
                    }
                    if (null == dcimDir || !dcimDir.exists()) {
                        dcimDir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/");
                        if (!dcimDir.exists()) {
                            dcimDir.mkdirs();
                        }
                    }
                    if (!dcimDir.exists()) {
                        File cacheDir = getActivity().getCacheDir();
                        dcimDir = new File(cacheDir, "DCIM");
                        if (!dcimDir.exists()) {
                            dcimDir.mkdirs();
                        }
                    }
                } else {
                    dcimDir = new File(saveDir);
                }

                // Creates a supplied saveDir; the fallback folders were already created above.
                if (null != dcimDir && !dcimDir.exists()) {
                    dcimDir.mkdirs();
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                // Fourteen digits from year to second plus .jpg, so shots taken within the same
                // second share a name.
                String fileName = dateFormat.format(new Date()) + ".jpg";
                File imageFile = new File(dcimDir, fileName);
                takingPhotoPath = imageFile.getAbsolutePath();

                // The camera writes here rather than to the destination, and the file is moved
                // after an OK result; both files share the same name.
                File cameraCache = new File(getActivity().getFilesDir(), "camera");
                if (null != cameraCache && !cameraCache.exists()) {
                    cameraCache.mkdirs();
                }

                File imageCache = new File(cameraCache, fileName);
                cameraCachePath = imageCache.getAbsolutePath();
                // FileProvider turns the private file into a content URI the camera app can write
                // to; the authority must match a declared provider or getUriForFile throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        "com.dianping.uploadkit.fileprovider", imageCache));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                try {
                    // 101 is the request code onActivityResult checks; the try catches the
                    // exception thrown when no app handles the capture intent.
                    startActivityForResult(intent, 101);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Toast.makeText(getContext(), getString(R.string.uploadkit_permission_alert_camera_external_storage),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reads takingPhotoPath when it runs, not when it is posted, so it adds whichever path is
     * current at that moment.
     */
    Runnable saveCompleteTask = new Runnable() {
        @Override
        public void run() {
            activity.dismissProgressDialog();
            activity.addPhoto(takingPhotoPath, true);
            activity.refreshPhotos(true);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requires the launch request code, an OK result and a remembered destination path.
        if (101 == requestCode && resultCode == Activity.RESULT_OK && takingPhotoPath != null) {
            ((UploadKitActivity) activity).showProgressDialog(getString(R.string.uploadkit_toast_saving));
            // The copy runs off the main thread. Only the progress dialog is dismissed when the
            // cached shot or the copied file is missing.
            new Thread() {
                @Override
                public void run() {
                    File source = new File(cameraCachePath);
                    File target = new File(takingPhotoPath);
                    // Short-circuits, so copyFile is not called when the camera wrote no file.
                    if (source.exists() && copyFile(source, target) && target.exists()) {
                        mainHandler.post(saveCompleteTask);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissProgressDialog();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    // Copies src to dst and deletes src once the copy succeeded
    static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Copies in 1 KB chunks until read returns -1; a 3000-byte file takes reads of 1024,
            // 1024 and 952 bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            // The source is deleted before the streams close in finally; the result of delete is
            // ignored, so true is returned either way.
            src.delete();
            return true;
        } catch (Exception e) {
            LogUtils.d("SelectPhotoFragment", e.getMessage());
            return false;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
