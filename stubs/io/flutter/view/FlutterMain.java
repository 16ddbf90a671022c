// Stand-in for the Flutter engine's FlutterMain: where the Flutter assets sit among the app's
// assets ("flutter_assets/", and a package's assets under "packages/<package>/").
package io.flutter.view;

public final class FlutterMain {
    private static final String ASSETS_DIR = "flutter_assets";

    private FlutterMain() {
    }

    public static String getLookupKeyForAsset(String asset) {
        return ASSETS_DIR + "/" + asset;
    }

    public static String getLookupKeyForAsset(String asset, String packageName) {
        return getLookupKeyForAsset("packages/" + packageName + "/" + asset);
    }
}
