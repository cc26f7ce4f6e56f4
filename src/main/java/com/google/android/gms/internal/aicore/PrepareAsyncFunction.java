package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Async step that takes the prepared InferenceResult and starts a callback-backed future built by PrepareResolver.
 */
final class PrepareAsyncFunction implements AsyncFunction {
    private final FeatureClient zza;

    PrepareAsyncFunction(FeatureClient service) {
        this.zza = service;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object client) {
        InferenceResult inferenceResult = (InferenceResult) client;
        ListenableFuture prepareFuture = CallbackToFutureAdapter.getFuture(new PrepareResolver(this.zza, inferenceResult));
        // The caller gets the preparation future after getHandler().propagate has wrapped it with
        // ServiceDisconnectedSupplier, not the raw future.
        return inferenceResult.getHandler().propagate(prepareFuture, ServiceDisconnectedSupplier.INSTANCE);
    }
}
