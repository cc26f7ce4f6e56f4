package com.google.android.gms.internal.aicore;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Builder for {@link zzau}.
 */
public abstract class zzas {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    zzas() {
    }

    public abstract zzas zza(ExecutorService service);

    public abstract zzas zzb(Executor executor);

    public abstract zzas zzc(boolean use);

    public abstract zzas zzd(boolean use);

    public abstract ClientOptions zze();
}
