/*
 * Configures the app's Guice injector from a single Context. configure() binds the account
 * provider, seven named SharedPreferences files, the network module and its named HttpClient, two
 * named User2 instances and a StatusCenter. The @Provides methods build location services, a
 * database session, a Picasso instance with a disk cache, and per-injection helpers. Two location
 * chains, "common" and "gps", are built the same way but kept as separate singletons selected by
 * @Named, and LocationCache is tied to the common one.
 */
package com.sankuai.meituan.pai;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.locate.GeoCoder;
import com.meituan.android.common.locate.GeoCoderImpl;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.sankuai.common.net.DefaultNetModule;
import com.sankuai.common.net.HttpClientProvider;
import com.sankuai.meituan.pai.base.location.LocationCache;
import com.sankuai.meituan.pai.common.location.CellWifiLocator;
import com.sankuai.meituan.pai.common.net.RequestInterceptor;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.login.User2;
import com.sankuai.meituan.pai.login.UserType;
import com.sankuai.meituan.pai.model.account.AccountProvider2;
import com.sankuai.meituan.pai.model.DatabaseHelper;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.model.dao.DaoMaster;
import com.sankuai.meituan.pai.model.dao.DaoSession;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.apache.http.client.HttpClient;

import roboguice.inject.SharedPreferencesProvider;

public class GuiceModule extends AbstractModule {

    /**
     * Held for the module's lifetime and used by provider methods that take no Context parameter,
     * such as userCenter, daoSession and picasso; masterLocator and fingerprintManager instead
     * receive Context from the injector.
     */
    private final Context context;

    public GuiceModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // The linked binding resolves through the UserCenter binding from userCenter(), so
        // AccountProvider2 and UserCenter injections share that single instance.
        bind(AccountProvider2.class).to(UserCenter.class).in(Singleton.class);

        // Only this one differs: the name "setting" opens the file "settings", while the other six
        // names match their file names.
        bind(SharedPreferences.class).annotatedWith(Names.named("setting")).toProvider(new SharedPreferencesProvider("settings"));
        bind(SharedPreferences.class).annotatedWith(Names.named("status")).toProvider(new SharedPreferencesProvider("status"));
        bind(SharedPreferences.class).annotatedWith(Names.named("ips")).toProvider(new SharedPreferencesProvider("ips"));
        bind(SharedPreferences.class).annotatedWith(Names.named("devmode")).toProvider(new SharedPreferencesProvider("devmode"));
        bind(SharedPreferences.class).annotatedWith(Names.named("reservation")).toProvider(new SharedPreferencesProvider("reservation"));
        bind(SharedPreferences.class).annotatedWith(Names.named("guide")).toProvider(new SharedPreferencesProvider("guide"));
        bind(SharedPreferences.class).annotatedWith(Names.named("income")).toProvider(new SharedPreferencesProvider("income"));

        install(new DefaultNetModule(ServerConfig.serverHost, RequestInterceptor.class));
        bind(HttpClient.class).annotatedWith(Names.named("default")).toProvider(HttpClientProvider.class).in(Singleton.class);

        // Both users share the User2 type and are told apart only by name and UserType, so each
        // injection point needs the matching @Named qualifier.
        bind(User2.class).annotatedWith(Names.named("normal_user")).toProvider(new UserProvider(context, UserType.NORMAL_USER)).in(Singleton.class);
        bind(User2.class).annotatedWith(Names.named("dynamic_user")).toProvider(new UserProvider(context, UserType.DYNAMIC_USER)).in(Singleton.class);

        // Only the named binding is declared; injecting StatusCenter without
        // @Named("status_center") does not use this provider.
        bind(StatusCenter.class).annotatedWith(Names.named("status_center")).toProvider(new StatusCenterProvider()).in(Singleton.class);

    }

    @Provides
    @Singleton
    GeoCoder geoCoder(HttpClient httpClient) {
        return new GeoCoderImpl(httpClient);
    }

    @Provides
    @Singleton
    @Named("commonMasterLocator")
    private MasterLocator masterLocator(Context context, HttpClient httpClient) {

        return (new MasterLocatorFactoryImpl()).createMasterLocator(context, httpClient);
    }

    @Provides
    @Singleton
    @Named("commonLocationLoaderFactory")
    LocationLoaderFactory locationLoaderFactory(@Named("commonMasterLocator") MasterLocator masterLocator) {

        return new LocationLoaderFactoryImpl(masterLocator);
    }

    @Provides
    @Singleton
    @Named("gpsMasterLocator")
    private MasterLocator GPSMasterLocator(Context context, HttpClient httpClient) {

        return (new MasterLocatorFactoryImpl()).createMasterLocator(context, httpClient);
    }

    @Provides
    @Singleton
    @Named("gpsLocationLoaderFactory")
    LocationLoaderFactory GPSLocationLoaderFactory(@Named("gpsMasterLocator") MasterLocator masterLocator) {

        return new LocationLoaderFactoryImpl(masterLocator);
    }

    /**
     * Shares the common locator with commonLocationLoaderFactory, not the GPS one.
     */
    @Provides
    @Singleton
    LocationCache locationCache(@Named("commonMasterLocator") MasterLocator masterLocator) {

        return new LocationCache(masterLocator);
    }

    /**
     * Unscoped, so LoginUtil.getInstance runs on every injection.
     */
    @Provides
    LoginUtil loginUtil() {
        return LoginUtil.getInstance(context);
    }

    @Provides
    @Singleton
    UserCenter userCenter() {
        return new UserCenter(context);
    }

    @Provides
    @Singleton
    DaoSession daoSession() {

        SQLiteOpenHelper helper = new DatabaseHelper(context, "meituanpai.db", null);

        // getWritableDatabase creates or opens the file on the injecting thread; as a singleton
        // this disk work happens once.
        SQLiteDatabase db = helper.getWritableDatabase();

        return new DaoMaster(db).newSession();

    }

    @Provides
    @Singleton
    Picasso picasso() {

        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        File cachePath = context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir();

        File cache = new File(cachePath, "images");
        // The result of mkdirs is ignored; the downloader gets the directory even if creation
        // failed.
        if (!cache.exists()) {
            cache.mkdirs();
        }

        return new Picasso.Builder(context).downloader(new OkHttpDownloader(cache)).build();

    }

    /**
     * Unscoped: each injection builds a new CellWifiLocator from the injected system managers.
     */
    @Provides
    CellWifiLocator locationInfoFactory(TelephonyManager telephonyManager, WifiManager wifiManager) {
        return new CellWifiLocator(telephonyManager, wifiManager);
    }

    /**
     * Unscoped, and it uses the injector's Context rather than the field, giving a new
     * FingerprintManager per injection.
     */
    @Provides
    FingerprintManager fingerprintManager(Context context) {
        return new FingerprintManager(context);
    }
}
