/*
 * Completes an inference future from listener calls: a result becomes its value, and an error code
 * becomes an AiCoreError with that code and the message "Inference failed."
 */
package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

final class InferenceCallback implements InferenceListener {
    /**
     * A completer accepts only the first outcome; later set or setException calls have no effect.
     */
    private final CallbackToFutureAdapter.Completer completer;

    InferenceCallback(FeatureClient featureClient, CallbackToFutureAdapter.Completer completer) {
        this.completer = completer;
    }

    @Override // com.google.android.gms.internal.aicore.InferenceListener
    public final void onError(int error) {
        this.completer.setException(AiCoreError.createError(error, "Inference failed.", null));
    }

    @Override // com.google.android.gms.internal.aicore.InferenceListener
    public final void onResult(Object result) {
        this.completer.set(result);
    }
}
