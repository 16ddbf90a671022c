/*
 * Binder contract for fetching one SSOInfo from another process. A caller turns an IBinder into
 * this interface with Stub.asInterface. It gets the local object when that object lives in the
 * same process, and a Proxy otherwise. The Proxy sends a getSSOInfo call as transaction code 1;
 * Stub.onTransact on the serving side reads it, calls the concrete getSSOInfo and writes the
 * result back. Both sides must agree on the descriptor string and on the reply layout: exception
 * header, then a presence flag, then the parcelled SSOInfo.
 */
package com.meituan.passport.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteSSOService extends IInterface {

  SSOInfo getSSOInfo() throws RemoteException;

  abstract class Stub extends Binder implements IRemoteSSOService {

    /**
     * The Proxy writes this as the interface token and onTransact checks it with enforceInterface,
     * so a mismatched descriptor makes the call fail.
     */
    private static final java.lang.String DESCRIPTOR = "com.meituan.passport.sso.IRemoteSSOService";
    static final int TRANSACTION_getSSOInfo = 1;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteSSOService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof IRemoteSSOService ? (IRemoteSSOService) iin
            : new Proxy(obj);
      }
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      boolean result = true;
      SSOInfo ssoInfo;
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          break;
        case TRANSACTION_getSSOInfo:
          data.enforceInterface(DESCRIPTOR);
          ssoInfo = this.getSSOInfo();
          reply.writeNoException();
          // A leading int of 1 or 0 tells whether an SSOInfo follows, which lets null cross the
          // process boundary; the Proxy reads the same flag before creating the object from the
          // parcel.
          if (ssoInfo != null) {
            reply.writeInt(1);
            ssoInfo.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          break;
        default:
          result = super.onTransact(code, data, reply, flags);
      }
      return result;
    }

    private static class Proxy implements IRemoteSSOService {

      private IBinder binder;

      Proxy(IBinder binder) {
        this.binder = binder;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public IBinder asBinder() {
        return binder;
      }

      public SSOInfo getSSOInfo() throws RemoteException {
        SSOInfo ssoInfo = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          binder.transact(TRANSACTION_getSSOInfo, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            ssoInfo = SSOInfo.CREATOR.createFromParcel(reply);
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return ssoInfo;
      }
    }
  }
}
