/*
 * Runs the camera screen of a street photo task: it fetches the task's route points and
 * directions, checks each shutter press against distance, pitch and heading rules, and stores each
 * saved photo as a row of the task. A press goes through onClick, then checkShootingRules, then
 * CameraView.takePicture. The camera callback hands the JPEG bytes to savePicture, which writes
 * the file, calls recordPhoto and refreshes the thumbnail. The canTakePhoto flag is cleared at the
 * press and set again once saving ends, and the orientation sensor keeps azimuth and pitch current
 * between onResume and onPause. Finishing checks the route's end and submits the task, while going
 * back with photos offers to delete all stored rows.
 */
package com.sankuai.meituan.pai.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.android.cameraview.CameraView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.StreettaskdetailBin;
import com.sankuai.meituan.pai.apimodel.TaskdoneBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.camera.picedit.SweetPicEditActivity;
import com.sankuai.meituan.pai.common.UrlManager;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.SweepTaskMapActivity;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.RoadDirection;
import com.sankuai.meituan.pai.model.RoadTaskRule;
import com.sankuai.meituan.pai.model.StreetTaskRes;
import com.sankuai.meituan.pai.model.TaskDoneRes;
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper;
import com.sankuai.meituan.pai.service.SaveThumbnailIntentService;
import com.sankuai.meituan.pai.street.StreetErrorActivity;
import com.sankuai.meituan.pai.util.TaskConfigUtils;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.MapUtil;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that is both the orientation sensor listener and the click listener for every button of
 * the layout, so onSensorChanged and onClick below receive those events directly.
 */
public class CameraNewActivity extends BaseActivity implements SensorEventListener,View.OnClickListener{

    /**
     * Intent extra keys read in onCreate and written by start.
     */
    public static final String TASK_ID_KEY="task_id";
    public static final String STREET_NAME_KEY="street_name";
    /**
     * Result code that makes onActivityResult finish this screen, whichever child screen returned
     * it.
     */
    public static final int RESULT_FINISH=300;

    /**
     * -1 means no task was passed; onCreate then skips loading the route, and queries keyed by
     * taskId run with -1.
     */
    private int taskId = -1;
    private String streetName="";
    private String taskName="";
    /**
     * Cleared when a capture starts and set again by savePicture or onResume, so a second press
     * while a picture is being saved does nothing.
     */
    private boolean canTakePhoto = true;
    /**
     * Which route end the user started from; filled only while no photos exist and rule "101" is
     * present, and checkStreetComplete later measures the distance to endPoint.
     */
    private RoadCoordinate startPoint = null;
    private RoadCoordinate endPoint = null;

    /**
     * Turned off once a street error report is submitted, after which the finish button skips
     * checkStreetComplete.
     */
    private boolean checkCompleteEnabled = true;

    private CameraView cameraView;
    private View focusIndexView;
    private View bottomLayout;
    private TextView finishView;
    private TextView lookPictureWordView;
    private ImageView lookPictureView;
    private ImageView errorReportView;

    private SensorManager sensorManager=null;
    private Sensor sensor=null;  //方向传感器
    /**
     * Latest orientation readings in degrees; azimuth is compared with a route direction, pitch
     * with the range of rule "302".
     */
    private float azimuth=0;
    private float pitch=0;

    /**
     * Created lazily by getHandler and used by savePicture to post its work.
     */
    private Handler handler;
    private static final int REQUEST_PHOTO_EDIT=100;
    private static final int REQUEST_STREET_ERROR=200;

    /**
     * Route vertices and per-position headings from the task detail response; both stay null until
     * loadStreetTask succeeds, and the rule checks skip the route tests while they are null or
     * empty.
     */
    private RoadCoordinate[] points;
    private RoadDirection[] directions;

    /**
     * Position of the last stored photo, kept as a Location so the distance rule can compare it
     * with the current fix; refreshed by loadLastLocation.
     */
    private Location lastLocation=null;

    /**
     * Converts a route coordinate to a map LatLng by passing both of its fields through
     * StringUtils.getLitude.
     */
    private LatLng toLatLng(RoadCoordinate point){
        return new LatLng(StringUtils.getLitude(point.lat),StringUtils.getLitude(point.lng));
    }

