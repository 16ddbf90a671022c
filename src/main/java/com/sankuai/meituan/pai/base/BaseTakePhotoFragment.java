/*
 * Starts photo capture for a fragment's photo slots and routes the answers back. A slot's
 * listeners call requestImage, which opens a camera intent or a custom gallery under the slot's
 * request code. requestImageAndTrack also logs a click first, and it can open the in-app camera
 * after a camera permission request. Results reach onActivityResult, which posts handleResult to a
 * main-thread handler 300 ms later. That handler is made in onCreate, dropped in onDestroyView and
 * made again in onViewCreated. Helpers build image records from a path and a location, read a
 * location from an image file and compare two points by distance.
 */
package com.sankuai.meituan.pai.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.camera.OptimizationCameraActivity;
import com.sankuai.meituan.pai.imagebrowser.ImageShowListActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.CompsRender;
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper;
import com.sankuai.meituan.pai.taskinfo.AlbumActivity;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for fragments that take or pick photos. It starts the camera or the gallery, builds image
 * records with a location, and hands activity results to subclasses through a main-thread handler.
 * It is a login fragment: the take-photo pages' hosts hand it their back key (BaseLoginFragment).
 */
public class BaseTakePhotoFragment extends BaseLoginFragment {

    public static final int CODE_100 = 100;
    public static final int CODE_200 = 200;
    public static final int CODE_300 = 300;
    public static final int CODE_400 = 400;
    public static final int CODE_1000 = 1000;
    public AlertDialog alertDialog;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the handler gone, postDelayed drops any runnable, so a result that arrives after
        // this point never reaches handleResult.
        handler = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a view is destroyed and created again, the handler nulled in onDestroyView is
        // rebuilt here; onCreate does not run a second time.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }


    private static final int MAX_IMAGE_DIMENSION = 1200;

    /**
     * 打开相机
     */
    private void launchCamera(final int requestCode) {
        // Same as passing correctable false: the intent comes from PhotoUtil.getCameraIntent, not
        // from the in-app camera screen.
        launchCamera(requestCode, false);
    }

