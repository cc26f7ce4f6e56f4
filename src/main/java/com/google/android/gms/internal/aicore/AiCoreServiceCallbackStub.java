/*
 * Decodes connect-result transactions and dispatches them to the two abstract methods that
 * AiCoreServiceCallback implements.
 */
package com.google.android.gms.internal.aicore;

import android.os.Parcel;

/**
 * Receives the connect result: code 1 the AICore service, code 2 a status and an error text.
 */
abstract class AiCoreServiceCallbackStub extends RemoteStub {
    AiCoreServiceCallbackStub() {
        super("com.google.android.gms.internal.aicore.IAiCoreServiceCallback");
    }

    public abstract void onConnected(IAiCoreService responseData);

    public abstract void onConnectionError(int status, String serviceError);

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            // The binder is wrapped in a proxy, so callers reach the service through
            // IAiCoreService.
            onConnected(new IAiCoreService.Proxy(data.readStrongBinder()));
        } else if (code == 2) {
            // Reads the int before the string, in the order the sender wrote them.
            onConnectionError(data.readInt(), data.readString());
        } else {
            // An unknown code returns false, marking the transaction as unhandled.
            return false;
        }
        return true;
    }
}
