package com.google.android.gms.internal.aicore;

import android.os.IInterface;

/**
 * Callback of one preparation of the inference engine.
 */
interface IPrepareCallback extends IInterface {
    void onPrepared();

    void onError(int errorCode);
}