    /**
     * 启动相机
     *
     * @param correctable 是否启动自己写的相机界面,正常的相机界面传false,自己写的界面传true
     */
    private void launchCamera(final int requestCode, final boolean correctable) {
        PermissionHelper.requestCamera(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted(boolean isGranted) {
                // The in-app camera gets the request code twice, as an extra and as the result
                // code key, so it can report which slot asked.
                if (correctable) {//启动自己写的相机界面
                    Intent intent = new Intent(getActivity(), OptimizationCameraActivity.class);
                    intent.putExtra("CORRECTABLE_CODE", correctable);
                    intent.putExtra("REQUESTCODE_TAG", requestCode);
                    startActivityForResult(intent, requestCode);
                } else {
                    // Building or starting the system camera intent can throw; the user then sees
                    // a short toast instead of a crash, and nothing is started.
                    try {
                        Intent intent = PhotoUtil.getCameraIntent(getActivity(), requestCode);
                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "打开相机失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Reads the latest fix held by RealTimeLocation and checks whether the given point lies within
     * the distance limit of isWithinDistance.
     */
    public boolean isNearCurrentLocation(LatLng mLatLng) {
        Location mLocation = RealTimeLocation.getInstance(getContext()).getLocation();
        LatLng currentLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        Log.e("far", "mLatLnglon =" + currentLatLng.longitude + "mLatLnglat =" + currentLatLng.latitude);
        return isWithinDistance(mLatLng, currentLatLng);
    }

    public boolean isWithinDistance(LatLng LocationLatlng, LatLng CameraLatlng) {
        boolean isDistanceExc = true;
        // The map library computes the distance between the two points, and only values above 1000
        // fail. For example, 1000 passes, while 1000.5 returns false.
        float distance = MapUtils.calculateDistance(CameraLatlng, LocationLatlng);
        Log.e("distance", "distance =" + distance);
        if (distance > 1000)
            isDistanceExc = false;
        return isDistanceExc;
    }


    public TakePhotoView.ImageInfo createImageInfo(String fullPath, Location location) {
        // Needs a non-null location; latitude, longitude and accuracy are copied from it as they
        // are, so a fix with accuracy -1 keeps that value.
        TakePhotoView.ImageInfo res = new TakePhotoView.ImageInfo();
        res.setTimestamp(System.currentTimeMillis());
        res.setPath(fullPath);
        res.setLatitude(location.getLatitude());
        res.setLongitude(location.getLongitude());
        // The id is the path's hashCode. The same path always gives the same id, and two
        // different paths can share one. The timestamp is the time this record is built.
        res.setImageId(fullPath.hashCode());
        res.setAccuracy(location.getAccuracy());
        return res;
    }

    public TakePhotoView.ImageInfo createImageInfoFromCurrentLocation(String fullPath) {
        RealTimeLocation realTimeLocation = RealTimeLocation.getInstance(getContext());
        Location location = realTimeLocation.getLocation();
        return createImageInfo(fullPath, location);
    }

    /**
     * 从图片文件读取位置信息，文件不存在时返回精度为-1的空location
     */
    public Location readImageLocation(String fullPath) {
        // The default answer has accuracy -1 and zero coordinates, which is what callers get for a
        // null, empty or missing path.
        Location res = new Location("");
        res.setAccuracy(-1);
        if (isExistingFile(fullPath)) {
            float lat = 0;
            float lng = 0;
            float accuracy = -1;
            // ImageUtils.readLocation fills the array in the order latitude, longitude, accuracy;
            // any slot it leaves alone keeps 0, 0 or -1.
            final float keyLocation[] = new float[3];
            keyLocation[0] = lat;
            keyLocation[1] = lng;
            keyLocation[2] = accuracy;
            ImageUtils.readLocation(fullPath, keyLocation);
            lat = keyLocation[0];
            lng = keyLocation[1];
            accuracy = keyLocation[2];
            res.setLatitude(lat);
            res.setLongitude(lng);
            res.setAccuracy(accuracy);
        }
        return res;
    }

    /**
     * 图片路径是否对应真实文件
     *
     * @param fullPath
     * @return
     */
    public boolean isExistingFile(String fullPath) {
        boolean res = false;
        // Null and empty paths are false without touching the file system; a directory is also
        // false because isFile only accepts regular files.
        if (!TextUtils.isEmpty(fullPath)) {
            File tmp = new File(fullPath);
            res = tmp.isFile();
        }
        return res;
    }

    /**
     * Empty hook for subclasses; it runs 300 ms after onActivityResult on the main thread, with
     * the original request code, result code and intent.
     */
    protected void handleResult(int requestCode, int resultCode, Intent data) {

    }

    protected void handleCameraResult(Context context, int requestCode, int resultCode, Intent data, PhotoUtil.PhotoResultListener listener) {
        PhotoUtil.handleCameraResult(context, requestCode, resultCode, data, listener);
    }

    /**
     * type：GALLERY时，data：maxSize.
     */
    protected void requestImage(TakePhotoView.OnRequestImageListener.Type type, int requestCode, int maxSize) {
        // maxSize is used only by GALLERY, where it becomes the max_size extra for the gallery
        // screen; the camera cases ignore it.
        switch (type) {
            case CAMERA:
                try {
                    Intent intent = PhotoUtil.getCameraIntent(getActivity(), requestCode);
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "打开相机失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERALARGEBUILD:
                try {
                    // CAMERALARGEBUILD differs from CAMERA only in taking its intent from
                    // getCameraBuildIntent.
                    Intent intent = PhotoUtil.getCameraBuildIntent(getActivity(), requestCode);
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "打开相机失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case GALLERY:
                //打开自定义相册
                Intent intent = new Intent(getActivity(), ImageShowListActivity.class);
                intent.putExtra("dir_name", PhotoUtil.getPhotoBuildGalleryDir());
                intent.putExtra("max_size", maxSize);
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * type：GALLERY时，data：maxSize.
     *
     * @param correctable 是否启动自己写的相机界面,正常的相机界面传false,自己写的界面传true
     */
    protected void requestImageAndTrack(TakePhotoView.OnRequestImageListener.Type type, int requestCode, int maxSize, boolean correctable) {
        // Each case first writes a click event on the page key of the host activity, then opens
        // the same target as requestImage would.
        switch (type) {
            case CAMERA:
                String pageInfoKey = AppUtil.generatePageInfoKey(getActivity());
                Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_5t2uz0v5", null, "c_1vuo2eed");
                launchCamera(requestCode, correctable);
                break;
            case CAMERALARGEBUILD:
                String pageInfoKeyK = AppUtil.generatePageInfoKey(getActivity());
                Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKeyK, "b_5t2uz0v5", null, "c_1vuo2eed");
                // This case goes through the permission request and, with correctable false, uses
                // the plain camera intent from getCameraIntent.
                launchCamera(requestCode);
                break;
            case GALLERY:
                String pageInfoKeyG = AppUtil.generatePageInfoKey(getActivity());
                Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKeyG, "b_rtyu6dh0", null, "c_1vuo2eed");
                //打开自定义相册
                Intent intent = new Intent(getActivity(), ImageShowListActivity.class);
                intent.putExtra("dir_name", PhotoUtil.getPhotoBuildGalleryDir());
                intent.putExtra("max_size", maxSize);
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /** A photo slot: its title and how many photos it takes; required until a price says not. */
    protected void initPhotoView(TakePhotoView view, int title, int maxCount) {
        // title is a string resource id, so the fragment must be attached when this runs; the slot
        // renders with the child fragment manager.
        CompsRender render = new CompsRender();
        render.title = getString(title);
        render.maxCount = maxCount;
        view.setDataUI(render, getChildFragmentManager());
    }

    protected void openAlbum(int maxSize, List<TakePhotoView.ImageInfo> imageInfoList, int takePhotoType, long requestCode) {
        AlbumActivity.startFromFragmentWithId(this, maxSize, imageInfoList, takePhotoType, requestCode);
    }


    /**
     * Main-thread handler behind postDelayed and onActivityResult; null before onCreate and
     * between onDestroyView and onViewCreated.
     */
    private Handler handler;
    private View rootView;

    protected void postDelayed(Runnable runnable, long delayMillis) {
        // Both a null handler and a null runnable are ignored without a message, so delayed work
        // can silently vanish after the view is torn down.
        if (handler != null && runnable != null)
            handler.postDelayed(runnable, delayMillis);
    }


    private static final int COLUMN_COUNT = 2;
    /**
     * Input filter that rejects any insert holding a character outside letters, digits, the CJK
     * range listed, underscore, space and the listed punctuation.
     */
    public InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[^a-zA-Z0-9\\u4E00-\\u9FA5_,.; ，。；!！()（）]");


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The matcher searches the whole source, not only start to end. One bad character
            // rejects the whole insert: returning "" drops it, while returning null keeps the text
            // as typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                Toast toast = Toast.makeText(getActivity()
                        , "不支持表情和特殊字符！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return "";
            }
            return null;
        }
    };
    protected ProgressDialog progressDialog;

    protected void showProgressDialog() {
        // Skipped when the fragment is detached or its activity is finishing, since a dialog
        // cannot be shown there.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // One dialog is made per fragment and reused; it cannot be cancelled by the user, so it
        // must be closed through dismissProgressDialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Closes only a dialog that is showing, then also runs the parent's dismissProgressDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.dismissProgressDialog();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 300 ms delay runs handleResult after this callback returns; if the view is gone by
        // then, the posted work is dropped.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                handleResult(requestCode, resultCode, data);
            }
        }, 300);
    }

    /** Asks the camera or the gallery for a photo of one slot, answered under its request code. */
    protected static class SlotRequestListener implements TakePhotoView.OnRequestImageListener {
        private final BaseTakePhotoFragment fragment;
        private final TakePhotoView view;
        private final int requestCode;

        protected SlotRequestListener(BaseTakePhotoFragment fragment, TakePhotoView view, int requestCode) {
            this.fragment = fragment;
            this.view = view;
            this.requestCode = requestCode;
        }

        @Override
        public void onRequestImage(Type type) {
            // Room left in the slot: for example, maxCount 5 with 2 photos gives 3, which the
            // gallery receives as max_size.
            int left = view.getmUICompsRender().maxCount - view.getmImgInfoList().size();
            fragment.requestImage(type, requestCode, left);
        }
    }

    /** Shows a slot's photos in the album, whose delete comes back under its request code. */
    protected static class SlotReviewListener implements TakePhotoView.OnReviewImageListener {
        private final BaseTakePhotoFragment fragment;
        private final TakePhotoView view;
        private final int requestCode;

        protected SlotReviewListener(BaseTakePhotoFragment fragment, TakePhotoView view, int requestCode) {
            this.fragment = fragment;
            this.view = view;
            this.requestCode = requestCode;
        }

        @Override
        public void onReviewImage(int position, long imageId) {
            // Passes the slot's request code, its photo list, the tapped position and the image id
            // to openAlbum in that order.
            fragment.openAlbum(requestCode, view.getmImgInfoList(), position, imageId);
        }
    }
}
