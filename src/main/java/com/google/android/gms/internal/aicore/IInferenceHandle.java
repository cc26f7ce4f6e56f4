package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Handle of a running inference or preparation in the service.
 */
interface IInferenceHandle {
    String DESCRIPTOR = "com.google.android.gms.internal.aicore.IInferenceHandle";

    void cancel() throws RemoteException;

    /**
     * The handle the service returned, reached across the binder.
     */
    final class Proxy extends RemoteProxy implements IInferenceHandle {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void cancel() throws RemoteException {
            transact(1, obtainData()).recycle();
        }
    }
}
