/*
 * Wraps one inference call as a future through CallbackToFutureAdapter. attachCompleter passes the
 * prepared result, the request and a callback holding the completer to FeatureClient.callInfer,
 * then ties the future's cancellation to the handle that call returns.
 */
package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.MoreExecutors;

/**
 * Starts one inference on the prepared service; cancelling the future cancels it in the service.
 */
final class InferenceResolver implements CallbackToFutureAdapter.Resolver {
    private final FeatureClient client;
    private final InferenceResult prepared;
    private final Object request;

    InferenceResolver(FeatureClient featureClient, InferenceResult prepared, Object request) {
        this.client = featureClient;
        this.prepared = prepared;
        this.request = request;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws Exception {
        IInferenceHandle handle = this.client.callInfer(this.prepared.getResult(), this.request, new InferenceCallback(this.client, completer));
        // This is registered after callInfer returns, so the listener can capture the handle.
        // directExecutor runs the cancel on the thread that cancels the future.
        completer.addCancellationListener(() -> FeatureClient.cancelInference(handle), MoreExecutors.directExecutor());
        // CallbackToFutureAdapter uses the returned string only as a label in the future's
        // toString.
        return "FeatureClient.infer";
    }
}