    /**
     * Looks up every control, routes all their clicks to onClick and attaches the camera callback
     * so captured bytes reach savePicture.
     */
    private void initViews() {
        cameraView = (CameraView) findViewById(R.id.camera_view);
        focusIndexView = findViewById(R.id.focus_index);
        bottomLayout = findViewById(R.id.bootomRly);

        finishView = (TextView) findViewById(R.id.camera_finish_tv);
        lookPictureWordView = (TextView) findViewById(R.id.look_picture_word_tv);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.camera_back_lt);
        RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.camera_map_rl);
        RelativeLayout rightIcon = (RelativeLayout) findViewById(R.id.explain_iv_rl);
        lookPictureView = (ImageView) findViewById(R.id.lookPictureIv);
        Button takePhototBtn = (Button) findViewById(R.id.takePhoto);
        errorReportView=(ImageView) findViewById(R.id.camera_baocuo);

        errorReportView.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        lookPictureView.setOnClickListener(this);
        takePhototBtn.setOnClickListener(this);
        finishView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }
    }

    /**
     * Asks for camera permission first and starts this activity from the permission callback, with
     * the task id and street name as extras.
     */
    public static void start(final Context context,final int taskId,final String streetName){
        PermissionHelper.requestCamera(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted(boolean allGranted) {
                Intent intent=new Intent();
                intent.setClass(context,CameraNewActivity.class);
                intent.putExtra(TASK_ID_KEY,taskId);
                intent.putExtra(STREET_NAME_KEY,streetName);

                context.startActivity(intent);
            }
        });

    }

    /**
     * Sends one analytics click event for a rule violation; the measured value (a distance in
     * metres, the pitch or the heading difference, depending on the caller) goes under the
     * "gyroval" key next to the rule's limits.
     */
    private void reportRuleHit(String ruleCode, int allowedMinVal, int allowedMaxVal, Object actionVal){
        Map<String, Object> countMap = new HashMap<>();
        Map<String, Object> valMap = new HashMap<>();

        valMap.put("rulecode", ruleCode);
        valMap.put("user_id", LoginUtil.getInstance(MapsInitializer.getContext()).getUserId());
        valMap.put("taskid", taskId);
        valMap.put("allowedmaxval", allowedMaxVal);
        valMap.put("allowedminval", allowedMinVal);
        valMap.put("gyroval", actionVal);

        // The values are nested under "custom" inside the outer map, and that outer map is what
        // gets written to the channel.
        countMap.put("custom", valMap);
        Statistics.getChannel("dianping_nova").writeModelClick(AppUtil.generatePageInfoKey(this),
                "b_qxdpobqr", countMap, "c_lp78dpgi");
    }

    /**
     * Writes the JPEG, records it for the task and refreshes the thumbnail, on the looper of
     * whichever thread first called getHandler. canTakePhoto is set back on success, on failure
     * and on exceptions.
     */
    private void savePicture(final byte[] buffer){
        // The save runs as a posted task rather than inside the camera callback; each exit path
        // below, including the catch, sets canTakePhoto back so the shutter does not stay locked.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String floderPath = PhotoUtil.getPhotoDirPath();

                    // An empty folder path means there is nowhere to write, so the shot is dropped
                    // with a toast and shooting is unlocked again.
                    if (TextUtils.isEmpty(floderPath)) {
                        Toast.makeText(CameraNewActivity.this, "打开相机失败.可能是存储卡不可用", Toast.LENGTH_SHORT).show();
                        canTakePhoto = true;
                    } else {
                        // File names are the current time in milliseconds, e.g. 1700000000000.jpg,
                        // so two saves in the same millisecond would share a name.
                        String fileName = System.currentTimeMillis() + ".jpg";
                        String path = floderPath + File.separator + fileName;

                        boolean isOk = ImageNewUtils.createFileWithByte(buffer, path);

                        if (!TextUtils.isEmpty(path) && isOk) {

                            // The compressed copy replaces the written path only when both its
                            // path and its hash are non-empty; otherwise the uncompressed file is
                            // recorded.
                            ImageFileInfo info = ImageNewUtils.setCompressImage(MapsInitializer.getContext(), path);
                            if(!TextUtils.isEmpty(info.getPath()) && !TextUtils.isEmpty(info.getHash()))
                            {
                                path = info.getPath();
                            }

                            onPhotoSaved(path);

                            // The preview is drawn from the captured bytes in memory, not from the
                            // file that was just recorded.
                            Glide.with(CameraNewActivity.this).load(buffer)
                                    .placeholder(R.mipmap.icon_holder_square)
                                    .error(R.mipmap.icon_holder_square)
                                    .into(lookPictureView);

                            // The label count is read after onPhotoSaved inserted the new row, so
                            // it already includes this photo.
                            List<SweetStreet> picslist = SweetStreetOperate.queryLove(taskId);
                            if(picslist != null) {
                                lookPictureWordView.setText("编辑(" + picslist.size() + ")");
                                lookPictureWordView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(CameraNewActivity.this, "拍照失败！", Toast.LENGTH_SHORT).show();
                        }
                        canTakePhoto = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    canTakePhoto = true;
                }
            }
        });
    }

    private Toast toast;
    /**
     * Shows text through one reused Toast, so a new warning replaces the text on screen instead of
     * queueing; calls from any thread but the main one and empty text are ignored.
     */
    private void showToast(String text){
        if(Thread.currentThread() != Looper.getMainLooper().getThread())
            return;

        if(!TextUtils.isEmpty(text)){
            if(toast == null)
                toast = Toast.makeText(MapsInitializer.getContext(), text, Toast.LENGTH_SHORT);
            else
                toast.setText(text);

            toast.show();
        }
    }

    /**
     * Used once the route is loaded: while the task has no photos, fixes startPoint and endPoint
     * to whichever route end is within reach and reports whether the user is too far from both.
     */
    private boolean isFarFromRouteStart(){
        boolean isOutOfRule = false;
        if(hasNoPhotos() && (points != null && points.length > 0)){

            RoadTaskRule rule = TaskConfigUtils.readRuleByCode(this, "101");

            // Falls back to 100 when rule "101" is missing or its maximum is zero or negative; a
            // maximum of 250 is used as is.
            int maxVal = rule == null || (rule != null && rule.allowedMaxVal <= 0)
                    ? 100 : rule.allowedMaxVal;

            // Without the rule nothing is measured, so the method returns false and the route ends
            // stay unset.
            if(rule != null) {
                Location location = RealTimeLocation.getInstance(this).getLocation();
                LatLng cur = new LatLng(location.getLatitude(), location.getLongitude());

                RoadCoordinate start = points[0];
                RoadCoordinate end = points[points.length -1];

                double startDis = MapUtils.calculateDistance(cur, toLatLng(start));
                double endDis = MapUtils.calculateDistance(cur, toLatLng(end));

                // The first point wins when both ends are in reach. Example with maxVal 100:
                // startDis 150 and endDis 40 make the last point the start and the first point the
                // end.
                if(startDis <= maxVal){
                    startPoint = points[0];
                    endPoint = points[points.length -1];
                }else if(endDis <= maxVal){
                    startPoint = points[points.length -1];
                    endPoint = points[0];
                }

                if(startDis > maxVal && endDis > maxVal) {
                    isOutOfRule = true;
                }
            }
        }

        return isOutOfRule;
    }

    //扫街任务的开始点和结束点都检查
    private boolean checkStreetComplete(){

        boolean isJurisdictionTask = false;

        Location location = RealTimeLocation.getInstance(this).getLocation();
        LatLng cur = new LatLng(location.getLatitude(), location.getLongitude());

        RoadTaskRule rule = TaskConfigUtils.readRuleByCode(this, "102");
        // Same fallback as for rule "101": a missing rule or a maximum of zero or less gives 100.
        int maxVal = rule == null || (rule != null && rule.allowedMaxVal <= 0)
                ? 100 : rule.allowedMaxVal;

        // No start end was fixed while shooting, so either end of the route counts as the finish;
        // with no route points the result stays false.
        if(endPoint == null){
            if (points != null && points.length > 0){
                RoadCoordinate start = points[0];
                RoadCoordinate end = points[points.length -1];

                double startDis = MapUtils.calculateDistance(cur, toLatLng(start));
                double endDis = MapUtils.calculateDistance(cur, toLatLng(end));


                if(startDis > maxVal && endDis > maxVal){
                    // action 2 blocks completion
                    isJurisdictionTask = rule == null || rule.action != 2;

                    if(rule != null && !TextUtils.isEmpty(rule.warnMsg))
                        showToast(rule.warnMsg);

                    if(rule != null){
                        // The smaller of the two end distances is reported; e.g. startDis 300 and
                        // endDis 180 report 180.
                        double mval = startDis;
                        if(startDis > endDis)
                            mval = endDis;

                        reportRuleHit(rule.code, rule.allowedMinVal, rule.allowedMaxVal, mval);
                    }

                }
                else {
                    isJurisdictionTask = true;
                }
            }
        }else{
            // A start end was fixed, so only the opposite end is measured against the limit.
            double dis = MapUtils.calculateDistance(cur, toLatLng(endPoint));

            if(dis <= maxVal){
                isJurisdictionTask = true;
            }else{
                isJurisdictionTask = rule == null || rule.action != 2;

                if(rule != null && !TextUtils.isEmpty(rule.warnMsg))
                    showToast(rule.warnMsg);

                if(rule != null){
                    reportRuleHit(rule.code, rule.allowedMinVal, rule.allowedMaxVal, dis);
                }
            }
        }


        return isJurisdictionTask;
    }

    /**
     * Runs before every capture and returns false only when a violated rule has action 2; other
     * violations just warn and are reported, and when nothing is violated a normal event is sent
     * instead.
     */
    private boolean checkShootingRules(){
        // isIn is the returned permission to shoot; isNormal tracks whether any rule was hit, for
        // the final report.
        boolean isIn = true,isNormal = true;
        Location location = RealTimeLocation.getInstance(this).getLocation();
        LatLng cur = new LatLng(location.getLatitude(), location.getLongitude());
        // The first photo of a task is checked against the two route ends (rule "101"); later
        // photos are checked against the route itself and the distance from the last photo.
        if(hasNoPhotos()){
            if(points != null && points.length > 0) {

                RoadTaskRule rule = TaskConfigUtils.readRuleByCode(this, "101");

                int maxVal = rule == null || (rule != null && rule.allowedMaxVal <= 0)
                        ? 100 : rule.allowedMaxVal;

                if(rule != null) {
                    RoadCoordinate start = points[0];
                    RoadCoordinate end = points[points.length - 1];

                    double startDis = MapUtils.calculateDistance(cur, toLatLng(start));
                    double endDis = MapUtils.calculateDistance(cur, toLatLng(end));

                    // Same end selection as isFarFromRouteStart, so the walking direction is fixed
                    // by whichever end the first shot is taken at.
                    if (startDis <= maxVal) {
                        startPoint = points[0];
                        endPoint = points[points.length - 1];
                    } else if (endDis <= maxVal) {
                        startPoint = points[points.length - 1];
                        endPoint = points[0];
                    }

                    if (startDis > maxVal && endDis > maxVal) {
                        // action 2 blocks the shot
                        if (rule.action == 2) {
                            isIn = false;
                        }
                        if (!TextUtils.isEmpty(rule.warnMsg)) {
                            showToast(rule.warnMsg);
                        }

                        isNormal = false;

                        double mval = startDis;
                        if(startDis > endDis)
                            mval = endDis;

                        reportRuleHit(rule.code, rule.allowedMinVal, rule.allowedMaxVal, mval);
                    }
                }
            }
        }else{
            // Large starting value so the first segment distance replaces it; if no segment is
            // measured this value is what gets reported.
            double mindis = 1000000000;

            RoadTaskRule rule = TaskConfigUtils.readRuleByCode(this, "103");
            // Unlike the other distance rules, only a negative maximum falls back to 100 here; a
            // maximum of 0 is kept.
            int maxVal = rule == null || (rule != null && rule.allowedMaxVal < 0) ?
                    100 : rule.allowedMaxVal;

            boolean isInTask = false;
            if(points != null && points.length > 0) {
                // Walks consecutive point pairs (0-1, 1-2, ...) and stops at the first whose
                // MapUtil.getH value is below maxVal; with a single point no pair exists and
                // isInTask stays false.
                for (int i = 0; i < points.length - 1; i++) {
                    RoadCoordinate Ai = points[i];
                    LatLng ai = new LatLng(StringUtils.getLitude(Ai.lat), StringUtils.getLitude(Ai.lng));
                    RoadCoordinate Aj = points[i + 1];
                    LatLng aj = new LatLng(StringUtils.getLitude(Aj.lat), StringUtils.getLitude(Aj.lng));
                    double disFromCur = MapUtil.getH(ai, aj, cur);
                    if(disFromCur < mindis)
                        mindis = disFromCur;

                    if (disFromCur < maxVal) {
                        isInTask = true;
                        break;
                    }
                }
            }

            if(!isInTask){
                if(rule != null && rule.action == 2) {
                    isIn = false;
                }

                if(rule != null && !TextUtils.isEmpty(rule.warnMsg)) {
                    showToast(rule.warnMsg);
                }

                isNormal = false;

                if(rule != null) {
                    reportRuleHit(rule.code, rule.allowedMinVal, rule.allowedMaxVal, mindis);
                }
            }

            // Refreshes lastLocation from the most recent stored photo before the movement check.
            loadLastLocation();
            if(isIn && lastLocation != null){
                RoadTaskRule distRule = TaskConfigUtils.readRuleByCode(this, "201");
                // The movement rule "201" applies only when its maximum is positive. Example:
                // maximum 50 and 80 metres from the last photo warns and is reported.
                if(distRule != null && distRule.allowedMaxVal > 0){
                    LatLng last = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    float dis = MapUtils.calculateDistance(cur, last);
                    if(dis > distRule.allowedMaxVal){
                        if(!TextUtils.isEmpty(distRule.warnMsg)) {
                            showToast(distRule.warnMsg);
                        }

                        if(distRule.action == 2) {
                            isIn = false;
                        }

                        reportRuleHit(distRule.code, distRule.allowedMinVal, distRule.allowedMaxVal, dis);
                        isNormal = false;
                    }
                }
            }
        }

        // The pitch rule runs only if the distance rules still allow the shot; equal minimum and
        // maximum turn the check off.
        if(isIn) {
            RoadTaskRule rule = TaskConfigUtils.readRuleByCode(this, "302");
            if (rule != null) {
                if(rule.allowedMaxVal != rule.allowedMinVal) {
                    // pitch is derived in onSensorChanged; e.g. a minimum of -20 and maximum of 20
                    // reject a pitch of 30.
                    if (pitch > rule.allowedMaxVal || pitch < rule.allowedMinVal) {
                        if (!TextUtils.isEmpty(rule.warnMsg)) {
                            showToast(rule.warnMsg);
                        }

                        isIn = rule.action == 2 ? false : isIn;
                        reportRuleHit(rule.code, rule.allowedMinVal, rule.allowedMaxVal, pitch);

                        isNormal = false;
                    }
                }
            }
        }

        //检测角度
        if (isIn && directions != null && directions.length > 0){
            RoadTaskRule rule = TaskConfigUtils.readRuleByCode(this, "301");

            if(rule != null) {
                if(rule.allowedMaxVal != rule.allowedMinVal) {
                    double mindit = 100000000;
                    int index = 0;
                    // Finds the direction entry nearest the current position, skipping the first
                    // and last entries; with two or fewer entries index stays 0 and the first
                    // entry is used.
                    for (int i = 1; i < directions.length - 1; i++) {
                        RoadDirection d = directions[i];
                        LatLng latLng = toLatLng(d);
                        double dis = MapUtils.calculateDistance(cur, latLng);
                        if (dis < mindit) {
                            mindit = dis;
                            index = i;
                        }
                    }

                    // The difference is raw, without wrapping: azimuth 350 against a direction of
                    // 10 gives 340, which is then compared to the rule range as is.
                    double angle = azimuth - directions[index].angle;
                    if (angle > rule.allowedMaxVal || angle < rule.allowedMinVal) {
                        if (!TextUtils.isEmpty(rule.warnMsg)) {
                            showToast(rule.warnMsg);
                        }

                        isIn = rule.action == 2 ? false : isIn;
                        reportRuleHit(rule.code, rule.allowedMinVal, rule.allowedMaxVal, angle);

                        isNormal = false;
                    }
                }
            }
        }

        if(isNormal)
            reportNormalRule();

        return isIn;
    }

    /**
     * Copies the coordinates of the task's last stored photo into lastLocation, taking the current
     * location object the first time one is needed; with no stored photo lastLocation keeps its
     * previous value.
     */
    private void loadLastLocation(){
        SweetStreet street = SweetStreetOperate.queryLastStreet(taskId);
        if(street != null) {
            if(lastLocation == null)
                lastLocation = RealTimeLocation.getInstance(MapsInitializer.getContext()).getLocation();

            lastLocation.setLatitude(street.getLat());
            lastLocation.setLongitude(street.getLng());
        }
    }

    /**
     * Sends the same analytics event as reportRuleHit but with rule code "000" and no limits,
     * marking a shot that passed every check.
     */
    private void reportNormalRule(){
        Map<String, Object> countMap = new HashMap<>();
        Map<String, Object> valMap = new HashMap<>();

        valMap.put("rulecode", "000");
        valMap.put("user_id", LoginUtil.getInstance(MapsInitializer.getContext()).getUserId());
        valMap.put("taskid", taskId);

        countMap.put("custom", valMap);

        Statistics.getChannel("dianping_nova").writeModelClick(AppUtil.generatePageInfoKey(this),
                "b_qxdpobqr", countMap, "c_lp78dpgi");
    }

    /**
     * True when the task has no stored photo rows.
     */
    private boolean hasNoPhotos(){
        return SweetStreetOperate.queryLove(taskId).size() > 0 ? false : true;
    }

    /**
     * Shows the loading dialog and posts the task-done request; taskDoneHandler hides the dialog
     * on every outcome.
     */
    private void submitTask(){
        showLoadingDialog();
        TaskdoneBin req = new TaskdoneBin();
        req.taskid = taskId;

        MApiUtils.getInstance(CameraNewActivity.this).mApiService.exec(req.getRequest(), taskDoneHandler);
    }

    /**
     * Handles the task-done reply: on code 0 it opens the status page for this task and the
     * returned user task id and closes the camera; otherwise it shows the server message or a
     * network error.
     */
    private ModelRequestHandler<TaskDoneRes> taskDoneHandler = new ModelRequestHandler<TaskDoneRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg msg) {
            hideLoadingDialog();

            if(msg != null) {
                Toast.makeText(CameraNewActivity.this, msg.getContent(), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(CameraNewActivity.this, "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFinish(MApiRequest request, TaskDoneRes taskDoneRes) {
            handleTaskDone(request, taskDoneRes);
        }

        private void handleTaskDone(MApiRequest request, TaskDoneRes taskDoneRes){
            hideLoadingDialog();

            if(taskDoneRes != null){
                if(taskDoneRes.code == 0){
                    openUrl("paidian://picassobox?picassoid=iStoreCollection/src/status/shootingStatus-bundle.js&taskid="+taskId+"&usertaskid="+taskDoneRes.userTaskId);
                    finish();
                }else{
                    Toast.makeText(CameraNewActivity.this, taskDoneRes.msg, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(CameraNewActivity.this, "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows the last stored photo, as savePicture shows the one just taken. With no photos
     * the label reads 0 and the preview is a plain color.
     */
    private void refreshThumbnail(){
        List<SweetStreet> picslist = SweetStreetOperate.queryLove(taskId);
        if (picslist != null && picslist.size() > 0) {

            SweetStreet image = picslist.get(picslist.size() - 1);
            String path = image.getPath();

            Glide.with(this).load(path)
                    .placeholder(R.mipmap.icon_holder_square)
                    .error(R.mipmap.icon_holder_square)
                    .into(lookPictureView);

            lookPictureView.setVisibility(View.VISIBLE);
            lookPictureWordView.setText("编辑("+picslist.size()+")");
            lookPictureWordView.setVisibility(View.VISIBLE);
        } else {
            lookPictureWordView.setText("编辑(0)");
            // With no photos the preview becomes a flat color resource and the label shows a count
            // of 0.
            lookPictureView.setImageResource(R.color.color_55D8D8D8);
        }
    }

    /**
     * The Handler binds to the looper of the thread that first calls this, and the same instance
     * is reused until onDestroy drops it.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new Handler();
        return handler;
    }

    /**
     * Only onPictureTaken does work; opening, closing and errors are ignored here.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {}

        @Override
        public void onCameraClosed(CameraView cameraView) {}

        @Override
        public void onCameraError(CameraView cameraView) {

        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] buffer) {
            savePicture(buffer);
        }
    };

    /**
     * Writes a bitmap as a quality-100 JPEG into an "id" folder of external storage, adds it to
     * the media store and asks the scanner to index it. Returns "" if writing fails, and the file
     * path otherwise, even when the media store insert throws.
     */
    public String saveBitmapToGallery(Context context, Bitmap saveBitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "id");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        String path = appDir + File.separator + fileName;
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(fos);
            return "";
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return path;
        }

        //需要发送一条广播

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        return path;
    }

    /**
     * Fetches the task detail with caching disabled; on success it stores the route points, name
     * and directions and, if the user is away from both route ends, tells them to go to one.
     * Failures are ignored, leaving the route fields unchanged.
     */
    public void loadStreetTask(final int taskID) {
        StreettaskdetailBin uploadInfoBin = new StreettaskdetailBin();
        uploadInfoBin.taskid = taskID;
        uploadInfoBin.cacheType = CacheType.DISABLED;

        MApiUtils.getInstance(this).mApiService.exec(uploadInfoBin.getRequest(),
                new ModelRequestHandler<StreetTaskRes>(){

                    @Override
                    public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {

                    }

                    @Override
                    public void onRequestFinish(MApiRequest mApiRequest, StreetTaskRes streetTaskRes) {
                        handleStreetTask(mApiRequest, streetTaskRes);
                    }

                    private void handleStreetTask(MApiRequest mApiRequest, StreetTaskRes streetTaskRes){
                        if(streetTaskRes != null && streetTaskRes.code == 0 && streetTaskRes.data != null){
                            points = streetTaskRes.data.points;
                            taskName = streetTaskRes.data.taskName;
                            directions = streetTaskRes.data.directions;

                            if(isFarFromRouteStart())
                                showToast("请前往扫街任务的任一起始点进行拍摄");
                        }
                    }

                });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        // The deprecated orientation sensor supplies azimuth and pitch in degrees; the listener is
        // registered in onResume and removed in onPause.
        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
        sensor=sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        taskId = getIntent().getIntExtra(TASK_ID_KEY, -1);
        streetName=getIntent().getStringExtra(STREET_NAME_KEY);

        initViews();

        // Shows photos already stored for this task, so returning to the screen keeps the earlier
        // shots visible.
        refreshThumbnail();

        if(taskId != -1){
            loadStreetTask(taskId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_lp78dpgi");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data );

        // A submitted street error report turns off the completion distance check for the rest of
        // this screen's life.
        if(requestCode == REQUEST_STREET_ERROR && resultCode == StreetErrorActivity.RESULT_SUBMITTED) {
            checkCompleteEnabled = false;
        }

        if(requestCode==REQUEST_PHOTO_EDIT){
            refreshThumbnail();
            }

        // Checked for every request code, so any child screen returning RESULT_FINISH closes this
        // one too.
        if(resultCode==RESULT_FINISH){
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.camera_finish_tv:
                // Finishing needs at least one photo, and then either a disabled check or a
                // passing checkStreetComplete before the confirm dialog submits the task.
                if (hasNoPhotos()) {
                    showToast("请先拍摄照片！");
                    return;
                }

                if(!checkCompleteEnabled || checkStreetComplete()) {
                    showDialog("提示", "确认拍摄完成？", "取消", "确定", new ObjectItemInterface() {
                        @Override
                        public void onObjectItemReceived(Object o) {
                            submitTask();
                        }
                    });
                }else{
                    Toast.makeText(this, "检测到您还没有拍摄完成整条街道，请继续拍摄。", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.explain_iv_rl:
                openKnbPage(UrlManager.getProcessedH5Url("https://h5.example/app/app-poi-fe-pai/saojie.html"));
                break;
            case R.id.camera_back_lt:
                // Routes the on-screen back button through onKeyDown's back branch; only the key
                // code argument selects that branch.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            case R.id.camera_baocuo:
                Intent streetErrorIntent = new Intent(this,StreetErrorActivity.class);
                streetErrorIntent.putExtra("task_id",taskId);
                startActivityForResult(streetErrorIntent,REQUEST_STREET_ERROR);
                break;
            case R.id.takePhoto:
                // A press is ignored while a capture is in flight or when a blocking rule fails;
                // the flag is cleared only after takePicture has been called.
                if (!canTakePhoto || !checkShootingRules())
                    return;

                if (cameraView != null) {
                    cameraView.takePicture();
                    canTakePhoto = false;
                }
                break;
            case R.id.lookPictureIv:
                if (hasNoPhotos()) {
                    Toast.makeText(this, "请先拍摄照片！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent picEditIntent = new Intent(this,SweetPicEditActivity.class);
                picEditIntent.putExtra("taskid", taskId);
                picEditIntent.putExtra("tag_comefrom", 2);
                startActivityForResult(picEditIntent,REQUEST_PHOTO_EDIT);
                break;
            case R.id.camera_map_rl:
                Intent intent=new Intent(this, SweepTaskMapActivity.class);
                intent.putExtra("task_id",taskId);
                startActivity(intent);
            // No break before default, so the map case falls into it, which only breaks.
            default:
                break;
        }
    }

    /**
     * Called by savePicture once the file exists, passing this screen's task and street name on to
     * recordPhoto.
     */
    public void onPhotoSaved(String path) {
        recordPhoto(this, taskId, streetName, path);
    }

    /**
     * Records a photo row of the street task at the current location (the next in order, with the
     * street's name) and starts the thumbnail service for it; the street scan records its shots so too.
     */
    public static void recordPhoto(Context context, int taskId, String streetName, String path) {

        Location location = RealTimeLocation.getInstance(context).getLocation();

        // The new row's order is the last row's order plus one, e.g. 4 gives 5; an empty task
        // starts at 0.
        List<SweetStreet> picslist = SweetStreetOperate.queryLove(taskId);
        long order = 0;
        if (picslist != null && picslist.size() > 0) {
            SweetStreet prelove=picslist.get(picslist.size()-1);
            long preorder=prelove.getOrder();
            order = preorder+1;
        }

        SweetStreet love = new SweetStreet();
        love.setTaskid(taskId);
        // Each new row starts with notFrontImage -1 and an empty POI name.
        love.setNotFrontImage(-1);
        love.setLat(location.getLatitude());
        love.setLng(location.getLongitude());
        love.setTime(System.currentTimeMillis());
        love.setPath(path);
        love.setOrder(order);
        love.setStreetName(streetName);
        love.setPoiName("");

        SweetStreetOperate.insertStreet(love);

        // The inserted row is passed to the thumbnail service as an intent extra.
        Intent intent = new Intent(context, SaveThumbnailIntentService.class);
        intent.putExtra("thumbnail", love);
        context.startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                // With no photos, back just closes the screen; with photos, closing needs
                // confirmation, and confirming deletes all of the task's stored rows.
                if (hasNoPhotos()) {
                    finish();
                    return isBack;
                }

                showDialog("", "退出将删掉已拍照信息！", "取消", "确定", new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object o) {
                        SweetStreetOperate.deletelistStreet(taskId);
                        finish();
                    }
                });
                // The back branch returns false without calling the superclass, so the default
                // back handling does not run and the dialog decides.
                return isBack;
            default:
                break;
        }

        if (!isBack) {
            return super.onKeyDown(keyCode, event);

        }
        return isBack;
    }

    @Override
    protected void onPause() {
        // Stop failures are swallowed so the sensor is still unregistered and the pause completes.
        try {
            if (cameraView != null)
                cameraView.stop();
        } catch (Exception e) {}

        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming unlocks the shutter, also clearing a lock left by a capture that was
        // interrupted; if the camera fails to start, shooting stays locked.
        canTakePhoto = true;
        try {
            if (cameraView != null)
                cameraView.start();
        } catch (Exception e) {
            canTakePhoto = false;
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
        sensorManager.registerListener((SensorEventListener) this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only orientation events update the readings. values[0] is taken as azimuth, and pitch is
        // shifted so a values[1] of -90 gives 0 and a values[1] of -45 gives -45.
        if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            azimuth=event.values[0];
            pitch=-90-event.values[1];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
