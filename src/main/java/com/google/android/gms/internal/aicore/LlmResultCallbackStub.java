package com.google.android.gms.internal.aicore;

import android.os.Parcel;

/**
 * Receives the service's inference calls: code 1 the result, code 2 an error code.
 */
abstract class LlmResultCallbackStub extends RemoteStub {
    LlmResultCallbackStub() {
        super("com.google.android.gms.internal.aicore.ILlmResultCallback");
    }

    public abstract void onResult(LlmResultParcelable result);

    public abstract void onError(int error);

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            onResult(data.readTypedObject(LlmResultParcelable.CREATOR));
        } else if (code == 2) {
            onError(data.readInt());
        } else {
            return false;
        }
        return true;
    }
}
