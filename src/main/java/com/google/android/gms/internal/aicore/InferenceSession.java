/*
 * Declares what an open AICore session exposes: its context, the executors for background work and
 * callbacks, a future for the connection, and futures that query a feature's status or download
 * it.
 */
package com.google.android.gms.internal.aicore;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

/**
 * close() is redeclared without throws Exception, so try-with-resources needs no catch.
 */
public interface InferenceSession extends AutoCloseable {
    @Override
    void close();

    Context getContext();

    Executor getCallbackExecutor();

    ListeningExecutorService getExecutorService();

    ListenableFuture getConnection();

    /**
     * Resolves to the feature's status as an Integer for the given config.
     */
    ListenableFuture<Integer> getFeatureStatus(FeatureConfig request);

    ListenableFuture downloadFeature(FeatureConfig request, DownloadListener listener);

    ListenableFuture zzd();
}
