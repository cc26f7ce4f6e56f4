package com.google.android.gms.internal.aicore;

/**
 * A live connection: the AICore service, and the signal that fails its pending calls when it dies.
 */
final class LiveConnection {
    private final IAiCoreService zza;
    private final FailureSignal zzb = new FailureSignal();

    LiveConnection(IAiCoreService service) {
        this.zza = service;
    }

    final IAiCoreService zza() {
        return this.zza;
    }

    final FailureSignal zzb() {
        return this.zzb;
    }
}
