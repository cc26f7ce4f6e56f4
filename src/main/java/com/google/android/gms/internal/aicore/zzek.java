package com.google.android.gms.internal.aicore;

/**
 * The protobuf extension registry; only the empty one is used.
 */
final class zzek {
    static final zzek zza = new zzek();
    static int zzb;
}
