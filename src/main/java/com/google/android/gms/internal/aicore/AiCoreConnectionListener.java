package com.google.android.gms.internal.aicore;

/**
 * Receives the result of connecting to the AICore service.
 */
interface AiCoreConnectionListener {
    void zzd(IAiCoreService service);

    void zze(AiCoreError error);
}
