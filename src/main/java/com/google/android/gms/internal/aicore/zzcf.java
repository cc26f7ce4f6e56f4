package com.google.android.gms.internal.aicore;

/**
 * Receives the result of connecting to the AICore service.
 */
interface zzcf {
    void zzd(ResponseData service);

    void zze(AiCoreError error);
}
