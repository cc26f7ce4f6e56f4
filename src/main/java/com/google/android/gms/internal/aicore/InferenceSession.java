package com.google.android.gms.internal.aicore;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

/**
 * close() is redeclared without throws Exception, so try-with-resources needs no catch.
 */
public interface AiCoreSession extends AutoCloseable {
    @Override
    void close();

    Context zzg();

    Executor zzf();

    ListeningExecutorService zze();

    ListenableFuture zza();

    ListenableFuture<Integer> zzb(FeatureConfig request);

    ListenableFuture zzc(FeatureConfig request, DownloadListener listener);

    ListenableFuture zzd();
}
