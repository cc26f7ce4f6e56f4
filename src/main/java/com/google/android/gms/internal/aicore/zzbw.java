package com.google.android.gms.internal.aicore;

final class zzbw implements Runnable {
    private final zzbb zza;
    private final zzaw zzb;
    private final int zzc;
    private final zzav zzd;

    /**
     * owner is accepted but never stored.
     */
    zzbw(zzbu owner, zzbb listener, zzaw download, int status, zzav error) {
        this.zza = listener;
        this.zzb = download;
        this.zzc = status;
        this.zzd = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzbb downloadListener = this.zza;
        int status = this.zzc;
        zzaw featureConfig = this.zzb;
        zzav aiCoreError = this.zzd;

        // Every status other than 1 is reported as 0, so the listener only ever sees 0 or 1.
        downloadListener.onDownloadFailed(featureConfig, status != 1 ? 0 : 1, aiCoreError);
    }
}
