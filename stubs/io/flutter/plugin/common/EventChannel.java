// Stand-in for the Flutter engine's EventChannel: a named stream of events from the platform to
// Dart. The messenger starts the stream when Dart listens (onListen with a sink) and ends it
// (onCancel); with no Dart side in this build, no stream starts on its own.
package io.flutter.plugin.common;

public class EventChannel {

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (messenger != null) {
            messenger.setStreamHandler(name, handler);
        }
    }
}
