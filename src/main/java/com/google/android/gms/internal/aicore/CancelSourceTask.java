/*
 * Cancels a held future without interrupting it, so that cancelling a FailureSignal wrapper also
 * cancels its source future.
 */
package com.google.android.gms.internal.aicore;

import com.google.common.util.concurrent.ListenableFuture;

final class CancelSourceTask implements Runnable {
    private final ListenableFuture zza;

    CancelSourceTask(ListenableFuture future) {
        this.zza = future;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.zza.cancel(false);
    }
}
