package com.google.android.gms.internal.aicore;

/**
 * One reply of the model: its text, score and stop reason.
 */
final class ModelOptionImpl extends ModelOption {
    private final String zza;
    private final float zzb;
    private final int zzc;

    ModelOptionImpl(String text, float score, int stopReason) {
        this.zza = text;
        this.zzb = score;
        this.zzc = stopReason;
    }

    @Override
    public final String getName() {
        return this.zza;
    }

    @Override
    public final float getScore() {
        return this.zzb;
    }

    @Override
    public final int getCount() {
        return this.zzc;
    }
}
