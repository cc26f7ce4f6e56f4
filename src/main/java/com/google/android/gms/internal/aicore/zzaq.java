package com.google.android.gms.internal.aicore;

/**
 * A live connection: the AICore service, and the signal that fails its pending calls when it dies.
 */
final class zzaq {
    private final IAiCoreService zza;
    private final zzcp zzb = new zzcp();

    zzaq(IAiCoreService service) {
        this.zza = service;
    }

    final IAiCoreService zza() {
        return this.zza;
    }

    final zzcp zzb() {
        return this.zzb;
    }
}
