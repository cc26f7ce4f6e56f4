package com.google.android.gms.internal.aicore;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Turns the live connection into the feature's service, with the connection's failure signal.
 */
final class PrepareResultFunction implements AsyncFunction {
    private final FeatureClient client;

    PrepareResultFunction(FeatureClient featureClient) {
        this.client = featureClient;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object status) throws Exception {
        LiveConnection connection = (LiveConnection) status;
        Object service = this.client.parseResult(connection.getService());
        return Futures.immediateFuture(new InferenceResult() {
            @Override
            FailureSignal getHandler() {
                return connection.getFailureSignal();
            }

            @Override
            Object getResult() {
                return service;
            }
        });
    }
}
