package com.google.android.gms.internal.aicore;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Builder for {@link zzau}.
 */
public abstract class InferenceOptionsBuilder {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    InferenceOptionsBuilder() {
    }

    public abstract InferenceOptionsBuilder zza(ExecutorService service);

    public abstract InferenceOptionsBuilder zzb(Executor executor);

    public abstract InferenceOptionsBuilder zzc(boolean use);

    public abstract InferenceOptionsBuilder zzd(boolean use);

    public abstract ClientOptions zze();
}
