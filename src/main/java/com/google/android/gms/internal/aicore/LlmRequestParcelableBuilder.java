package com.google.android.gms.internal.aicore;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Builder for {@link LlmRequestParcelable}.
 */
public abstract class LlmRequestParcelableBuilder {

    public abstract LlmRequestParcelableBuilder zza(List list);

    public abstract LlmRequestParcelableBuilder zzb(float value);

    public abstract LlmRequestParcelableBuilder zzc(int value);

    public abstract LlmRequestParcelableBuilder zzd(List list);

    public abstract LlmRequestParcelableBuilder zze(int value);

    public abstract LlmRequestParcelableBuilder zzf(int value);

    /**
     * Accepts null.
     */
    public abstract LlmRequestParcelableBuilder zzg(@Nullable IStreamingCallback value);

    public abstract LlmRequestParcelableBuilder zzh(boolean value);

    public abstract LlmRequestParcelableBuilder zzi(int value);

    public abstract LlmRequestParcelableBuilder zzj(int value);

    public abstract LlmRequestParcelableBuilder zzk(int value);

    /**
     * Builds the LlmRequestParcelable from the values set on this builder.
     */
    public abstract LlmRequestParcelable zzl();

}
