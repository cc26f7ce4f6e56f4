package com.google.android.gms.internal.aicore;

/**
 * Tells the listener of a failed download; a text failure carries no status, so it is 0.
 */
final class DownloadTextFailureTask implements Runnable {
    private final DownloadListener zza;
    private final FeatureConfig zzb;
    private final AiCoreError zzc;

    DownloadTextFailureTask(DownloadListener listener, FeatureConfig download, AiCoreError error) {
        this.zza = listener;
        this.zzb = download;
        this.zzc = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.zza.onDownloadFailed(this.zzb, 0, this.zzc);
    }
}
