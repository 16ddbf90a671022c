// Stand-in for the Flutter engine's FlutterFragmentActivity: an activity that holds one
// FlutterFragment (createFlutterFragment) and may hand it an engine (provideFlutterEngine).
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * createFlutterFragment returns a bare FlutterFragment. Flutter's activity builds the fragment
 * from the render mode, background mode and engine choice worked out here, but this stub never
 * hands those to it.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";
    private static final int FRAGMENT_CONTAINER_ID = 0x00F1F1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(FRAGMENT_CONTAINER_ID);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(FRAGMENT_CONTAINER_ID, createFlutterFragment(), TAG_FLUTTER_FRAGMENT)
                    .commit();
        }
    }

    protected FlutterFragment createFlutterFragment() {
        return new FlutterFragment();
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    protected RenderMode getRenderMode() {
        return getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.opaque
                ? RenderMode.surface : RenderMode.texture;
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        String mode = getIntent() == null ? null
                : getIntent().getStringExtra(FlutterActivityLaunchConfigs.EXTRA_BACKGROUND_MODE);
        return mode == null ? FlutterActivityLaunchConfigs.BackgroundMode.opaque
                : FlutterActivityLaunchConfigs.BackgroundMode.valueOf(mode);
    }
}
