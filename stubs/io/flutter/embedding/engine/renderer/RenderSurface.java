// Stand-in for the Flutter engine's RenderSurface: the view that a FlutterView draws the engine's
// frames into. Nothing is drawn here.
package io.flutter.embedding.engine.renderer;

public interface RenderSurface {
}
