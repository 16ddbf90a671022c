// Stand-in for the Flutter engine's native view of the older embedding: the view a plugin is told
// of when it is destroyed. The stand-in engine draws nothing and makes none.
package io.flutter.view;

public class FlutterNativeView {
}
