/*
 * Platform plugin that keeps its platform channel so the message handler set up by the superclass
 * can be put back on that channel later.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import java.lang.reflect.Field;

class RoutePlatformPlugin extends PlatformPlugin {
    private PlatformChannel platformChannel;

    RoutePlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        super(activity, platformChannel);
        this.platformChannel = platformChannel;
    }

    // Re-registers this plugin's private message handler on the platform channel via reflection.
    void reattachMessageHandler() {
        if (platformChannel == null) return;

        try {
            // The field is looked up by name; if it is missing or inaccessible, the stack trace is
            // printed and the channel keeps its current handler.
            Field fieldName = PlatformPlugin.class.getDeclaredField("mPlatformMessageHandler");
            fieldName.setAccessible(true);
            Object value = fieldName.get(this);
            // A null or differently typed value also leaves the channel unchanged.
            if (value instanceof PlatformChannel.PlatformMessageHandler) {
                platformChannel.setPlatformMessageHandler((PlatformChannel.PlatformMessageHandler) value);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
