// Stand-in for the Flutter engine's BinaryMessenger: the engine's message pipe to Dart, which
// this build does not have. Channels hand their handlers to it and send their calls through it;
// a messenger with no Dart behind it answers every call "not implemented".
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** The handler for the calls that Dart makes on the channel (null removes it). */
    default void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    }

    /** The handler of the event stream on the channel (null removes it). */
    default void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    }

    /** A call to Dart on the channel. */
    default void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        if (callback != null) {
            callback.notImplemented();
        }
    }
}
