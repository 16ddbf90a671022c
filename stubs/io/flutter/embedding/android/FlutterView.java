// Stand-in for the Flutter engine's FlutterView: the view that shows an engine's frames. No frames
// are drawn here; it keeps the engine it is attached to.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private final RenderMode renderMode;
    private FlutterEngine flutterEngine;

    public FlutterView(Context context, RenderMode renderMode) {
        super(context);
        this.renderMode = renderMode;
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        if (flutterEngine == engine) {
            return;
        }
        detachFromFlutterEngine();
        flutterEngine = engine;
    }

    public void detachFromFlutterEngine() {
        flutterEngine = null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }
}
