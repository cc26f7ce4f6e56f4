package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Copies the source future's outcome to the completer. It then removes the pending failure task
 * from the queue, so a later signalFailure() skips it.
 */
final class FailureSignalCallback implements FutureCallback {
    final CallbackToFutureAdapter.Completer zza;
    final Runnable zzb;
    final FailureSignal zzc;

    FailureSignalCallback(FailureSignal queue, CallbackToFutureAdapter.Completer completer, Runnable task) {
        this.zza = completer;
        this.zzb = task;
        this.zzc = queue;
    }

    @Override // com.google.common.util.concurrent.FutureCallback
    public final void onFailure(Throwable throwable) {
        this.zza.setException(throwable);
        this.zzc.remove(this.zzb);
    }

    @Override // com.google.common.util.concurrent.FutureCallback
    public final void onSuccess(Object result) {
        this.zza.set(result);
        this.zzc.remove(this.zzb);
    }
}
