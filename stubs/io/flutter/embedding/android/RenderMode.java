// Stand-in for the Flutter engine's RenderMode: how a FlutterView would draw.
package io.flutter.embedding.android;

public enum RenderMode {
    surface, texture, image
}
