/*
 * Message type with input and output token counts read through getters. Like GenerateRequestProto,
 * it builds one default instance in its static block, registers it through zzex.zzp and answers
 * zzex's numbered calls in zzd.
 */
package com.google.android.gms.internal.aicore;

public final class ModelStatsProto extends zzex implements zzgb {
    static final ModelStatsProto DEFAULT_INSTANCE;
    private int bitField0;
    private int inputTokenCount;
    private int outputTokenCount;

    public final int getInputTokenCount() {
        return this.inputTokenCount;
    }

    public final int getOutputTokenCount() {
        return this.outputTokenCount;
    }

    static {
        ModelStatsProto modelStatsProto = new ModelStatsProto();
        DEFAULT_INSTANCE = modelStatsProto;
        zzex.zzp(ModelStatsProto.class, modelStatsProto);
    }

    private ModelStatsProto() {
    }

    @Override
    protected final Object zzd(int i, Object obj, Object obj2) {
        // Keyed on i - 1: i = 1 gives the byte 1, i = 4 a new instance, i = 5 a
        // ModelStatsProtoBuilder and i = 6 the shared default; any other value gives null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return zzex.zzq(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ModelStatsProto();
            case 4:
                return new ModelStatsProtoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
