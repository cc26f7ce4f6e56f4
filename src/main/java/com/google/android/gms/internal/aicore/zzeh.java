package com.google.android.gms.internal.aicore;

/**
 * The config message of GenerateRequestProto; only what that class needs to compile.
 */
public final class zzeh {
    private static final zzeh DEFAULT_INSTANCE = new zzeh();

    static zzeh zzb() {
        return DEFAULT_INSTANCE;
    }
}
