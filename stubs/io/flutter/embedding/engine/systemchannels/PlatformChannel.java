// Stand-in for the Flutter engine's PlatformChannel: Dart's requests to the platform (system UI,
// clipboard, ...) go to the one handler set on it.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {

    public interface PlatformMessageHandler {
        void popSystemNavigator();
    }

    private PlatformMessageHandler platformMessageHandler;

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        this.platformMessageHandler = handler;
    }

    public PlatformMessageHandler getPlatformMessageHandler() {
        return platformMessageHandler;
    }
}
