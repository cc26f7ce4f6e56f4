package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

final class DownloadAsyncFunction implements AsyncFunction {
    private final AiCoreServiceConnection zza;
    private final FeatureConfig zzb;
    private final DownloadListener zzc;

    DownloadAsyncFunction(AiCoreServiceConnection service, FeatureConfig download, DownloadListener listener) {
        this.zza = service;
        this.zzb = download;
        this.zzc = listener;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object client) {
        AiCoreServiceConnection aiCoreService = this.zza;
        LiveConnection connection = (LiveConnection) client;
        FeatureConfig featureConfig = this.zzb;
        DownloadListener downloadListener = this.zzc;
        // startDownload receives the completer and is responsible for settling this future. Its return
        // value becomes the future's debug tag.
        ListenableFuture downloadFuture = CallbackToFutureAdapter.getFuture(completer -> {
            return aiCoreService.startDownload(connection, featureConfig, downloadListener, completer);
        });
        // The result is wrapped through getFailureSignal().propagate with DownloadDisconnectedSupplier,
        // which supplies the disconnected-service error.
        return connection.getFailureSignal().propagate(downloadFuture, DownloadDisconnectedSupplier.INSTANCE);
    }
}
