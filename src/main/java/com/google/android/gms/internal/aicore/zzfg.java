package com.google.android.gms.internal.aicore;

import java.util.List;

/**
 * A protobuf list that can be made immutable.
 */
interface zzfg extends List {
    boolean zza();

    void zzb();
}
