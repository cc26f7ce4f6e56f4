package com.google.android.gms.internal.aicore;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Builder for {@link ClientOptions}.
 */
public abstract class InferenceOptionsBuilder {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    InferenceOptionsBuilder() {
    }

    public abstract InferenceOptionsBuilder setExecutorService(ExecutorService service);

    public abstract InferenceOptionsBuilder setCallbackExecutor(Executor executor);

    public abstract InferenceOptionsBuilder setUseGpu(boolean use);

    public abstract InferenceOptionsBuilder setUseNpu(boolean use);

    public abstract ClientOptions build();
}
