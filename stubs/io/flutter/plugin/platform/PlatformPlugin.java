// Stand-in for the Flutter engine's PlatformPlugin: answers Dart's platform requests for one
// activity; a request to leave the Flutter page finishes the activity.
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private final Activity activity;
    private final PlatformChannel platformChannel;
    private final PlatformChannel.PlatformMessageHandler mPlatformMessageHandler =
            new PlatformChannel.PlatformMessageHandler() {
                @Override
                public void popSystemNavigator() {
                    activity.finish();
                }
            };

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.activity = activity;
        this.platformChannel = platformChannel;
        platformChannel.setPlatformMessageHandler(mPlatformMessageHandler);
    }

    public void destroy() {
        platformChannel.setPlatformMessageHandler(null);
    }
}
