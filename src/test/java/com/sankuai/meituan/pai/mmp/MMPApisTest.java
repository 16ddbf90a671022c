/*
 * Exercises the mini-program APIs through ApiRegistry.invoke, passing a name and a JSON params
 * object as a page would, and collects each reply in an Answer. Before every test, setUp runs
 * MMPInitializer and then builds a plain Activity as the calling page. call() asserts that the
 * name is registered and returns the pending Answer, which the test then awaits. The tests cover
 * prefs, local photo and task storage, device and network info, maps and web pages, dialogs on a
 * FragmentActivity host, login state, and uploads pointed at a stopped server. Many tests poll
 * because the work finishes in the background or on the main looper.
 */
package com.sankuai.meituan.pai.mmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.meituan.mmp.lib.api.ApiRegistry;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.meituan.mmp.main.IApiCallback;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.camera.mmp.manager.MMPCameraApi;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.dao.PhotoDao;
import com.sankuai.meituan.pai.findstore.FirstEnterGuideActivity;
import com.sankuai.meituan.pai.home.HomeUrlHelper;
import com.sankuai.meituan.pai.service.foreground.DaemonMainService;
import com.sankuai.meituan.pai.service.foreground.ForegroundNotifier;
import com.sankuai.meituan.pai.login.AccountCancelManager;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.util.DeviceInfoUtil;
import com.sankuai.meituan.pai.wallet.BankInfoNewOrReplaceActivity;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import android.widget.GridView;
import com.sankuai.meituan.pai.imagebrowser.ImageShowListActivity;
import com.sankuai.meituan.pai.util.ImageUtils;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's mini-program APIs, called by name as a page calls them once the host has set the engine up. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mmp.start")
public class MMPApisTest {
    /**
     * The caller used by call(). It is a plain Activity, so APIs that need a FragmentActivity, a
     * BaseActivity or an AppConfig are invoked directly in their own tests.
     */
    private Activity page;

    /** Collects one answer. */
    private static final class Answer implements IApiCallback {
        /**
         * A single count, so the first onSuccess or onFail releases await(); a later reply would
         * overwrite result and failed without anyone waiting for it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Holds the success payload or, after onFail, the error object, so tests check failed
         * before reading it; it stays null when success is reported with null, as exitApp does.
         */
        JSONObject result;
        boolean failed;

