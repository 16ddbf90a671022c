// Stand-in for the Flutter engine's ExclusiveAppComponent: the one activity or fragment that an
// engine is attached to, and how it is told to let go.
package io.flutter.embedding.android;

public interface ExclusiveAppComponent<T> {
    void detachFromFlutterEngine();

    T getAppComponent();
}
