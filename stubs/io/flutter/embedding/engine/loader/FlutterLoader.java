// Stand-in for the Flutter engine's FlutterLoader (which finds and loads the engine's native
// library and the compiled Dart code). There is none here.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
}
