/*
 * Relays download events from the variant of the service callback whose failures carry a text
 * reason. Each event is posted to the listener through zzd.zzo(), and the completer is settled on
 * completion or failure.
 */
package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Locale;

/**
 * Same forwarding as DownloadCallback, but for the DownloadFailureCallbackStub callback. Failures carry a text reason instead of a
 * status, so the error code is always 0.
 */
final class DownloadFailureCallback extends DownloadFailureCallbackStub {
    final DownloadListener zza;
    final FeatureConfig zzb;
    final CallbackToFutureAdapter.Completer zzc;
    final AiCoreServiceConnection zzd;

    DownloadFailureCallback(AiCoreServiceConnection service, DownloadListener listener, FeatureConfig download, CallbackToFutureAdapter.Completer completer) {
        this.zza = listener;
        this.zzb = download;
        this.zzc = completer;
        this.zzd = service;
    }

    @Override // com.google.android.gms.internal.aicore.DownloadFailureCallbackStub
    public final void onDownloadStarted(String featureName, long bytesToDownload) {
        // Locals are captured by the lambda instead of this callback's fields.
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        this.zzd.zzo().execute(() -> {
            downloadListener.onDownloadStarted(featureConfig, bytesToDownload);
        });
    }

    @Override // com.google.android.gms.internal.aicore.DownloadFailureCallbackStub
    public final void onDownloadProgress(String featureName, long bytesDownloaded) {
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        this.zzd.zzo().execute(() -> {
            downloadListener.onDownloadProgress(featureConfig, bytesDownloaded);
        });
    }

    @Override // com.google.android.gms.internal.aicore.DownloadFailureCallbackStub
    public final void onDownloadFailed(String featureName, String failure) {
        // For example, feature F with failure reason R gives the message "Feature F failed with
        // failure R."
        AiCoreError aiCoreError = AiCoreError.createError(0, String.format(Locale.ENGLISH, "Feature %s failed with failure %s.", featureName, failure), null);
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        // The listener runs later on the executor, while the future fails at once on this thread,
        // so their order as seen by others is not fixed.
        this.zzd.zzo().execute(new DownloadTextFailureTask(downloadListener, featureConfig, aiCoreError));
        // Once the completer is set, later completion calls from the service have no effect on the
        // future.
        this.zzc.setException(aiCoreError);
    }

    @Override // com.google.android.gms.internal.aicore.DownloadFailureCallbackStub
    public final void onDownloadCompleted(String featureName) {
        DownloadListener downloadListener = this.zza;
        FeatureConfig featureConfig = this.zzb;
        this.zzd.zzo().execute(() -> {
            downloadListener.onDownloadCompleted(featureConfig);
        });
        // The future succeeds with null because a finished download carries no result.
        this.zzc.set(null);
    }
}
