// Stand-in for the Flutter engine's StandardMessageCodec: the engine's binary form of the values
// that pass between Dart and the platform. No Dart side runs in this build, so values are handed
// over as they are (the engine's wire format is not rebuilt).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return null;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return null;
    }
}
