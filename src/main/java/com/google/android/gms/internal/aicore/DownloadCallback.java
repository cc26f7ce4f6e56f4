/*
 * Relays download events from the service to a DownloadListener and settles the download future
 * that DownloadAsyncFunction built. Each listener call is posted through execute on zzd.zzo(),
 * while completion and failure also settle the completer on the calling thread. The featureName
 * the service sends is ignored; the listener always gets the FeatureConfig captured at
 * construction.
 */
package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Locale;

final class DownloadCallback extends DownloadCallbackStub {
    final DownloadListener zza;
    final FeatureConfig zzb;
    final CallbackToFutureAdapter.Completer zzc;
    final AiCoreServiceConnection zzd;

    DownloadCallback(AiCoreServiceConnection service, DownloadListener listener, FeatureConfig download, CallbackToFutureAdapter.Completer completer) {
        this.zza = listener;
        this.zzb = download;
        this.zzc = completer;
        this.zzd = service;
    }

    @Override // com.google.android.gms.internal.aicore.DownloadCallbackStub
    public final void onDownloadStarted(String featureName, long bytesToDownload) {
        // The fields are copied into locals so that the posted lambda captures the values, not
        // this callback.
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        this.zzd.zzo().execute(() -> {
            downloadListener.onDownloadStarted(featureConfig, bytesToDownload);
        });
    }

    @Override // com.google.android.gms.internal.aicore.DownloadCallbackStub
    public final void onDownloadProgress(String featureName, long bytesDownloaded) {
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        this.zzd.zzo().execute(() -> {
            downloadListener.onDownloadProgress(featureConfig, bytesDownloaded);
        });
    }

    @Override // com.google.android.gms.internal.aicore.DownloadCallbackStub
    public final void onDownloadFailed(String featureName, int status, String errorMessage) {
        // Status 1 gives error code 501 and any other status gives 0. For example, feature F with
        // status 1 and error E gives "Feature F failed with failure status 1 and error E."
        AiCoreError aiCoreError = AiCoreError.createError(status == 1 ? 501 : 0, String.format(Locale.ENGLISH, "Feature %s failed with failure status %d and error %s.", featureName, Integer.valueOf(status), errorMessage), null);
        FeatureConfig featureConfig = this.zzb;
        DownloadListener downloadListener = this.zza;
        // The listener is told on the executor, but the future fails right away below, so a caller
        // waiting on the future may see the failure before the listener does.
        this.zzd.zzo().execute(new DownloadStatusFailureTask(this, downloadListener, featureConfig, status, aiCoreError));
        this.zzc.setException(aiCoreError);
    }

    @Override // com.google.android.gms.internal.aicore.DownloadCallbackStub
    public final void onDownloadCompleted(String featureName) {
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        this.zzd.zzo().execute(() -> {
            downloadListener.onDownloadCompleted(featureConfig);
        });
        // A download yields no value, so the future succeeds with null.
        this.zzc.set(null);
    }
}
