/*
 * Base Binder for incoming calls: it registers itself under a descriptor, checks the interface
 * token on each app-defined transaction code and hands decoding to dispatchTransaction, which
 * subclasses supply.
 */
package com.google.android.gms.internal.aicore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String className) {
        attachInterface(this, className);
    }

    @Override // android.os.Binder, android.os.IBinder
    public final IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 16777215 is Binder's last call transaction code; codes above it are system transactions,
        // which Binder handles first, and only unhandled ones reach dispatchTransaction.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException if the caller wrote a different
            // descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
