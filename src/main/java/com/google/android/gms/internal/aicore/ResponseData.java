package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The AICore service: the status and download of a feature, and the feature's own service.
 */
interface ResponseData {
    String DESCRIPTOR = "com.google.android.gms.internal.aicore.IAiCoreService";

    /**
     * The feature status: 0 unavailable, 1 or 2 to download, 3 ready.
     */
    int zzg(FeatureConfigData feature) throws RemoteException;

    void zzh(FeatureConfigData feature, zzs callback) throws RemoteException;

    zzy zzi(FeatureConfigData feature) throws RemoteException;

    final class Proxy extends RemoteProxy implements ResponseData {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public int zzg(FeatureConfigData feature) throws RemoteException {
            Parcel data = obtainData();
            data.writeTypedObject(feature, 0);
            Parcel reply = transact(1, data);
            int status = reply.readInt();
            reply.recycle();
            return status;
        }

        @Override
        public void zzh(FeatureConfigData feature, zzs callback) throws RemoteException {
            Parcel data = obtainData();
            data.writeTypedObject(feature, 0);
            data.writeStrongBinder(callback.asBinder());
            transact(2, data).recycle();
        }

        @Override
        public zzy zzi(FeatureConfigData feature) throws RemoteException {
            Parcel data = obtainData();
            data.writeTypedObject(feature, 0);
            Parcel reply = transact(3, data);
            zzy service = new zzy.Proxy(reply.readStrongBinder());
            reply.recycle();
            return service;
        }
    }
}
