package com.google.android.gms.internal.aicore;

import android.os.Parcel;

/**
 * Receives the service's inference calls: code 1 the result, code 2 an error code.
 */
abstract class LlmResultCallbackStub extends RemoteStub {
    LlmResultCallbackStub() {
        super("com.google.android.gms.internal.aicore.ILlmResultCallback");
    }

    public abstract void zzb(LlmResultParcelable result);

    public abstract void zzc(int error);

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            zzb(data.readTypedObject(LlmResultParcelable.CREATOR));
        } else if (code == 2) {
            zzc(data.readInt());
        } else {
            return false;
        }
        return true;
    }
}
