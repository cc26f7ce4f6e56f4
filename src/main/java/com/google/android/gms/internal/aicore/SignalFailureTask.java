package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.base.Supplier;

final class SignalFailureTask implements Runnable {
    private final CallbackToFutureAdapter.Completer zza;
    private final Supplier zzb;

    SignalFailureTask(CallbackToFutureAdapter.Completer completer, Supplier supplier) {
        this.zza = completer;
        this.zzb = supplier;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The supplier is called only when the task runs, so each failed wrapper gets its own
        // throwable.
        Throwable throwable = (Throwable) this.zzb.get();
        this.zza.setException(throwable);
    }
}
