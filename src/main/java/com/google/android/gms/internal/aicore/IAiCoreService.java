/*
 * Declares the client side of the AICore binder interface and implements it in Proxy. Each Proxy
 * method writes its arguments into a parcel, sends it under a fixed transaction code and reads the
 * reply. Codes 1, 2 and 3 select the status, download and LLM-service calls, and they must match
 * the service's numbering.
 */
package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The AICore service: the status and download of a feature, and the feature's own service.
 */
interface IAiCoreService {
    String DESCRIPTOR = "com.google.android.gms.internal.aicore.IAiCoreService";

    /**
     * The feature status: 0 unavailable, 1 or 2 to download, 3 ready.
     */
    int getFeatureStatus(FeatureConfigData feature) throws RemoteException;

    void downloadFeature(FeatureConfigData feature, DownloadCallbackStub callback) throws RemoteException;

    ILlmService getLlmService(FeatureConfigData feature) throws RemoteException;

    final class Proxy extends RemoteProxy implements IAiCoreService {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public int getFeatureStatus(FeatureConfigData feature) throws RemoteException {
            Parcel data = obtainData();
            // writeTypedObject writes a presence marker before the object, so a null feature goes
            // across as absent rather than failing here.
            data.writeTypedObject(feature, 0);
            Parcel reply = transact(1, data);
            int status = reply.readInt();
            // The reply is recycled only after the int has been read from it. Reading a recycled
            // parcel is invalid.
            reply.recycle();
            return status;
        }

        @Override
        public void downloadFeature(FeatureConfigData feature, DownloadCallbackStub callback) throws RemoteException {
            Parcel data = obtainData();
            data.writeTypedObject(feature, 0);
            // The callback is passed as its binder, so the service can call back into this process
            // later.
            data.writeStrongBinder(callback.asBinder());
            transact(2, data).recycle();
        }

        @Override
        public ILlmService getLlmService(FeatureConfigData feature) throws RemoteException {
            Parcel data = obtainData();
            data.writeTypedObject(feature, 0);
            Parcel reply = transact(3, data);
            // The returned binder is wrapped before the reply is recycled.
            ILlmService service = new ILlmService.Proxy(reply.readStrongBinder());
            reply.recycle();
            return service;
        }
    }
}