        @Override
        public void onSuccess(JSONObject result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onFail(JSONObject error) {
            this.result = error;
            failed = true;
            done.countDown();
        }

        /**
         * Blocks for up to 30 seconds and fails the test with "no answer" if neither callback ran;
         * it returns this so that call(...).await().result chains.
         */
        Answer await() throws InterruptedException {
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() {
        MMPInitializer.instance.init();
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Removes the property that uploadsToAStoppedPhotoStore sets, so later tests upload to the
        // default address again.
        System.clearProperty("venus.upload.url");
    }

    /** Points the uploads at a photo store that is stopped. */
    public static void uploadsToAStoppedPhotoStore() throws Exception {
        // Starting and then stopping the server gives a well-formed address with nothing listening
        // on it, so uploads sent there cannot connect.
        ApiServer photoStore = ApiServer.start();
        System.setProperty("venus.upload.url", photoStore.baseUrl());
        photoStore.stop();
    }

    private Answer call(String name, String params) throws Exception {
        Answer answer = new Answer();
        // invoke returns false for an unknown name, as anUnknownNameReachesNoApi shows; this turns
        // that into an assertion that names the API. No AppConfig is passed here.
        assertTrue(name + " is not registered", ApiRegistry.invoke(page, null, name, new JSONObject(params), answer));
        return answer;
    }

    @Test
    public void writtenPrefsAreReadBackByName() throws Exception {
        // The params are lenient JSON with unquoted keys and single quotes, which org.json
        // accepts. Source native and valueType string choose where and how the value is kept, and
        // the read names the same key and source.
        Answer write = call("writePrefs", "{key:'street_guide',value:'seen',valueType:'string',source:'native'}").await();
        assertFalse(write.failed);
        Answer read = call("readPrefs", "{key:'street_guide',valueType:'string',source:'native'}").await();
        assertEquals("seen", read.result.getString("data"));
    }

    @Test
    public void flutterPrefsDecodeTheirMarkedNumbers() throws Exception {
        // The values go straight into the preferences file that source flutter reads, under keys
        // with a flutter. prefix. Each string starts with a marker prefix that selects how
        // readPrefs converts the rest, and the boolean is stored without one.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.big", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy" + "z")
                .putString("flutter.ratio", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + "0.5")
                .putBoolean("flutter.flag", true)
                .commit();
        // The key is given without the flutter. prefix, so readPrefs adds it. The first value
        // comes back as a number whose text is 35, and the second comes back as the double 0.5.
        assertEquals("35", call("readPrefs", "{key:'big',source:'flutter'}").await().result.get("data").toString());
        assertEquals(0.5, call("readPrefs", "{key:'ratio',source:'flutter'}").await().result.getDouble("data"), 0);
        // only strings are decoded: a stored boolean reads as ""
        assertEquals("", call("readPrefs", "{key:'flag',source:'flutter'}").await().result.get("data"));
    }

    @Test
    public void streetPhotoExistsOnlyForATaskWithStoredPhotos() throws Exception {
        SweetStreet street = new SweetStreet();
        street.setTaskid(8101);
        street.setPoiName("Tea House");
        street.setNotFrontImage(-1);
        // Inserting a street row is what makes task 8101 report photos. Task 8102 has none and
        // gets data false with the missing-photo msg, while a request with no taskId fails
        // outright.
        SweetStreetOperate.insertStreet(street);
        assertTrue(call("getStreetPhotoExist", "{taskId:'8101'}").await().result.getBoolean("data"));
        JSONObject none = call("getStreetPhotoExist", "{taskId:'8102'}").await().result;
        assertFalse(none.getBoolean("data"));
        assertEquals("图片缺失", none.getString("msg"));
        assertTrue(call("getStreetPhotoExist", "{}").await().failed);

        // The same id reads false straight after deleteStreetLocalInfo answers, so this delete is
        // complete by the time it replies and no polling is needed.
        call("deleteStreetLocalInfo", "{taskId:'8101'}").await();
        assertFalse(call("getStreetPhotoExist", "{taskId:'8101'}").await().result.getBoolean("data"));
    }

    @Test
    public void cameraCallsGoToTheBoundCameraPage() throws Exception {
        // With no handler bound, the call still answers, with ERR_HANDLER_NULL in errCode. A null
        // method gets ERR_INVALID_PARAM even though no handler is bound, so the method is checked
        // first.
        Answer noPage = call("mmpCamera", "{method:'takePicture'}").await();
        assertEquals(MMPCameraApi.ERR_HANDLER_NULL, noPage.result.getInt("errCode"));
        assertEquals(MMPCameraApi.ERR_INVALID_PARAM, call("mmpCamera", "{method:null}").await().result.getInt("errCode"));

        final int[] what = new int[1];
        // The handler receives one Message per call, with the request code in what and a
        // CallbackHolder in obj. It must reply through that callback or await() would time out.
        MMPCameraApi.Companion.bindHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
                ((MMPCameraApi.CallbackHolder) msg.obj).getCallback().onSuccess(new JSONObject());
            }
        });
        try {
            assertFalse(call("mmpCamera", "{method:'changeFlash'}").await().failed);
            assertEquals(MMPCameraApi.CODE_CHANGE_FLASH, what[0]);
        } finally {
            // The handler is static state on the companion, so it is cleared in finally to keep
            // other tests on the no-handler path.
            MMPCameraApi.Companion.clearHandler();
        }
    }

