/*
 * Second stage of infer: turns the result of preparation into a future that an InferenceResolver
 * completes for the given input.
 */
package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

final class InferenceAsyncFunction implements AsyncFunction {
    private final FeatureClient client;
    private final Object input;

    InferenceAsyncFunction(FeatureClient featureClient, Object inputData) {
        this.client = featureClient;
        this.input = inputData;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object result) {
        // The input must be an InferenceResult; any other type throws ClassCastException.
        InferenceResult inferenceResult = (InferenceResult) result;
        ListenableFuture future = CallbackToFutureAdapter.getFuture(new InferenceResolver(this.client, inferenceResult, this.input));
        // The future is handed to the result's FailureSignal together with a supplier of the code
        // 6 service-disconnected error.
        return inferenceResult.getHandler().propagate(future, ServiceDisconnectedFallbackSupplier.INSTANCE);
    }
}
