package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's LLM feature: its version, preparation of the engine, and inference.
 */
interface zzy {
    String DESCRIPTOR = "com.google.android.gms.internal.aicore.ILlmService";

    int zze() throws RemoteException;

    InferenceSession2 zzf(PrepareRequest callback) throws RemoteException;

    InferenceSession2 zzd(zzam request, zzw callback) throws RemoteException;

    final class Proxy extends RemoteProxy implements zzy {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public int zze() throws RemoteException {
            Parcel reply = transact(1, obtainData());
            int version = reply.readInt();
            reply.recycle();
            return version;
        }

        @Override
        public InferenceSession2 zzf(PrepareRequest callback) throws RemoteException {
            Parcel data = obtainData();
            data.writeStrongBinder(callback.asBinder());
            return readHandle(transact(2, data));
        }

        @Override
        public InferenceSession2 zzd(zzam request, zzw callback) throws RemoteException {
            Parcel data = obtainData();
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(callback.asBinder());
            return readHandle(transact(3, data));
        }

        private static InferenceSession2 readHandle(Parcel reply) {
            InferenceSession2 handle = new InferenceSession2.Proxy(reply.readStrongBinder());
            reply.recycle();
            return handle;
        }
    }
}
