// Stand-in for the Flutter engine's FlutterJNI, the bridge to the native engine. It keeps the
// callback that the engine tells uncaught Dart exceptions to; no Dart runs here, so none come.
package io.flutter.embedding.engine;

public class FlutterJNI {

    public interface DartExceptionCallback {
        void onExceptionReport(String error, String stackTrace);
    }

    private DartExceptionCallback exceptionCallback;

    public void setExceptionCallback(DartExceptionCallback callback) {
        this.exceptionCallback = callback;
    }
}
