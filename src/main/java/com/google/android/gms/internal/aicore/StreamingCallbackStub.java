package com.google.android.gms.internal.aicore;

import android.os.Parcel;

/**
 * Receives the service's streaming calls: code 1 with the index and the text of a piece.
 */
abstract class StreamingCallbackStub extends RemoteStub implements IStreamingCallback {
    StreamingCallbackStub() {
        super("com.google.android.gms.internal.aicore.IStreamingCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onNewText(data.readInt(), data.readString());
        return true;
    }
}
