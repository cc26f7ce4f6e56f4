/*
 * Holds a generation request as a message type: a list of messages, a temperature, a timestamp in
 * microseconds and a config value, each read through a getter. One shared default instance is
 * built in the static block and registered through zzex.zzp. zzd answers zzex's numbered calls,
 * and parseFrom turns bytes into an instance through zzex.zzu, starting from that default.
 */
package com.google.android.gms.internal.aicore;

import java.util.List;

public final class GenerateRequestProto extends zzex implements zzgb {
    static final GenerateRequestProto DEFAULT_INSTANCE;
    private int bitField0;
    private zzfg messages = zzex.zzt();
    private float temperature;
    private long timestampMicros;
    private zzeh config;

    public static GenerateRequestProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final long getTimestampMicros() {
        return this.timestampMicros;
    }

    public final List getMessagesList() {
        return this.messages;
    }

    public final zzeh getConfig() {
        // When no config is stored, the value of zzeh.zzb() is returned rather than null.
        zzeh configValue = this.config;
        return configValue == null ? zzeh.zzb() : configValue;
    }

    public final float getTemperature() {
        return this.temperature;
    }

    static {
        GenerateRequestProto generateRequestProto = new GenerateRequestProto();
        DEFAULT_INSTANCE = generateRequestProto;
        zzex.zzp(GenerateRequestProto.class, generateRequestProto);
    }

    private GenerateRequestProto() {
    }

    @Override
    protected final Object zzd(int i, Object obj, Object obj2) {
        // The cases are keyed on i - 1, so i = 1 yields the byte 1, i = 4 a fresh empty instance,
        // i = 5 a builder, and i = 6 the shared default; i = 2 and any unlisted value yield null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return zzex.zzq(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ModelStatsProto.class, "", ""});
            case 3:
                return new GenerateRequestProto();
            case 4:
                return new GenerateRequestProtoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static GenerateRequestProto parseFrom(byte[] bArr, zzek extensionRegistry) throws zzfi {
        return (GenerateRequestProto) zzex.zzu(DEFAULT_INSTANCE, bArr, extensionRegistry);
    }
}
