/*
 * Android Service that exposes the locally stored SSO account to other apps over Binder. onBind
 * hands out a Stub whose getSSOInfo reads from SSOSharePrefrenceHelper. Before normal dispatch,
 * its onTransact maps the calling uid to a package name and has PackageSignatureChecker approve
 * it. On Android O and later the service moves itself to the foreground when created, which needs
 * a notification channel.
 */
package com.meituan.passport.sso;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RemoteSSOService extends Service {

  /**
   * Intent action string that clients use to locate this service.
   */
  public static final String ACTION_REMOTE_SSO =
      "com.meituan.android.intent.action.remotessoservice";
  private static final int NOTIFICATION_ID = -37201;

  private IRemoteSSOService.Stub binder = new IRemoteSSOService.Stub() {
    @Override
    public SSOInfo getSSOInfo() throws RemoteException {
      return SSOSharePrefrenceHelper.readSSOInfo(RemoteSSOService.this);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Several packages can share one uid; only the first listed package is checked.
      String[] packages =
          RemoteSSOService.this.getPackageManager()
              .getPackagesForUid(getCallingUid());
      String packageName = null;
      if (packages != null && packages.length > 0) {
        packageName = packages[0];
      }
      // Returning false without calling super skips dispatch, so an unidentified or unapproved
      // caller never reaches getSSOInfo.
      return null != packageName
          && PackageSignatureChecker.isSignatureTrusted(RemoteSSOService.this, packageName)
          && super.onTransact(code, data, reply, flags);
    }
  };

  @RequiresApi(api = Build.VERSION_CODES.O)
  private Notification createNotification() {
    Notification notification = null;
    // The class name serves as the channel id, and the same id goes to the builder so the
    // notification is posted in that channel.
    String id = getClass().getName();
    NotificationChannel channel = new NotificationChannel(id, "Passport_channel",
        NotificationManager.IMPORTANCE_DEFAULT);
    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm != null) {
      nm.createNotificationChannel(channel);
    }
    Notification.Builder builder = new Notification.Builder(this, id)
        .setContentTitle("")
        .setContentText("");
    notification = builder.build();
    return notification;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Failures from startForeground are caught and printed, so service creation still completes.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForeground(NOTIFICATION_ID, createNotification());
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
