package com.google.android.gms.internal.aicore;

/**
 * Marks a protobuf message or builder.
 */
interface zzgb {
}
