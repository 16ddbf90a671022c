// Stand-in for the Flutter engine's FlutterActivityLaunchConfigs: the launch options that a
// Flutter activity reads from its intent.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public static final String EXTRA_BACKGROUND_MODE = "background_mode";

    public enum BackgroundMode {
        opaque, transparent
    }
}
