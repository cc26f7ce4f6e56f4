package com.google.android.gms.internal.aicore;

/**
 * Protobuf runtime flags; only what ParseState reads.
 */
final class zzgh {
    static final int zza = 0;
}
