/*
 * Declares the client side of the LLM service and implements it in Proxy, which sends each call
 * under codes 1, 2 and 3. prepare and infer both receive a binder handle back, and that handle is
 * what cancels the running operation.
 */
package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's LLM feature: its version, preparation of the engine, and inference.
 */
interface ILlmService {
    String DESCRIPTOR = "com.google.android.gms.internal.aicore.ILlmService";

    int getVersion() throws RemoteException;

    IInferenceHandle prepare(IPrepareCallback callback) throws RemoteException;

    IInferenceHandle infer(LlmRequestParcelable request, LlmResultCallbackStub callback) throws RemoteException;

    final class Proxy extends RemoteProxy implements ILlmService {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public int getVersion() throws RemoteException {
            // No arguments are written, so the request carries only what obtainData puts in.
            Parcel reply = transact(1, obtainData());
            int version = reply.readInt();
            reply.recycle();
            return version;
        }

        @Override
        public IInferenceHandle prepare(IPrepareCallback callback) throws RemoteException {
            Parcel data = obtainData();
            // The callback's binder lets the service report the preparation's result back to this
            // process.
            data.writeStrongBinder(callback.asBinder());
            return readHandle(transact(2, data));
        }

        @Override
        public IInferenceHandle infer(LlmRequestParcelable request, LlmResultCallbackStub callback) throws RemoteException {
            Parcel data = obtainData();
            // The request is written first and the callback second. The service must read them in
            // that same order.
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(callback.asBinder());
            return readHandle(transact(3, data));
        }

        /**
         * Shared by prepare and infer. It reads the handle's binder before recycling the reply,
         * and returns the wrapped proxy.
         */
        private static IInferenceHandle readHandle(Parcel reply) {
            IInferenceHandle handle = new IInferenceHandle.Proxy(reply.readStrongBinder());
            reply.recycle();
            return handle;
        }
    }
}
