package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.MoreExecutors;

/**
 * Starts the preparation of the engine; cancelling the future cancels it in the service.
 */
final class PrepareResolver implements CallbackToFutureAdapter.Resolver {
    private final FeatureClient zza;
    private final InferenceResult zzb;

    PrepareResolver(FeatureClient client, InferenceResult prepared) {
        this.zza = client;
        this.zzb = prepared;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws Exception {
        IInferenceHandle handle = this.zza.callPrepare(this.zzb.getResult(), new PrepareCallback(this.zza, completer));
        completer.addCancellationListener(() -> FeatureClient.cancelPreparation(handle), MoreExecutors.directExecutor());
        return "FeatureClient.prepare";
    }
}
