/*
 * Handles calls on the "mtf_toast" Flutter method channel: "getPlatformVersion" replies with the
 * Android release, and "showToast" reads the msg, length, position and type arguments, maps them
 * to a toast duration and a Gravity value, then shows either a snackbar or a Toast. Display always
 * happens on the main thread: each show helper checks isMainThread and otherwise posts the same
 * work to a Handler on the main Looper. The registrar kept at registration is used to look up the
 * current activity on each call.
 */
package com.example.mtf_toast;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class MtfToastPlugin implements MethodChannel.MethodCallHandler {

  /**
   * Kept from registerWith; its activity() may be null, which the showToast branch checks before
   * building a snackbar.
   */
  private PluginRegistry.Registrar registrar;
  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "mtf_toast");
    channel.setMethodCallHandler(new MtfToastPlugin(registrar));
  }

  private MtfToastPlugin(PluginRegistry.Registrar registrar){
      this.registrar = registrar;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("showToast")) {
      final String msg = call.argument("msg");
      final String length = call.argument("length");
      final String position = call.argument("position");
      final String type = call.argument("type");
      // An empty or missing msg still replies through success, with a text instead of an error,
      // and shows nothing.
      if (TextUtils.isEmpty(msg)) {
        result.success("msg is empty");
        return;
      }
      // 0 and 1 match Toast.LENGTH_SHORT and Toast.LENGTH_LONG; any length other than "long",
      // including null, gives the short duration.
      int tmpLength = 0;
      if ("long".equals(length)) {
          tmpLength = 1;
      }
      // -1 marks an unrecognised or missing position: the toast then keeps its default placement,
      // while the snackbar falls back to Gravity.CENTER.
      int tmpPosition = -1;
      if ("center".equals(position)) {
          tmpPosition = Gravity.CENTER;
      } else if ("top".equals(position)) {
          tmpPosition = Gravity.TOP;
      } else if ("bottom".equals(position)) {
          tmpPosition = Gravity.BOTTOM;
      }

      // Without a type a snackbar is shown on the activity's content view; otherwise a plain toast.
      if (TextUtils.isEmpty(type) && registrar.activity() != null) {
          View view = registrar.activity().findViewById(android.R.id.content);
          showSnackbar(view, msg, tmpPosition == -1 ? Gravity.CENTER : tmpPosition);
      } else {
          showToastOnActivity(registrar.activity(), msg, tmpLength, tmpPosition);
      }
      // Success is sent as soon as display is requested, so it can arrive before a posted runnable
      // runs, or when the toast path skips a missing activity.
      result.success("Success");
    } else {
      result.notImplemented();
    }
  }

  private static void showToastOnActivity(
          final Activity activity,
          final String message,
          final int length,
          final int gravity) {
      if (isMainThread()) {
          // Skips showing for a missing or finishing activity.
          if (activity == null || activity.isFinishing()) return;
          Toast toast = Toast.makeText(activity, message, length);
          if(gravity != -1) {
              toast.setGravity(gravity, 0, 0);
          }
          toast.show();
      } else {
          // A Toast needs a thread with a Looper, so calls from other threads post the same steps
          // to the main Looper; the activity is checked again there because it may have started
          // finishing in the meantime.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                  if (activity == null || activity.isFinishing()) return;
                  Toast toast = Toast.makeText(activity, message, length);
                  if(gravity != -1) {
                      toast.setGravity(gravity, 0, 0);
                  }
                  toast.show();
              }
          });
      }
  }

  private static void showSnackbar(
          final View view,
          final String message,
          final int gravity) {
      if (isMainThread()) {
          SnackbarBuilder.make(view, message, SnackbarBuilder.LENGTH_SHORT).setGravity(gravity).show();
      } else {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                  SnackbarBuilder.make(view, message, SnackbarBuilder.LENGTH_SHORT).setGravity(gravity).show();
              }
          });
      }
  }

  /**
   * Compares the current thread's id with the id of the main Looper's thread.
   */
  public static boolean isMainThread() {
      long tid = Thread.currentThread().getId();
      long mainTid = Looper.getMainLooper().getThread().getId();
      return (tid == mainTid);
  }
}