    @Test
    public void navigationOffersTheMapAppsAndSaysWhenOneIsMissing() throws Exception {
        // The API answers at once and shows a bottom sheet of map buttons. The tapped map app is
        // not installed here, so the tap shows a toast saying so, and cancel dismisses the sheet.
        assertFalse(call("gotoMapNavigation", "{destLocation:{lat:31.2,lng:121.4},destName:'Tea House'}").await().failed);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.gaode_btn).performClick();
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.cancel_btn).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aWebPageOpensInTheAppUnlessAskedOutside() throws Exception {
        // Without external, the URL opens in PaiKNBActivity with a url extra; with external true,
        // it goes out as an ACTION_VIEW intent carrying the URL as data. getNextStartedActivity
        // consumes each intent, so the second read sees only the second launch.
        call("openWebView", "{url:'https://example.org/help'}").await();
        Intent inApp = shadowOf(page).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://example.org/help", inApp.getStringExtra("url"));
        call("openWebView", "{url:'https://example.org/help',external:true}").await();
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/help", outside.getDataString());
    }

    @Test
    public void aMallTaskKeepsItsFieldsAndPhotoInfoUntilDeleted() throws Exception {
        // A taskId is required, and without one flag is false. The fields string is stored
        // unchanged and read back by poiId with the same value; after deleteFields it reads as an
        // empty string rather than failing.
        assertTrue(call("addField", "{taskId:'7301',field:'door,inside'}").await().result.getBoolean("flag"));
        assertFalse(call("addField", "{field:'x'}").await().result.getBoolean("flag"));
        assertEquals("door,inside", call("queryFields", "{poiId:'7301'}").await().result.getString("fields"));
        call("deleteFields", "{poiId:'7301'}").await();
        assertEquals("", call("queryFields", "{poiId:'7301'}").await().result.getString("fields"));

        // Photo info is keyed by path across floors: F1 adds two paths and F2 adds one, so
        // queryImageInfo returns three entries, each path mapped to its info such as type.
        call("saveMallLocalInfo", "{poiIdLong:'7301',floor:'F1',infoList:[{path:'/a.jpg',type:'door'},{path:'/b.jpg',type:'inside'}]}").await();
        call("saveMallLocalInfo", "{poiIdLong:'7301',floor:'F2',infoList:[{path:'/c.jpg',type:'door'}]}").await();
        // poiIdLong is required for saving, so a call that gives only a floor fails.
        assertTrue(call("saveMallLocalInfo", "{floor:'F2'}").await().failed);
        JSONObject all = call("queryImageInfo", "{taskId:'7301'}").await().result.getJSONObject("data");
        assertEquals(3, all.length());
        assertEquals("inside", all.getJSONObject("/b.jpg").getString("type"));

        call("deleteMallLocalInfo", "{poiIdLong:'7301',floor:'F1',pathList:['/a.jpg']}").await();
        // The delete is applied in the background, so the query repeats, up to 3000 times with 10
        // ms sleeps, until /a.jpg is gone. A task with nothing stored answers data as an empty
        // string, not an object.
        for (int i = 0; i < 3000 && call("queryImageInfo", "{taskId:'7301'}").await().result.getJSONObject("data").has("/a.jpg"); i++) {
            Thread.sleep(10);
        }
        JSONObject left = call("queryImageInfo", "{taskId:'7301'}").await().result.getJSONObject("data");
        assertEquals(2, left.length());
        assertFalse(left.has("/a.jpg"));
        assertEquals("", call("queryImageInfo", "{taskId:'7302'}").await().result.getString("data"));
    }

    @Test
    public void wifiInfoIsTheDevicesNetworkAsJson() throws Exception {
        JSONObject wifi = new JSONObject(call("getWifiInfo", "{}").await().result.getString("wifiInfo"));
        // The API wraps the DeviceInfoUtil string in wifiInfo, so both are parsed and compared as
        // normalised JSON text.
        assertEquals(new JSONObject(DeviceInfoUtil.INSTANCE.getWifiInfo(page)).toString(), wifi.toString());
    }

    @Test
    public void aFlutterStringListIsWrittenAndReadBackAsAList() throws Exception {
        // A stringList written for source flutter comes back as a JSON array with the same values
        // in the same order.
        assertFalse(call("writePrefs", "{key:'recent',value:['F1','F2'],valueType:'stringList',source:'flutter'}").await().failed);
        assertEquals("[\"F1\",\"F2\"]", call("readPrefs", "{key:'recent',source:'flutter'}").await().result.getJSONArray("data").toString());
    }

    @Test
    public void aToastIsLongUnlessAskedShort() throws Exception {
        // Only duration short gives LENGTH_SHORT; another value such as medium falls back to
        // LENGTH_LONG, and msg becomes the toast text.
        call("showToast", "{msg:'saved',duration:'short'}").await();
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        call("showToast", "{msg:'saved',duration:'medium'}").await();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletedPhotosAreGoneAndTheOnesThatCantBeAreNamedByIndex() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        assertTrue(shot.createNewFile());
        // The same path is passed twice. Index 0 deletes the file, and index 1 then has nothing
        // left to delete, so [1] is the failed list. An empty list is answered with code 601.
        JSONObject answer = call("deletePhotos", "{realPaths:['" + shot + "','" + shot + "']}").await().result;
        assertFalse(shot.exists());
        assertEquals("[1]", answer.getJSONArray("failedIndexArray").toString());
        assertEquals(601, call("deletePhotos", "{realPaths:[]}").await().result.getInt("code"));
    }

    @Test
    public void aStreetSnapPhotoGoesWithItsFilesAndItsRow() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap.jpg");
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap_thumb.jpg");
        assertTrue(shot.createNewFile());
        assertTrue(thumb.createNewFile());
        SweetStreet street = new SweetStreet();
        street.setTaskid(8201);
        street.setPath(shot.getPath());
        street.setNotFrontImage(-1);
        SweetStreetOperate.insertStreet(street);
        // The row's _id is sent back as photoName, which ties the request to this row. The delete
        // must then remove the photo file, its thumbnail and the row.
        long id = PhotoDao.queryByTaskId(8201).get(0).get_id();

        Answer answer = call("delStreetSnapTaskPhoto", "{taskid:'8201',photos:[{path:'" + shot + "',thumbnail:'"
                + thumb + "',photoName:'" + id + "'}]}").await();
        assertFalse(answer.failed);
        assertFalse(shot.exists());
        assertFalse(thumb.exists());
        assertTrue(PhotoDao.queryByTaskId(8201).isEmpty());
        // Without taskid the call fails, even for an empty photo list.
        assertTrue(call("delStreetSnapTaskPhoto", "{photos:[]}").await().failed);
    }

    @Test
    public void aTaskPhotoExistsOnlyWhileItsLocalFileDoes() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "task.jpg");
        assertTrue(shot.createNewFile());
        assertFalse(call("getTaskPhotoExist", "{photoName:'dplocalresource://" + shot + "'}").await().failed);
        assertTrue(shot.delete());
        Answer gone = call("getTaskPhotoExist", "{photoName:'dplocalresource://" + shot + "'}").await();
        assertTrue(gone.failed);
        assertEquals("图片缺失", gone.result.getString("msg"));
        assertTrue(call("getTaskPhotoExist", "{}").await().failed);
    }

    @Test
    public void aShootingExampleShowsOverTheCameraPageUntilClosed() throws Exception {
        // This API shows a DialogFragment, so it gets a FragmentActivity host instead of page; a
        // request without url fails before anything is shown.
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Answer noUrl = new Answer();
        ApiRegistry.invoke(camera, null, "showCameraExampleView", new JSONObject("{title:'Door'}"), noUrl);
        assertTrue(noUrl.await().failed);

        ApiRegistry.invoke(camera, null, "showCameraExampleView",
                new JSONObject("{url:'https://h5.pai.example/example/door',title:'Door'}"), new Answer());
        // Showing the fragment is posted to the main thread, so the looper is idled before the
        // lookup by the camera_example tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("camera_example");
        assertEquals("Door", ((TextView) shown.getView().findViewById(R.id.camera_example_title)).getText().toString());
        // The WebView is the first child of the content container, and its shadow records the last
        // URL it was told to load.
        WebView page = (WebView) ((ViewGroup) shown.getView().findViewById(R.id.camera_example_content)).getChildAt(0);
        assertEquals("https://h5.pai.example/example/door", shadowOf(page).getLastLoadedUrl());

        shown.getView().findViewById(R.id.camera_example_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button dismisses the fragment; after an idle, the tag lookup finds nothing.
        assertNull(camera.getSupportFragmentManager().findFragmentByTag("camera_example"));
    }

    @Test
    public void aSubscribedPageHasTheAccountClearedWhenItsCancellationSucceeds() throws Exception {
        // Subscribing alone clears nothing: user id 77 survives until the cancellation-success
        // broadcast. sendBroadcastSync delivers it before returning, so the id is already 0 on the
        // next line.
        AccountUtils.saveUserId(page, 77);
        assertFalse(call("subscribeAccountCancelSuccessBroadcast", "{}").await().failed);
        assertEquals(77, AccountUtils.getUserId(page));
        LocalBroadcastManager.getInstance(page).sendBroadcastSync(new Intent(AccountCancelManager.ACTION_ACCOUNT_CANCEL_SUCCESS));
        assertEquals(0, AccountUtils.getUserId(page));
    }

    @Test
    public void theDeviceIsNamedByItsIdsAndItsNetworksAreListed() throws Exception {
        // The id set on the shadow telephony manager is answered as deviceId, and the stored uuid
        // as unionId. Both network lists come back as empty arrays here.
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        JSONObject ids = call("getDeviceID", "{}").await().result;
        assertEquals("860000000000001", ids.getString("deviceId"));
        assertEquals(BaseConfigCommon.getInstance(page).getUuid(), ids.getString("unionId"));
        assertEquals(0, call("getWiFiList", "{}").await().result.getJSONArray("wifiList").length());
        assertEquals(0, call("getStationList", "{}").await().result.getJSONArray("stationList").length());
    }

    @Test
    public void theStreetGuideOpensUntilItHasBeenConfirmed() throws Exception {
        // On first use the guide activity starts with type 601 and the load URL built for that
        // type. Once the guide's sweep-street flag is false, the call still succeeds but starts
        // nothing.
        assertFalse(call("showStreetGuide", "{}").await().failed);
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals(FirstEnterGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(601, guide.getIntExtra("type", 0));
        assertEquals(HomeUrlHelper.getLoadUrl(601), guide.getStringExtra("loadUrl"));
        assertTrue(guide.getStringExtra("loadUrl").contains("saojieattention"));

        page.getSharedPreferences(FirstEnterGuideActivity.PREFS_NAME, 0).edit()
                .putBoolean(FirstEnterGuideActivity.KEY_SWEEP_STREET_NEW, false).commit();
        assertFalse(call("showStreetGuide", "{}").await().failed);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void keepingAliveStartsTheForegroundServiceWithItsNotice() throws Exception {
        // Earlier service starts are cleared so that getNextStartedService returns the one this
        // call made.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertFalse(call("startKeepAlive", "{}").await().failed);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DaemonMainService.class.getName(), service.getComponent().getClassName());
        assertEquals(DaemonMainService.ACTION_START, service.getAction());
        assertEquals("开启消息通知，以防后台提交任务失败", ForegroundNotifier.getContentText());
    }

    @Test
    public void onlyAGrantedLocationPermissionIsReportedHeld() throws Exception {
        // hasPermission answers with flag rather than failing. Location becomes true only after
        // ACCESS_FINE_LOCATION is granted, and camera stays false.
        assertFalse(call("hasPermission", "{type:'location'}").await().result.getBoolean("flag"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(call("hasPermission", "{type:'location'}").await().result.getBoolean("flag"));
        assertFalse(call("hasPermission", "{type:'camera'}").await().result.getBoolean("flag"));
    }

    @Test
    public void reachabilityIsNoneWifiOrMobile() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The status codes are 0 with no active network, 1 for WiFi and 2 for mobile; the mobile
        // network is tagged with CMNET extra info before it is made active.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, call("getReachableStatus", "{}").await().result.getInt("netWorkStatus"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, call("getReachableStatus", "{}").await().result.getInt("netWorkStatus"));
        NetworkInfo cmnet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cmnet).setExtraInfo("CMNET");
        shadowOf(cm).setActiveNetworkInfo(cmnet);
        // the carrier's own access point (3) is reported as mobile too
        assertEquals(2, call("getReachableStatus", "{}").await().result.getInt("netWorkStatus"));
    }

    @Test
    public void leavingTheAppIsAnswered() throws Exception {
        // exitApp succeeds with a null payload, so nothing is read from result.
        Answer exit = call("exitApp", "{}").await();
        assertFalse(exit.failed);
        assertNull(exit.result);
    }

    @Test
    public void theBindFlowClosesTheOpenCardScreen() throws Exception {
        // The card screen is its own activity and the call is made with page, yet the API still
        // finishes the card screen.
        BankInfoNewOrReplaceActivity card = Robolectric.buildActivity(BankInfoNewOrReplaceActivity.class).setup().get();
        assertFalse(call("finishBindBankCardActivity", "{}").await().failed);
        assertTrue(card.isFinishing());
    }

    @Test
    public void aPaiDianHuaPageShowsOverTheMiniProgramWithoutItsTitleBar() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog uses the camera-example layout under the paidianhuaDialog tag. The title text
        // is set but hidden with GONE, while the WebView loads the url.
        ApiRegistry.invoke(host, null, "showPaiDianHuaDialog",
                new JSONObject("{title:'Call',url:'https://h5.pai.example/call',extraInfo:{cid:'c_1',info:{a:1}}}"), new Answer());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("paidianhuaDialog");
        TextView title = shown.getView().findViewById(R.id.camera_example_title);
        assertEquals("Call", title.getText().toString());
        assertEquals(View.GONE, title.getVisibility());
        WebView web = (WebView) ((ViewGroup) shown.getView().findViewById(R.id.camera_example_content)).getChildAt(0);
        assertEquals("https://h5.pai.example/call", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loggingOutSignsOutEmptiesTheCacheAndRestartsTheApp() throws Exception {
        User user = new User();
        user.id = 9L;
        user.token = "token";
        // A signed-in user and a cache file are set up so logout can be seen to sign out, empty
        // the cache, finish the page and start the package's launch activity.
        UserCenter.getInstance(page).loginSuccess(user, 200);
        File cached = new File(page.getCacheDir(), "page.json");
        assertTrue(cached.createNewFile());

        assertFalse(call("logout", "{}").await().failed);

        assertFalse(LoginUtil.getInstance(page).isLoggedIn());
        assertFalse(cached.exists());
        assertTrue(page.isFinishing());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(page.getPackageManager().getLaunchIntentForPackage(page.getPackageName()).getComponent(),
                restart.getComponent());
    }

    @Test
    public void anUpdateCheckFromAnAppScreenAsksForStorageFirst() throws Exception {
        // Invoked from a BaseActivity, the call succeeds, and the first permission requested on
        // that screen is storage write.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Answer answer = new Answer();
        ApiRegistry.invoke(screen, null, "checkAppUpdate", new JSONObject(), answer);
        assertFalse(answer.await().failed);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aPhotoIsHandedToThePageByItsNameInTheMiniProgramsFolder() throws Exception {
        AppConfig config = new AppConfig("temp");
        File own = new File(config.d(page), "own.jpg");
        assertTrue(own.createNewFile());
        Answer inside = new Answer();
        ApiRegistry.invoke(page, config, "getMMPTempImage", new JSONObject().put("realPath", own.getPath()), inside);
        assertEquals("wdfile://own.jpg", inside.await().result.getString("localId"));

        File photo = new File(page.getCacheDir(), "shot.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The hash is taken over the source file's bytes, so pictureSize 320 does not affect the
        // expected name.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(Files.readAllBytes(photo.toPath()))).toString(16);
        Answer outside = new Answer();
        ApiRegistry.invoke(page, config, "getMMPTempImage",
                new JSONObject().put("realPath", photo.getPath()).put("pictureSize", 320), outside);
        // BigInteger.toString(16) drops leading zeros, so %32s and replace pad the hash back to 32
        // hex digits; a digest starting with byte 0a gives 31 digits and gains one leading 0.
        String name = "tmp_" + String.format("%32s", md5).replace(' ', '0') + ".jpg";
        assertEquals("wdfile://" + name, outside.await().result.getString("localId"));
        // The outside photo is written into the folder under that name, and the source file is
        // still there afterwards.
        assertTrue(new File(config.d(page), name).isFile());
        assertTrue(photo.isFile());
    }

    @Test
    public void aPhotoOfTheMiniProgramBecomesTheSignedInUsersAvatar() throws Exception {
        // PassportStandIn is started before loginv7 is called with its MOBILE and PASSWORD; the
        // blocking call's User is then signed in through loginSuccess.
        PassportStandIn.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7(PassportStandIn.MOBILE, PassportStandIn.PASSWORD, "", "", "", "").toBlocking().single();
        UserCenter.getInstance(host).loginSuccess(user, 100);
        AppConfig config = new AppConfig("avatar");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(config.d(host), "me.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Answer outside = new Answer();
        // A photoName that climbs out with ../ fails, so the name has to resolve inside the
        // mini-program folder.
        ApiRegistry.invoke(host, config, "updateAvatar", new JSONObject("{photoName:'../me.jpg'}"), outside);
        assertTrue(outside.await().failed);

        Answer answer = new Answer();
        ApiRegistry.invoke(host, config, "updateAvatar", new JSONObject("{photoName:'me.jpg'}"), answer);
        // The reply is delivered by way of the main looper, so it is idled every 20 ms, for up to
        // 1500 rounds, until the latch opens. The answered avatarUrl must match the one now stored
        // on the signed-in user.
        for (int i = 0; i < 1500 && answer.done.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(answer.await().failed);
        assertEquals(UserCenter.getInstance(host).getUser().avatarurl, answer.result.getString("avatarUrl"));
    }

    @Test
    public void aMarkerIsDrawnIntoTheMiniProgramsFolderForItsKnownTypesOnly() throws Exception {
        AppConfig config = new AppConfig("markers");
        Answer drawn = new Answer();
        ApiRegistry.invoke(page, config, "generateMarkerImage",
                new JSONObject("{marker:{type:'iconMapCount',text:'12',tagCode:1,isBigger:true,markerId:'m1'}}"), drawn);
        String localId = drawn.await().result.getString("localId");
        assertTrue(localId, localId.startsWith("wdfile://tmp_") && localId.endsWith("_m1"));
        assertTrue(new File(config.d(page), localId.substring("wdfile://".length())).length() > 0);

        Answer unknown = new Answer();
        ApiRegistry.invoke(page, config, "generateMarkerImage", new JSONObject("{marker:{type:'balloon',text:'1'}}"), unknown);
        assertTrue(unknown.await().failed);
    }

    @Test
    public void theSignedInUserIsHandedToThePage() throws Exception {
        User user = new User();
        user.id = 31L;
        user.token = "t31";
        user.username = "Li";
        UserCenter.getInstance(page).loginSuccess(user, 200);
        // The user's id, token and username are answered as userId, token and nickName, and
        // unionId inside userInfo repeats the top-level uuid.
        JSONObject answer = call("getMTUserInfo", "{}").await().result;
        JSONObject info = answer.getJSONObject("userInfo");
        assertEquals(31L, info.getLong("userId"));
        assertEquals("t31", info.getString("token"));
        assertEquals("Li", info.getString("nickName"));
        assertEquals(answer.getString("uuid"), info.getString("unionId"));
    }

    @Test
    public void anUploadAnswersOnlyWhenEveryPhotoHasAnAddress() throws Exception {
        // An empty filePaths list is answered with code 601.
        assertEquals(601, call("uploadImage", "{filePaths:[]}").await().result.getInt("code"));
        File photo = new File(page.getCacheDir(), "up.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // the photo store is stopped: the one photo gets no address
        uploadsToAStoppedPhotoStore();
        Answer answer = call("uploadImage", "{filePaths:['" + photo.getAbsolutePath() + "']}").await();
        assertTrue(answer.failed);
        // The single failed upload makes the whole call fail with msg upload_image_failed.
        assertEquals("upload_image_failed", answer.result.getString("msg"));
    }

    @Test
    public void theEnvironmentAndTheServerSwitchAreHandedToThePage() throws Exception {
        // the server switch as the developer's switch sets it (read in the background)
        CIPStorageCenter status = CIPStorageCenter.instance(page, "mtplatform_status", 2);
        // The stored config key has an underscore form, ab_paidian_server-only, but it is answered
        // with dashes, as ab-paidian-server-only. Setting the switcher to 1 turns the override on.
        status.setString("abtestv2_dev_config_pref", "{\"ab_paidian_server-only\":\"B\"}");
        status.setInteger("abtestv2_setting_switcher_pref", 1);
        try {
            JSONObject answer = call("getShadowEnvStringAndServerAB", "{}").await().result;
            for (int i = 0; i < 300 && !"B".equals(answer.optString("ab-paidian-server-only")); i++) {
                Thread.sleep(10);
                answer = call("getShadowEnvStringAndServerAB", "{}").await().result;
            }
            assertEquals("B", answer.getString("ab-paidian-server-only"));
            // the risk SDK is not started here: its report is empty
            assertEquals("", answer.getString("shadowEnvString"));
        } finally {
            // The switch lives in shared storage, so it is turned off in finally even when an
            // assertion fails.
            status.setInteger("abtestv2_setting_switcher_pref", 0);
        }
    }

    @Test
    public void cleaningRemovesTheMallOrTheStreetPhotosOfTheDevice() throws Exception {
        File shot = new File(page.getCacheDir(), "mall.jpg");
        assertTrue(shot.createNewFile());
        // The mall photo is a real file so that cleaning can be seen removing it, while the street
        // row only records /s.jpg.
        call("saveMallLocalInfo", "{poiIdLong:'7401',floor:'F1',infoList:[{path:'" + shot.getAbsolutePath() + "'}]}").await();
        SweetStreet street = new SweetStreet();
        street.setTaskid(8401);
        street.setPath("/s.jpg");
        SweetStreetOperate.insertStreet(street);

        // Type mall deletes the mall file in the background and leaves the street task, which
        // still reports photos. Type street then clears the task, and 7401's info reads as an
        // empty string. A call with no type fails.
        assertFalse(call("cleanMallAndStreetPhotos", "{type:'mall'}").await().failed);
        for (int i = 0; i < 3000 && shot.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(shot.exists());
        assertTrue(call("getStreetPhotoExist", "{taskId:'8401'}").await().result.getBoolean("data"));
        call("cleanMallAndStreetPhotos", "{type:'street'}").await();
        for (int i = 0; i < 3000 && call("getStreetPhotoExist", "{taskId:'8401'}").await().result.getBoolean("data"); i++) {
            Thread.sleep(10);
        }
        assertFalse(call("getStreetPhotoExist", "{taskId:'8401'}").await().result.getBoolean("data"));
        assertEquals("", call("queryImageInfo", "{taskId:'7401'}").await().result.getString("data"));
        assertTrue(call("cleanMallAndStreetPhotos", "{}").await().failed);
    }

    @Test
    public void aServerRequestOfThePageGoesThroughTheAppsApiServiceAndItsFailureIsAnswered() throws Exception {
        // With no server address set, the request fails. It is then pointed at the local
        // ApiServer, where the unknown path gives the service's error status title as msg.
        assertTrue(call("mApiRequest", "{url:'https://mapi.example/x.bin'}").await().failed);
        ApiServer server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        try {
            Answer answer = call("mApiRequest", "{url:'https://mapi.example/no/such/path.bin',method:'GET',params:{a:'1'}}");
            for (int i = 0; i < 3000 && answer.done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(answer.await().failed);
            // the service's message of a failed call: its title, its text
            assertEquals(BasicMApiResponse.ERROR_STATUS.title, answer.result.getString("msg"));
            assertTrue(answer.result.getString("content").startsWith("the server"));
        } finally {
            // The base URL is global, so it is reset and the server stopped in finally, keeping
            // later tests off a closed port.
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }

    @Test
    public void aStreetTaskSavedByThePageIsReadBackWithAShotOfTheSamePathReplaced() throws Exception {
        // A save without taskId fails. The second save replaces submitId and the shot with the
        // matching realPath, so /p2.jpg gets lat 31.5 and createTime 104. /p1.jpg keeps its
        // additionalInfo, which leaves two photos with /p1.jpg first.
        assertTrue(call("saveStreetTaskData", "{data:{}}").await().failed);
        assertFalse(call("saveStreetTaskData", "{taskId:8501,data:{taskName:'Long Street',createTime:100,submitId:'s1',"
                + "photos:[{realPath:'/p1.jpg',lat:31.2,lng:121.4,index:1,createTime:101,additionalInfo:{takeMode:'auto',pitch:3}},"
                + "{realPath:'/p2.jpg',lat:31.0,index:2,createTime:102}]}}").await().failed);
        call("saveStreetTaskData", "{taskId:8501,data:{taskName:'Long Street',createTime:100,submitId:'s2',"
                + "photos:[{realPath:'/p2.jpg',lat:31.5,index:2,createTime:104}]}}").await();

        JSONObject task = call("getStreetSnapTaskData", "{taskid:'8501'}").await().result;
        assertEquals("Long Street", task.getString("taskName"));
        // createTime 100 is kept from the task data. A read without taskid fails, and a task never
        // saved answers with no photos.
        assertEquals(100, task.getLong("createTime"));
        assertEquals("s2", task.getString("submitId"));
        org.json.JSONArray photos = task.getJSONArray("photos");
        assertEquals(2, photos.length());
        JSONObject first = photos.getJSONObject(0);
        assertEquals("/p1.jpg", first.getString("realPath"));
        assertEquals("auto", first.getJSONObject("additionalInfo").getString("takeMode"));
        assertEquals(3, first.getJSONObject("additionalInfo").getInt("pitch"));
        JSONObject second = photos.getJSONObject(1);
        assertEquals(31.5, second.getDouble("lat"), 1e-9);
        assertEquals(104, second.getLong("createTime"));
        assertTrue(call("getStreetSnapTaskData", "{}").await().failed);
        assertFalse(call("getStreetSnapTaskData", "{taskid:'8502'}").await().result.has("photos"));
    }

    @Test
    public void aStreetShotSavedAgainKeepsItsNewPlace() throws Exception {
        // Both saves use the same realPath and index under different submitIds, and the read
        // returns lat 31.5, so the later save replaces the earlier shot's position.
        call("saveStreetTaskData", "{taskId:8701,data:{taskName:'Long Street',submitId:'s1',photos:[{realPath:'/q1.jpg',lat:31.2,index:1}]}}").await();
        call("saveStreetTaskData", "{taskId:8701,data:{taskName:'Long Street',submitId:'s2',photos:[{realPath:'/q1.jpg',lat:31.5,index:1}]}}").await();
        JSONObject shot = call("getStreetSnapTaskData", "{taskid:'8701'}").await().result.getJSONArray("photos").getJSONObject(0);
        assertEquals(31.5, shot.getDouble("lat"), 1e-9);
    }

    @Test
    public void aStreetTaskIsSubmittedOnlyOnceEveryShotIsUploaded() throws Exception {
        // Without usertaskid the msg is the parameter-error text; with it but no saved shots, the
        // msg is the empty-photo-list text.
        assertEquals("参数异常", call("submitStreetSnapTask", "{taskid:'8601'}").await().result.getString("msg"));
        assertEquals("图片列表为空", call("submitStreetSnapTask", "{taskid:'8601',usertaskid:'9601'}").await().result.getString("msg"));
        File shot = new File(page.getCacheDir(), "street.jpg");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        call("saveStreetTaskData", "{taskId:8601,data:{taskName:'Long Street',photos:[{realPath:'" + shot.getAbsolutePath() + "',index:1}]}}").await();
        // the photo store is stopped: the shot is not uploaded, nothing is sent, the shot stays
        uploadsToAStoppedPhotoStore();
        // With uploads unable to connect, the call fails with the upload-failed msg, and the task
        // still reports its photo, so nothing was cleared.
        Answer answer = call("submitStreetSnapTask", "{taskid:'8601',usertaskid:'9601'}").await();
        assertTrue(answer.failed);
        assertEquals("上传图片失败", answer.result.getString("msg"));
        assertTrue(call("getStreetPhotoExist", "{taskId:'8601'}").await().result.getBoolean("data"));
    }

    @Test
    public void anUnknownNameReachesNoApi() {
        assertFalse(ApiRegistry.invoke(page, null, "noSuchApi", new JSONObject(), new Answer()));
    }

    @Test
    public void theGalleryListsThePicturesLastPickedInTheBrowserWithWhereTheyWereTaken() throws Exception {
        File dir = new File(page.getCacheDir(), "largebuilding");
        assertTrue(dir.mkdirs());
        File picked = new File(dir, "picked.jpg");
        File other = new File(dir, "other.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (File file : new File[]{picked, other}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Location is written into picked only. The accuracy of 50 passed here is not what comes
        // back: the answer reports locationAccuracy -1.
        ImageUtils.writeLocationInfo(picked.getPath(), 39.9042, 116.4074, 50);

        // AsyncTask work runs inline, so the browser's picture list is ready once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // max_size 1 allows one pick. Clicking the grid item whose path equals picked selects it,
        // and the finish button saves that choice for getGalleryImages to list.
        ImageShowListActivity browser = Robolectric.buildActivity(ImageShowListActivity.class,
                new Intent().putExtra("dir_name", dir.getPath()).putExtra("max_size", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = browser.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (picked.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        browser.findViewById(R.id.image_browse_finish).performClick();

        JSONArray images = call("getGalleryImages", new JSONObject().put("galleryPath", dir.getPath()).toString())
                .await().result.getJSONArray("images");
        assertEquals(1, images.length());
        assertEquals(picked.getAbsolutePath(), images.getJSONObject(0).getString("path"));
        JSONObject where = images.getJSONObject(0).getJSONObject("extraInfo");
        assertEquals(39.9042, where.getDouble("lat"), 1e-3);
        assertEquals(116.4074, where.getDouble("lng"), 1e-3);
        assertEquals(-1.0, where.getDouble("locationAccuracy"), 0);
    }

    @Test
    public void aShopFaceIsAnsweredWithItsQualityInspectionAndAMissingPathFails() throws Exception {
        // A request without a path answers with msg "path is null.". The blank 64x48 image is then
        // inspected after one looper idle and gets quality code 0.
        assertEquals("path is null.", call("inspectShopFace", "{}").await().result.getString("msg"));

        File face = new File(page.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Answer answer = call("inspectShopFace", new JSONObject().put("path", face.getPath()).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.await().failed);
        assertEquals(0, answer.result.getJSONObject("qualityDetectInfo").getInt("code"));
    }
}
