package com.google.android.gms.internal.aicore;

public final class ModelStatsProtoBuilder extends zzet implements zzgb {
    // Never usable; instances are made through the other constructor.
    private ModelStatsProtoBuilder() {
        super(null);
        throw null;
    }

    ModelStatsProtoBuilder(byte[] unused) {
        super(ModelStatsProto.DEFAULT_INSTANCE);
    }
}
