package com.google.android.gms.internal.aicore;

import android.os.Parcel;

/**
 * Receives the service's preparation calls: code 1 prepared, code 2 an error code.
 */
abstract class PrepareCallbackStub extends RemoteStub implements IPrepareCallback {
    PrepareCallbackStub() {
        super("com.google.android.gms.internal.aicore.IPrepareCallback");
    }

    @Override
    public abstract void onError(int errorCode);

    @Override
    public abstract void onPrepared();

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            onPrepared();
        } else if (code == 2) {
            onError(data.readInt());
        } else {
            return false;
        }
        return true;
    }
}
