package com.google.android.gms.internal.aicore;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Package-private constructor, so only classes in this package can subclass it.
 */
public abstract class ClientOptions {
    ClientOptions() {
    }

    /**
     * Starts a builder with defaults: the main-thread executor for callbacks, a new cached
     * thread pool, and GPU and NPU use both off.
     */
    public static InferenceOptionsBuilder create(Context context) {
        ClientOptionsBuilder clientOptionsBuilder = new ClientOptionsBuilder();
        clientOptionsBuilder.setContext(context);
        clientOptionsBuilder.setCallbackExecutor(MainThreadExecutor.INSTANCE);
        clientOptionsBuilder.setExecutorService(Executors.newCachedThreadPool());
        clientOptionsBuilder.setUseGpu(false);
        clientOptionsBuilder.setUseNpu(false);
        return clientOptionsBuilder;
    }

    public abstract Context getContext();

    public abstract ExecutorService getExecutor();

    public abstract Executor getCallbackExecutor();

    public abstract boolean isDownloadEnabled();

    public abstract boolean isPrefetchEnabled();
}
