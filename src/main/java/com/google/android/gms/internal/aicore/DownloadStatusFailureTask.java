/*
 * Reports a status-based download failure to the listener; DownloadCallback posts it to its
 * executor.
 */
package com.google.android.gms.internal.aicore;

final class DownloadStatusFailureTask implements Runnable {
    private final DownloadListener zza;
    private final FeatureConfig zzb;
    private final int zzc;
    private final AiCoreError zzd;

    DownloadStatusFailureTask(DownloadCallback owner, DownloadListener listener, FeatureConfig download, int status, AiCoreError error) {
        this.zza = listener;
        this.zzb = download;
        this.zzc = status;
        this.zzd = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The status is narrowed to 1 or 0: 1 stays 1, and any other value, such as 2 or -1,
        // becomes 0.
        this.zza.onDownloadFailed(this.zzb, this.zzc != 1 ? 0 : 1, this.zzd);
    }
}
