package com.google.android.gms.internal.aicore;

/**
 * Base of the generated protobuf builders; only what they need to compile.
 */
public abstract class zzet {
    protected zzet(zzex defaultInstance) {
    }
}
