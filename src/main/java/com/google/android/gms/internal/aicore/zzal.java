package com.google.android.gms.internal.aicore;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Builder for {@link zzam}.
 */
public abstract class zzal {

    public abstract zzal zza(List list);

    public abstract zzal zzb(float value);

    public abstract zzal zzc(int value);

    public abstract zzal zzd(List list);

    public abstract zzal zze(int value);

    public abstract zzal zzf(int value);

    /**
     * Accepts null.
     */
    public abstract zzal zzg(@Nullable IStreamingCallback value);

    public abstract zzal zzh(boolean value);

    public abstract zzal zzi(int value);

    public abstract zzal zzj(int value);

    public abstract zzal zzk(int value);

    /**
     * Builds the zzam from the values set on this builder.
     */
    public abstract zzam zzl();

}
