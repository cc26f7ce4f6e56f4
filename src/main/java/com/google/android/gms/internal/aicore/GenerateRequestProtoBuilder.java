package com.google.android.gms.internal.aicore;

public final class GenerateRequestProtoBuilder extends zzet implements zzgb {
    // Never usable; instances are made through the other constructor.
    private GenerateRequestProtoBuilder() {
        super(null);
        throw null;
    }

    GenerateRequestProtoBuilder(byte[] unused) {
        super(GenerateRequestProto.DEFAULT_INSTANCE);
    }
}
