// Stand-in for the Flutter engine's BinaryMessenger: the engine's message pipe to Dart, which
// this build does not have. Plugins only pass it on to their channels.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
