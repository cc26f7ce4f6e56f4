package com.google.android.gms.internal.aicore;

/**
 * Base of the generated protobuf messages. Only what those classes need to compile: this client
 * builds and parses none of them, and their schema strings are blank.
 */
public abstract class zzex {
    static zzfg zzt() {
        throw new UnsupportedOperationException();
    }

    static void zzp(Class type, zzex defaultInstance) {
    }

    static Object zzq(zzex defaultInstance, String info, Object[] objects) {
        throw new UnsupportedOperationException();
    }

    static zzex zzu(zzex defaultInstance, byte[] bytes, zzek extensionRegistry) throws zzfi {
        throw new UnsupportedOperationException();
    }

    protected abstract Object zzd(int method, Object arg0, Object arg1);
}
