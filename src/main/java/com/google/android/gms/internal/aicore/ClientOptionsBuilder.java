/*
 * Collects client settings and builds an immutable ClientOptions snapshot from them.
 */
package com.google.android.gms.internal.aicore;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Stores each value as given; the two booleans are read back in the order they are set.
 */
final class ClientOptionsBuilder extends InferenceOptionsBuilder {
    /**
     * Fields left unset stay null or false, and build passes them on unchanged.
     */
    private Context context;
    private ExecutorService executorService;
    private Executor callbackExecutor;
    /**
     * Holds the value given to setUseGpu; the built options return it from isDownloadEnabled.
     */
    private boolean first;
    /**
     * Holds the value given to setUseNpu; the built options return it from isPrefetchEnabled.
     */
    private boolean second;

    /**
     * Unlike the other setters it returns nothing and is package-private, so it cannot be chained.
     */
    final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public final InferenceOptionsBuilder setExecutorService(ExecutorService service) {
        this.executorService = service;
        return this;
    }

    @Override
    public final InferenceOptionsBuilder setCallbackExecutor(Executor executor) {
        this.callbackExecutor = executor;
        return this;
    }

    @Override
    public final InferenceOptionsBuilder setUseGpu(boolean use) {
        this.first = use;
        return this;
    }

    @Override
    public final InferenceOptionsBuilder setUseNpu(boolean use) {
        this.second = use;
        return this;
    }

    @Override
    public final ClientOptions build() {
        // Copies every field into locals before building, so setter calls made after build do not
        // change options already returned; each build yields a new object.
        Context context = this.context;
        ExecutorService executorService = this.executorService;
        Executor callbackExecutor = this.callbackExecutor;
        boolean first = this.first;
        boolean second = this.second;
        return new ClientOptions() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public ExecutorService getExecutor() {
                return executorService;
            }

            @Override
            public Executor getCallbackExecutor() {
                return callbackExecutor;
            }

            @Override
            public boolean isDownloadEnabled() {
                return first;
            }

            @Override
            public boolean isPrefetchEnabled() {
                return second;
            }
        };
    }
}
