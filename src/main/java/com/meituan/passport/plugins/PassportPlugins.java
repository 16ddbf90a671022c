/*
 * A process-wide holder of the app's hooks, reached through one instance that is created eagerly.
 * Each register overload stores a hook of its type and replaces any earlier one. Every getter
 * except getDebugHook creates a default when nothing is stored and keeps it, so later calls return
 * that same object until a register replaces it. The fields are volatile, so a hook registered on
 * one thread is seen by readers on other threads.
 */
package com.meituan.passport.plugins;

/**
 * The hooks that the app registers with the passport library; each falls back to a plain one.
 */
public final class PassportPlugins {
    /**
     * Built when the class is loaded, so getInstance needs no lock or null check.
     */
    private static final PassportPlugins instance = new PassportPlugins();

    /**
     * Each field is null until a hook is registered or its getter first builds the default.
     */
    private volatile RestAdapterHook restAdapterHook;
    private volatile FingerPrintHook fingerPrintHook;
    private volatile UUIDHook uuidHook;
    private volatile DebugHook debugHook;
    private volatile AppConfig appConfig;
    private volatile AppInfoHook appInfoHook;
    private volatile ImageDownloadHook imageDownloadHook;
    private volatile AnalysisHook analysisHook;
    private volatile LocationHook locationHook;
    private volatile LoginIdentityHook loginIdentityHook;
    private volatile RefreshTokenHook refreshTokenHook;
    private volatile OAuthHook oAuthHook;
    private volatile ChinaMobileHook chinaMobileHook;

    public static PassportPlugins getInstance() {
        return instance;
    }

    /**
     * Registering null clears the slot; the matching getter then builds its default again, and
     * getDebugHook returns null.
     */
    public void register(RestAdapterHook hook) {
        restAdapterHook = hook;
    }

    public void register(FingerPrintHook hook) {
        fingerPrintHook = hook;
    }

    public void register(UUIDHook hook) {
        uuidHook = hook;
    }

    public void register(DebugHook hook) {
        debugHook = hook;
    }

    public void register(AppConfig config) {
        appConfig = config;
    }

    public void register(ImageDownloadHook hook) {
        imageDownloadHook = hook;
    }

    public void register(AppInfoHook hook) {
        appInfoHook = hook;
    }

    public void register(AnalysisHook hook) {
        analysisHook = hook;
    }

    public void register(LocationHook hook) {
        locationHook = hook;
    }

    public void register(LoginIdentityHook hook) {
        loginIdentityHook = hook;
    }

    public void register(RefreshTokenHook hook) {
        refreshTokenHook = hook;
    }

    public void register(OAuthHook hook) {
        oAuthHook = hook;
    }

    public void register(ChinaMobileHook hook) {
        chinaMobileHook = hook;
    }

    /**
     * The default OAuthHook reads RestConfig's OAuthCenter only when its methods are called, so
     * creating it here needs nothing from RestConfig.
     */
    public OAuthHook getOAuthHook() {
        if (oAuthHook == null) {
            oAuthHook = new OAuthHook();
        }
        return oAuthHook;
    }

    public ChinaMobileHook getChinaMobileHook() {
        if (chinaMobileHook == null) {
            chinaMobileHook = new ChinaMobileHook();
        }
        return chinaMobileHook;
    }

    public RefreshTokenHook getRefreshTokenHook() {
        // The default RefreshTokenHook looks up the fingerprint hook on every call, so it picks up
        // a FingerPrintHook registered after it was created.
        if (refreshTokenHook == null) {
            refreshTokenHook = new RefreshTokenHook();
        }
        return refreshTokenHook;
    }

    public LocationHook getLocationHook() {
        if (locationHook == null) {
            locationHook = new LocationHook();
        }
        return locationHook;
    }

    public LoginIdentityHook getLoginIdentityHook() {
        if (loginIdentityHook == null) {
            loginIdentityHook = new LoginIdentityHook();
        }
        return loginIdentityHook;
    }

    /** Without the app's hook the screens' events are dropped. */
    public AnalysisHook getAnalysisHook() {
        if (analysisHook == null) {
            analysisHook = new AnalysisHook();
        }
        return analysisHook;
    }

    /** Without the app's hook the app tells no source, version, platform or id (all 0). */
    public AppInfoHook getAppInfoHook() {
        if (appInfoHook == null) {
            appInfoHook = new AppInfoHook() {
                @Override
                public int getSource() {
                    return 0;
                }

                @Override
                public int getVersionCode() {
                    return 0;
                }

                @Override
                public int getPlatform() {
                    return 0;
                }

                @Override
                public int getAppId() {
                    return 0;
                }
            };
        }
        return appInfoHook;
    }

    public AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        return appConfig;
    }

    public ImageDownloadHook getImageDownloadHook() {
        if (imageDownloadHook == null) {
            imageDownloadHook = new ImageDownloadHook();
        }
        return imageDownloadHook;
    }

    /** Null unless the app registered one. */
    public DebugHook getDebugHook() {
        return debugHook;
    }

    public RestAdapterHook getRestAdapterHook() {
        if (restAdapterHook == null) {
            // RestAdapterHook is abstract, so the default is an empty subclass that keeps its
            // URL-connection call factory, net mode 1 and an empty interceptor list.
            restAdapterHook = new RestAdapterHook() {
            };
        }
        return restAdapterHook;
    }

    /** No fingerprint without the app's hook: an empty one is sent. */
    public FingerPrintHook getFingerPrintHook() {
        if (fingerPrintHook == null) {
            // getFingerPrint wraps this method in Observable.fromCallable, so the empty
            // fingerprint is produced only when a caller subscribes.
            fingerPrintHook = new FingerPrintHook() {
                @Override
                protected String fingerprint() {
                    return "";
                }
            };
        }
        return fingerPrintHook;
    }

    /** No device id without the app's hook: an empty one is sent. */
    public UUIDHook getUUIDHook() {
        if (uuidHook == null) {
            // As with the fingerprint, getUUID defers this call until subscription and then emits
            // the empty id.
            uuidHook = new UUIDHook() {
                @Override
                protected String uuid() {
                    return "";
                }
            };
        }
        return uuidHook;
    }
}
