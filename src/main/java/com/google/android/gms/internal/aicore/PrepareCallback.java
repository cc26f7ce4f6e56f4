/*
 * Completes a preparation future from engine callbacks: onPrepared sets it to null as a plain
 * success, and onError fails it with an AiCoreError holding the given code and "Preparation
 * failed."
 */
package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

final class PrepareCallback extends PrepareCallbackStub {
    final CallbackToFutureAdapter.Completer completer;

    PrepareCallback(FeatureClient featureClient, CallbackToFutureAdapter.Completer completer) {
        super();
        this.completer = completer;
    }

    @Override // com.google.android.gms.internal.aicore.PrepareCallbackStub
    public final void onError(int errorCode) {
        this.completer.setException(AiCoreError.createError(errorCode, "Preparation failed.", null));
    }

    @Override // com.google.android.gms.internal.aicore.PrepareCallbackStub
    public final void onPrepared() {
        this.completer.set(null);
    }
}
