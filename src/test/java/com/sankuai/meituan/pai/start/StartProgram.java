package com.sankuai.meituan.pai.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.mmp.lib.api.ApiRegistry;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.camera.mmp.manager.MMPCameraApi;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;
import com.sankuai.meituan.pai.util.SpUtils;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program under Robolectric, as a phone would: the Application that the manifest names,
 * then the activity that the manifest gives the launcher intent filter, with the API server
 * stand-in answering the app's calls (the phone, Phone, starts it and points the app's servers at it
 * before the Application's onCreate, and has an Android ID). The launcher's welcome task hands on
 * after a second; the screen it reaches is printed (its visible texts, and those of a dialog it
 * shows) and drawn into target/start.png.
 * By default the user has agreed to the agreement (and to this version's) and seen the guide, stored
 * before the Application is created (as on a phone's second launch), so its launcher tasks run
 * (printed: what they set, and the city that the location server gave) and the home screen opens;
 * -Dstart.fresh=true starts as on a new phone (the agreement screen).
 * Run: mvn -q -o test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start", application = StartProgram.Phone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** The start's phone's Android ID (Settings.Secure). */
    static final String ANDROID_ID = "5d1e8c27a4f03b96";

    @Test
    public void start() throws Exception {
        Phone app = (Phone) RuntimeEnvironment.getApplication();
        try {
            createProviders(app);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app, launcher.activityInfo.name);
            System.out.println("Application: " + app.getClass().getSuperclass().getName());
            System.out.println("Launcher: " + launcher.activityInfo.name);

            Activity welcome = start(launch);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            Activity screen = next == null ? welcome : start(next);
            settle();
            System.out.println("Screen: " + screen.getClass().getName());
            for (Intent started = shadowOf(screen).getNextStartedActivity(); started != null;
                 started = shadowOf(screen).getNextStartedActivity()) {
                System.out.println("  it started: " + started.getComponent().getClassName()
                        + (started.getStringExtra("url") != null ? " " + started.getStringExtra("url") : ""));
            }
            View decor = screen.getWindow().getDecorView();
            printTexts(decor, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogDecor = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogDecor != null) {
                System.out.println("  dialog:");
                printTexts(dialogDecor, "    ");
            }
            Object routes = RouteManager.getInstance().getConfig();
            System.out.println("Launcher tasks: Flutter route config " + (routes == null ? "none" : routes.getClass().getName())
                    + ", mini-program API " + MMPCameraApi.API_NAME + (ApiRegistry.has(MMPCameraApi.API_NAME) ? " registered" : " not registered"));
            RealTimeLocation location = RealTimeLocation.getInstance(app);
            System.out.println("City of the location: " + location.getCityId() + " " + location.getUserCityName());
            File png = new File("target/start.png");
            save(decor, dialogDecor, png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            app.stopServers();
        }
    }

    /**
     * The manifest's Application (PaiApplication) on a phone: its servers (the API server stand-in) answer
     * and its Android ID is set before its onCreate, as on a phone; one that has started the program
     * before (unless -Dstart.fresh=true) has the agreement, this version's agreement and the guide seen stored.
     */
    public static class Phone extends PaiApplication {
        ApiServer server;

        @Override
        public void onCreate() {
            if (!Boolean.getBoolean("start.fresh")) {
                SpUtils.putBoolean(this, "agree_protocol", true);
                SpUtils.putBoolean(this, SpUtils.FIRST_OPEN, true);
                SharedPreferencesUtils.saveVersionProtocol(this);
            }
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
            // the app reads it through Settings.System, which on Android answers it from Secure; Robolectric's doesn't
            Settings.System.putString(getContentResolver(), Settings.System.ANDROID_ID, ANDROID_ID);
            // its camera, at the back (the camera stand-in, ShadowSceneCamera, shows -Dcamera.scene)
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
            try {
                server = ApiServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            MApiServiceConfig.setBaseUrl(server.baseUrl());
            System.setProperty("venus.upload.url", server.baseUrl());
            // the other servers that the stand-in answers: the update check, the location server, the app's server
            System.setProperty("update.url", server.baseUrl() + "/appupdate/legacy/appstatus");
            System.setProperty("locate.base.url", server.baseUrl() + "/");
            ServerConfig.serverHost = server.baseUrl();
            super.onCreate();
        }

        /** Points the app back at its own servers and stops the stand-in. */
        public void stopServers() {
            MApiServiceConfig.setBaseUrl(null);
            System.clearProperty("venus.upload.url");
            System.clearProperty("update.url");
            System.clearProperty("locate.base.url");
            ServerConfig.serverHost = ServerConfig.BASE_URL;
            server.stop();
        }
    }

    /** The system creates the manifest's content providers as the process starts (Robolectric doesn't). */
    static void createProviders(Phone app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen's calls to the API server come back (they answer on the main thread). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** The screen, with a dialog it shows drawn over it in the middle. */
    private static void save(View decor, View dialogDecor, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogDecor != null && dialogDecor.getWidth() > 0) {
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
